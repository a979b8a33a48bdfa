/*
 * Stand-in for the maker's plug-in framework: loads the plug-ins listed in a class path resource,
 * one "id=class name" a line ('#' starts a comment), and keeps them in that order, which is the
 * order they are started and activated in.
 */
package plugspud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.Options;

public class PluginManager<C extends PluginHostContext> {

	private final C context;
	private final Map<String, Plugin<C>> plugins = new LinkedHashMap<>();

	public PluginManager(C context) {
		this.context = context;
	}

	/**
	 * Creates each plug-in the resource lists.
	 *
	 * @param resource class path resource name, e.g. "com/sshtools/unitty/plugins.properties"
	 * @throws PluginException if the resource is missing or a plug-in cannot be created
	 */
	@SuppressWarnings("unchecked")
	public void load(String resource) throws PluginException {
		ClassLoader loader = PluginManager.class.getClassLoader();
		URL url = loader.getResource(resource);
		if (url == null)
			throw new PluginException("No plug-in list " + resource + ".");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int idx = line.indexOf('=');
				if (idx == -1)
					throw new PluginException("Expected id=class in " + resource + ": " + line);
				String id = line.substring(0, idx).trim();
				String className = line.substring(idx + 1).trim();
				try {
					plugins.put(id, (Plugin<C>) Class.forName(className, true, loader).asSubclass(Plugin.class)
							.getConstructor().newInstance());
				} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
					throw new PluginException("Failed to load plug-in " + id + " (" + className + ").", e);
				}
			}
		} catch (IOException e) {
			throw new PluginException("Failed to read " + resource + ".", e);
		}
	}

	public void buildCLIOptions(Options options) {
		for (Plugin<C> p : plugins.values())
			p.buildCLIOptions(options);
	}

	public void startPlugins() throws PluginException {
		for (Plugin<C> p : plugins.values())
			p.startPlugin(context);
	}

	public void activatePlugins() throws PluginException {
		for (Plugin<C> p : plugins.values())
			p.activatePlugin(context);
	}

	/**
	 * Stops, last started first, the plug-ins that can be stopped.
	 */
	public void stopPlugins() throws PluginException {
		List<Plugin<C>> l = new ArrayList<>(plugins.values());
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).canStopPlugin())
				l.get(i).stopPlugin();
	}

	/**
	 * @return the plug-in loaded under the id, or null
	 */
	public Plugin<C> getPlugin(String id) {
		return plugins.get(id);
	}

	/**
	 * @return the first plug-in that is an instance of the type, or null
	 */
	public <P> P getPlugin(Class<P> type) {
		for (Plugin<C> p : plugins.values())
			if (type.isInstance(p))
				return type.cast(p);
		return null;
	}
}
