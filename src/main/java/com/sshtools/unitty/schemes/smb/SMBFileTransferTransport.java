/*
 * Describes an SMB file transfer connection to the rest of the application and sets up the VFS
 * manager used to browse it. The host description shows the profile's host only while connected.
 * The provider is the root file's file system, or null before a root file exists.
 * configureFileSystemManager installs a chain of provider, then file system, then file object,
 * whose file objects remember their last modified time after the first lookup.
 */
package com.sshtools.unitty.schemes.smb;

import com.sshtools.unitty.schemes.shift.AbstractFileTransferTransport;
import com.sshtools.vfs.smbng.SmbFileObject;
import com.sshtools.vfs.smbng.SmbFileProvider;
import com.sshtools.vfs.smbng.SmbFileSystem;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.AbstractFileName;

public class SMBFileTransferTransport extends
		AbstractFileTransferTransport {

	@Override
	public String getHostDescription() {
		return isConnected() ? getProfile().getURI().getHost() : "Not connected.";
	}

	@Override
	public String getProtocolDescription() {
		return "SMB";
	}

	@Override
	public Object getProvider() {
		return getRootFile() == null ? null : getRootFile().getFileSystem();
	}

	@Override
	public String getTransportDescription() {
		return "Socket";
	}

	@Override
	public boolean isCloneTransportSupported() {
		return false;
	}

	@Override
	public boolean isProtocolSecure() {
		return false;
	}

	@Override
	public boolean isTransportSecure() {
		return false;
	}

	@Override
	public FileSystemOptions createFileSystemOptions() {
		return new FileSystemOptions();
	}

	@Override
	public boolean requiresAuthentication() {
		return true;
	}

	@Override
	public void configureFileSystemManager(DefaultFileSystemManager manager) throws FileSystemException {		
		// Registering under "smb" sends SMB names resolved through this manager to the caching
		// classes below.
		manager.addProvider("smb", new CachingSmbFileProvider());
	}
	
	class CachingSmbFileProvider extends SmbFileProvider {

		@Override
		protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions fileSystemOptions)
				throws FileSystemException {
			return new CachingSmbFileSystem(name, fileSystemOptions);
		}
		
	}

	class CachingSmbFileSystem extends SmbFileSystem {

		CachingSmbFileSystem(FileName name, FileSystemOptions fileSystemOptions) {
			super(name, fileSystemOptions);
		}

		@Override
		protected FileObject createFile(AbstractFileName name) throws FileSystemException {
			// Every file this file system creates is a caching object, so each file reached
			// through the provider keeps its own stored time.
			return new CachingSmbFileObject(name, this);
		}
	}

	class CachingSmbFileObject extends SmbFileObject {

		/**
		 * Stays -1 until the first lookup; after that the stored time is returned without asking
		 * the server again.
		 */
		private long lastModified = -1;
		
		CachingSmbFileObject(AbstractFileName name, SmbFileSystem fileSystem) throws FileSystemException {
			super(name, fileSystem);
		}

		@Override
		protected long doGetLastModifiedTime() throws Exception {
			if(lastModified == -1) {
				lastModified = super.doGetLastModifiedTime();
			}
			return lastModified;
		}
	}

}
