/*
 * Registers an RFBFTP scheme handler with the connection manager when started, then adds RFBFTP
 * file providers to the ShiFT plugin's file system manager. The plugin reports that it cannot be
 * stopped.
 */
package com.sshtools.unitty.plugins.rfbftp;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;
import com.sshtools.unitty.schemes.rfbftp.RFBFTPSchemeHandler;
import com.sshtools.vfs.rfbftp.RFBFTPFileProvider;

import org.apache.commons.vfs2.FileSystemException;

import plugspud.Plugin;
import plugspud.PluginException;
import plugspud.PluginHostContext;

public class RFBFTPPlugin implements Plugin {

	@Override
	public void startPlugin(PluginHostContext context) throws PluginException {
		var sh = new RFBFTPSchemeHandler();
		// The host context is cast to UniTTY, so starting under any other host type fails with a
		// ClassCastException.
		sh.init((UniTTY) context);
		ConnectionManager.getInstance().registerSchemeHandler(sh);
		try {
			// The shared file system manager (shift.isolatedVFS=false) needs the providers too.
			var shift = ((UniTTY) context).getPluginManager().getPlugin(ShiFTPlugin.class);
			// The handler's scheme and "rfbftp-temp" each get their own provider instance.
			shift.addProvider(RFBFTPSchemeHandler.SCHEME_NAME, new RFBFTPFileProvider());
			shift.addProvider("rfbftp-temp", new RFBFTPFileProvider());
		} catch (FileSystemException e) {
			// A failed provider registration aborts plugin start.
			throw new PluginException("Failed to register file system.", e);
		}
	}

	@Override
	public boolean canStopPlugin() {
		return false;
	}

}
