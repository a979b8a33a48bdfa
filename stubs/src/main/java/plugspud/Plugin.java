/*
 * Stand-in for the maker's plug-in framework: a plug-in. The manager builds its command-line
 * options, then starts every plug-in, then activates every plug-in.
 */
package plugspud;

import org.apache.commons.cli.Options;

public interface Plugin<C extends PluginHostContext> {

	void startPlugin(C context) throws PluginException;

	default void activatePlugin(C context) throws PluginException {
	}

	default boolean canStopPlugin() {
		return true;
	}

	default void stopPlugin() throws PluginException {
	}

	default void buildCLIOptions(Options options) {
	}
}
