package com.sshtools.unitty;

import com.sshtools.appframework.api.ui.OptionsTab;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.api.UniTTYContext;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileSystemManager;

import plugspud.PluginException;
import plugspud.PluginManager;

/**
 * The application: hosts the plug-ins and the windows their sessions are shown in.
 */
public class UniTTY implements UniTTYContext {
	static final Log LOG = LogFactory.getLog(UniTTY.class);

	/**
	 * The class path resource that lists the plug-ins.
	 */
	public static final String PLUGINS = "com/sshtools/unitty/plugins.properties";

	private static FileSystemManager vfs;

	private final PluginManager<UniTTY> pluginManager = new PluginManager<>(this);
	private final List<OptionsTab> optionsTabs = new ArrayList<>();
	private final List<Window> containers = new ArrayList<>();

	/**
	 * A window of the application.
	 */
	public class Window extends JFrame {
		private static final long serialVersionUID = 1L;
		private final UniTTYPanel panel = new UniTTYPanel(UniTTY.this);

		Window() {
			super("UniTTY");
			setJMenuBar(panel.getMenuBar());
			setContentPane(panel);
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					close(panel);
				}
			});
			setSize(900, 600);
			setLocationByPlatform(true);
		}

		public UniTTYPanel getApplicationPanel() {
			return panel;
		}
	}

	public static void main(String[] args) throws Exception {
		UniTTY app = new UniTTY();
		String[] uris = app.start(args);
		if (uris != null) {
			SwingUtilities.invokeAndWait(() -> app.open(uris));
		}
	}

	public static void setVFS(FileSystemManager vfs) {
		UniTTY.vfs = vfs;
	}

	/**
	 * Loads the plug-ins, reads the command line with their options, then starts and activates
	 * them.
	 *
	 * @return the arguments left to open, or null when the command line is wrong
	 */
	public String[] start(String[] args) throws PluginException {
		pluginManager.load(PLUGINS);
		Options options = new Options();
		pluginManager.buildCLIOptions(options);
		CommandLine cli;
		try {
			cli = new DefaultParser().parse(options, args);
		} catch (ParseException e) {
			System.err.println(e.getMessage());
			new HelpFormatter().printHelp("UniTTY [options] [uri|connection-file]...", options);
			return null;
		}
		pluginManager.startPlugins();
		pluginManager.activatePlugins();
		return cli.getArgs();
	}

	/**
	 * Opens a window and, in it, a session for each profile URI or connection file.
	 */
	public Window open(String... uris) {
		Window w = new Window();
		containers.add(w);
		w.setVisible(true);
		for (String uri : uris) {
			File file = new File(uri);
			try {
				if (file.isFile()) {
					w.panel.connect(ResourceProfile.load(file), false, file, null, null);
				} else {
					w.panel.connect(new ResourceProfile<>(new URI(uri)), false, null, null, null);
				}
			} catch (Exception e) {
				LOG.error("Failed to open " + uri + ".", e);
			}
		}
		return w;
	}

	/**
	 * Closes a window when all its sessions close, and ends the application with the last one.
	 */
	public void close(UniTTYPanel panel) {
		Window w = (Window) SwingUtilities.getWindowAncestor(panel);
		if (panel.closeAll()) {
			containers.remove(w);
			w.dispose();
			if (containers.isEmpty()) {
				try {
					pluginManager.stopPlugins();
				} catch (PluginException e) {
					LOG.error("Failed to stop plug-ins.", e);
				}
				System.exit(0);
			}
		}
	}

	@Override
	public PluginManager<UniTTY> getPluginManager() {
		return pluginManager;
	}

	public int getContainerCount() {
		return containers.size();
	}

	public Window getContainerAt(int index) {
		return containers.get(index);
	}

	public void addAdditionalOptionsTab(OptionsTab tab) {
		optionsTabs.add(tab);
	}

	public List<OptionsTab> getAdditionalOptionsTabs() {
		return optionsTabs;
	}
}
