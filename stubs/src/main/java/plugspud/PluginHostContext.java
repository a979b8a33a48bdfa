/* Stand-in for the maker's plug-in framework: the application that hosts the plug-ins. */
package plugspud;

public interface PluginHostContext {
}
