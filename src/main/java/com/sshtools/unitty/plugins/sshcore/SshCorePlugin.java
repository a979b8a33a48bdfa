/*
 * Registers a handler for the "ssh" scheme with the shared ConnectionManager when the plugin
 * starts, after the base plugin has run its own start-up.
 */
package com.sshtools.unitty.plugins.sshcore;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.unitty.AbstractPlugin;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.schemes.ssh.SshSchemeHandler;

import plugspud.PluginException;

/**
 * Offers the "ssh" scheme.
 */
public class SshCorePlugin extends AbstractPlugin {

	@Override
	public void startPlugin(UniTTY context) throws PluginException {
		super.startPlugin(context);
		SshSchemeHandler handler = new SshSchemeHandler();
		// The handler is initialised with the context before it is registered.
		handler.init(context);
		ConnectionManager.getInstance().registerSchemeHandler(handler);
	}
}
