/* Stand-in for the maker's plug-in framework: a plug-in failed to load, start or stop. */
package plugspud;

public class PluginException extends Exception {

	private static final long serialVersionUID = 1L;

	public PluginException(String message) {
		super(message);
	}

	public PluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
