/* Stand-in for the maker's SMB file system for Commons VFS: one jcifs-ng context per file
 * system, holding the credentials checked when the file system starts. Hands on to jcifs-ng. */
package com.sshtools.vfs.smbng;

import java.util.Collection;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.UserAuthenticationData;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.util.UserAuthenticatorUtils;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

public class SmbFileSystem extends AbstractFileSystem {

	private static final UserAuthenticationData.Type[] AUTH_TYPES = { UserAuthenticationData.DOMAIN,
			UserAuthenticationData.USERNAME, UserAuthenticationData.PASSWORD };

	private CIFSContext context;

	protected SmbFileSystem(FileName rootName, FileSystemOptions fileSystemOptions) {
		super(rootName, null, fileSystemOptions);
	}

	/**
	 * Asks the options' authenticator for the credentials (the URI's user and password are the
	 * defaults; a user "domain$user" carries the domain when none is given) and logs on to the
	 * server, so a wrong password fails here and the next resolve asks again.
	 */
	@Override
	public void init() throws FileSystemException {
		super.init();
		GenericFileName root = (GenericFileName) getRootName();
		UserAuthenticationData data = null;
		try {
			data = UserAuthenticatorUtils.authenticate(getFileSystemOptions(), AUTH_TYPES);
			String user = text(data, UserAuthenticationData.USERNAME, root.getUserName());
			String domain = text(data, UserAuthenticationData.DOMAIN, "");
			int idx = user.indexOf('$');
			if (idx != -1) {
				domain = domain.isEmpty() ? user.substring(0, idx) : domain;
				user = user.substring(idx + 1);
			}
			context = SingletonContext.getInstance().withCredentials(new NtlmPasswordAuthenticator(domain, user,
					text(data, UserAuthenticationData.PASSWORD, root.getPassword())));
			try (SmbFile server = new SmbFile(toSmbUrl(root), context)) {
				server.list();
			}
		} catch (Exception e) {
			throw new FileSystemException("vfs.provider/list-children.error", e, root);
		} finally {
			UserAuthenticatorUtils.cleanup(data);
		}
	}

	private static String text(UserAuthenticationData data, UserAuthenticationData.Type type, String def) {
		String val = UserAuthenticatorUtils.toString(UserAuthenticatorUtils.getData(data, type, null));
		return val != null ? val : def == null ? "" : def;
	}

	SmbFile createSmbFile(FileName name, boolean folder) throws Exception {
		String url = toSmbUrl(name);
		return new SmbFile(folder && !url.endsWith("/") ? url + "/" : url, context);
	}

	private static String toSmbUrl(FileName name) throws FileSystemException {
		GenericFileName root = (GenericFileName) name.getRoot();
		return "smb://" + root.getHostName() + (root.getPort() == root.getDefaultPort() ? "" : ":" + root.getPort())
				+ name.getPathDecoded();
	}

	@Override
	protected void addCapabilities(Collection<Capability> caps) {
		caps.addAll(SmbFileProvider.CAPABILITIES);
	}

	@Override
	protected FileObject createFile(AbstractFileName name) throws Exception {
		return new SmbFileObject(name, this);
	}
}
