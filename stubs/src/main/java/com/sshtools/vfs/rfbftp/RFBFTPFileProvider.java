/*
 * Stand-in for the maker's RFB file-transfer library: the commons-vfs2 provider of rfbftp paths.
 * With a client in the options it works through that client; otherwise it first connects to and
 * authenticates against the VNC server that the URI names, asking the options' authenticator for
 * the password.
 */
package com.sshtools.vfs.rfbftp;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.UserAuthenticationData;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.HostFileNameParser;
import org.apache.commons.vfs2.util.UserAuthenticatorUtils;

import com.sshtools.rfb.RFBEngine;

public class RFBFTPFileProvider extends AbstractOriginatingFileProvider {

	static final List<Capability> CAPABILITIES = Arrays.asList(Capability.CREATE, Capability.DELETE,
			Capability.RENAME, Capability.GET_TYPE, Capability.LIST_CHILDREN, Capability.READ_CONTENT,
			Capability.WRITE_CONTENT, Capability.APPEND_CONTENT, Capability.GET_LAST_MODIFIED,
			Capability.SET_LAST_MODIFIED_FILE, Capability.URI);

	static final String NO_FILE_TRANSFER = "The VNC server offers no file transfer.";

	private static final UserAuthenticationData.Type[] AUTHENTICATOR_TYPES = { UserAuthenticationData.PASSWORD };

	public RFBFTPFileProvider() {
		setFileNameParser(new HostFileNameParser(5900));
	}

	@Override
	protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions opts) throws FileSystemException {
		RFBFTPClient client = RFBFTPFileSystemConfigBuilder.getInstance().getClient(opts);
		if (client != null)
			return new RFBFTPFileSystem(name, opts, client, false);
		GenericFileName host = (GenericFileName) name;
		RFBEngine engine = new RFBEngine();
		if (engine.getFileSystem() == null)
			throw error(NO_FILE_TRANSFER, null);
		engine.setPasswordSupplier(() -> {
			UserAuthenticationData data = UserAuthenticatorUtils.authenticate(opts, AUTHENTICATOR_TYPES);
			try {
				char[] password = data == null ? null : data.getData(UserAuthenticationData.PASSWORD);
				if (password == null)
					throw new IllegalStateException("No password given.");
				return new String(password);
			} finally {
				UserAuthenticatorUtils.cleanup(data);
			}
		});
		try {
			engine.connect(host.getHostName(), host.getPort());
		} catch (IOException | RuntimeException e) {
			throw error("Could not connect to the VNC server " + host.getHostName() + ":" + host.getPort() + ". "
					+ e.getMessage(), e);
		}
		return new RFBFTPFileSystem(name, opts, new RFBFTPClient(engine), true);
	}

	/**
	 * An exception that shows its text as it is, where commons-vfs2 would take the text for the code
	 * of one of its own messages.
	 */
	static FileSystemException error(String message, Throwable cause) {
		return new FileSystemException(message, cause) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return message;
			}
		};
	}

	@Override
	public Collection<Capability> getCapabilities() {
		return CAPABILITIES;
	}
}
