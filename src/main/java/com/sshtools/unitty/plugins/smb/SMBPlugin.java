/*
 * Wires SMB into the application at plugin start: after the base start-up it registers the SMB
 * scheme handler with the shared connection manager, then gives the ShiFT plugin an SMB file
 * provider.
 */
package com.sshtools.unitty.plugins.smb;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.unitty.AbstractPlugin;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;
import com.sshtools.unitty.schemes.smb.SMBSchemeHandler;
import com.sshtools.vfs.smbng.SmbFileProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileSystemException;

import plugspud.PluginException;

public class SMBPlugin extends AbstractPlugin {
	public final static Log LOG = LogFactory.getLog(SMBPlugin.class);

	@Override
	public void startPlugin(UniTTY context) throws PluginException {
		super.startPlugin(context);
		ConnectionManager.getInstance().registerSchemeHandler(new SMBSchemeHandler());
		try {
			// The provider goes under the "smb" key; a provider failure becomes a PluginException.
			context.getPluginManager().getPlugin(ShiFTPlugin.class).addProvider("smb", new SmbFileProvider());
		} catch (FileSystemException e) {
			throw new PluginException("Failed to register file system.", e);
		}
	}
}
