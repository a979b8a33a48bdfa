package com.sshtools.unitty.api;

import plugspud.PluginHostContext;
import plugspud.PluginManager;

/**
 * The application, as the scheme handlers see it.
 */
public interface UniTTYContext extends PluginHostContext {

	PluginManager<?> getPluginManager();
}
