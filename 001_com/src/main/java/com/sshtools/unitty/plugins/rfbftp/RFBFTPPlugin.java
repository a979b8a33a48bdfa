package com.sshtools.unitty.plugins.rfbftp;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.schemes.rfbftp.RFBFTPSchemeHandler;

import plugspud.Plugin;
import plugspud.PluginException;
import plugspud.PluginHostContext;

/**
 * Starts the rfbftp scheme so profiles with that scheme can be opened.
 */
public class RFBFTPPlugin implements Plugin {

	@Override
	public void startPlugin(PluginHostContext context) throws PluginException {
		var sh = new RFBFTPSchemeHandler();
		// The host context is cast to UniTTY, so under any other host this throws
		// ClassCastException and the scheme handler is never registered.
		sh.init((UniTTY) context);
		ConnectionManager.getInstance().registerSchemeHandler(sh);
	}

	@Override
	public boolean canStopPlugin() {
		// The scheme handler is never unregistered, so the plugin reports that it cannot be
		// stopped.
		return false;
	}

}
