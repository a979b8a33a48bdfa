package com.sshtools.unitty;

import plugspud.Plugin;
import plugspud.PluginException;

/**
 * Base of the plug-ins that keep the application they were started in.
 */
public abstract class AbstractPlugin implements Plugin<UniTTY> {

	protected UniTTY context;

	@Override
	public void startPlugin(UniTTY context) throws PluginException {
		this.context = context;
	}

	@Override
	public void activatePlugin(UniTTY context) throws PluginException {
		this.context = context;
	}
}
