/*
 * Provides a file-transfer transport over a Commons VFS file system manager, with subclasses
 * supplying the file system options, the manager setup and whether authentication is needed. init
 * must run first: it stores the session and either builds a private event-firing manager or takes
 * the shared one from the plugin, as the isolated preference decides. connect then resolves the
 * profile's root URI and retries with the authenticator after a failure. disconnect closes the
 * root's file system. The fire methods pass file events, which an isolated manager reports to this
 * object, on to registered change listeners. Three attribute columns (size, permissions, last
 * modified) are described, read and compared for a file table.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;
import com.sshtools.vfs.ext.EventFiringFileSystemManager;
import com.sshtools.vfs.ext.FileObjectEventListener;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider;

public abstract class AbstractFileTransferTransport implements FileTransferTransport, FileObjectEventListener {

	static final Log log = LogFactory.getLog(AbstractFileTransferTransport.class);

	/**
	 * getDefaultAttributeColumnWidths returns this same static array, so a caller that changes its
	 * entries changes them for every transport.
	 */
	private static final int[] COL_WIDTHS = { 100, 50, 200 };
	private boolean connected;
	/**
	 * Starts true and is cleared when connect finishes, whether it succeeded or failed; nothing
	 * sets it back to true.
	 */
	private boolean connectionPending = true;
	/**
	 * The fire methods iterate over a copy, so a listener may add or remove listeners during a
	 * notification without a ConcurrentModificationException.
	 */
	private List<FileChangeListener> listeners = new ArrayList<FileChangeListener>();
	private ResourceProfile<? extends ProfileTransport<FileVirtualTerminal>> profile;
	private FileObject root;
	private FileVirtualTerminal session;
	private DefaultFileSystemManager vfsMgr;
	/**
	 * Set in init from the preference; true means vfsMgr belongs to this transport alone and is
	 * closed along with it.
	 */
	private boolean isolated;

	@Override
	public void addFileChangeListener(FileChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public ProfileTransport<FileVirtualTerminal> cloneTransport(FileVirtualTerminal session)
			throws CloneNotSupportedException, ProfileException {
		// Cloning is never supported, matching isCloneTransportSupported returning false.
		throw new CloneNotSupportedException();
	}

	/**
	 * Column 0 compares the sizes of getAttributeValue, so a folder is smaller than any file, and
	 * column 2 the raw last-modified times, as numbers. Other columns compare the text of
	 * getAttributeValue. Any FileSystemException makes the two files compare as equal.
	 */
	@Override
	public int compareAttribute(int col, FileObject f1, FileObject f2) {
		/* Comparison needs to take into account that f1 or f2 may no longer
		 * exist */
		try {
			switch(col) {
			case 0:
				// The casts hold because getAttributeValue gives a Long for column 0: a folder
				// gives Long.MIN_VALUE, so it sorts before an empty file of size 0, but a failed
				// read also gives 0 and ties with that empty file.
				return ((Long) getAttributeValue(f1, col)).compareTo((Long) getAttributeValue(f2, col));
			case 2:
				// This reads the times directly rather than through getAttributeValue, so a
				// failure reaches the catch below instead of becoming 0.
				return Long.valueOf(f1.getContent().getLastModifiedTime()).compareTo(Long.valueOf(f2.getContent().getLastModifiedTime()));
			default:
				// Column 1 compares permission masks character by character, so "r--" sorts before
				// "rw-".
				return getAttributeValue(f1, col).toString().compareTo(getAttributeValue(f2, col).toString());
			}
		}
		catch(FileSystemException e) {
			return 0;
		}
	}

	/**
	 * Transport specific configuration of the file system manager. There
	 * are various options & providers that sometime need to be configured
	 * specific to the current operation.
	 * 
	 * @param vfsMgr vfs manager
	 * @throws IOException
	 */
	public abstract void configureFileSystemManager(DefaultFileSystemManager vfsMgr) throws FileSystemException;

	@Override
	public boolean connect(ResourceProfile<? extends ProfileTransport<FileVirtualTerminal>> profile,
			Object parentUIComponent) throws ProfileException, AuthenticationException {
		// Callable only while not connected, and only after init has set the session and the
		// manager.
		if (isConnected())
			throw new IllegalStateException("Already connected.");
		// The profile is stored before any check, so getProfile returns it even when the connect
		// then fails.
		this.profile = profile;
		if (session == null)
			throw new ProfileException("No session.");
		try {
			UserAuthenticatorAdapter authenticator = null;
			FileSystemOptions opts = createFileSystemOptions();
			// A subclass that requires authentication must return non-null options from
			// createFileSystemOptions, because the authenticator is attached to them.
			if (requiresAuthentication()) {
				if (opts == null)
					throw new ProfileException(
							"Scheme requires authentication but not file system options have been created.");
				// The parent UI component is passed on only when it is an AWT Component; otherwise
				// the authenticator gets null.
				authenticator = new UserAuthenticatorAdapter(profile,
						((parentUIComponent instanceof Component) ? (Component) parentUIComponent : null));
				DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(opts, authenticator);
			}
			URI rootURI = getRootURI(profile);
			while(rootURI.getPath() != null && !rootURI.getPath().endsWith("/")) {
				rootURI.setPath(rootURI.getPath() + "/");
			}
			if (log.isInfoEnabled())
				log.info("Connecting to " + rootURI);
			// Each resolution failure after the authenticator has been used counts one more
			// attempt and loops again. A cancellation, or a failure while the authenticator was
			// not used, ends the loop with an exception.
			while (true) {
				String rootPath = rootURI.toString();
				try {
					if (opts != null)
						root = vfsMgr.resolveFile(rootPath, opts);
					else
						root = vfsMgr.resolveFile(rootPath);
					// A root that resolves but does not exist gives false here instead of an
					// exception.
					connected = root.exists();
					if (authenticator != null) {
						authenticator.reset();
					}
					break;
				} catch (FileSystemException fse) {
					if (fse.getCause() instanceof AuthenticationCancelledException) {
						// The cancellation becomes a FileSystemException with this message code,
						// which the outer catch wraps in a ProfileException like any other
						// failure.
						throw new FileSystemException("unitty/authentication.cancelled");
					} else {
						if (authenticator != null && authenticator.isUsed()) {
							authenticator.increaseCount();
							continue;
						} else
							throw fse;
					}
				}
			}
		} catch (FileSystemException fse) {
			throw new ProfileException(fse);
		} catch (URI.MalformedURIException e) {
			throw new ProfileException(e);
		} finally {
			connectionPending = false;
			// Disconnect refuses a failed connect, so an isolated manager is closed here.
			if (!connected && isolated)
				vfsMgr.close();
		}
		return connected;
	}

	public abstract FileSystemOptions createFileSystemOptions();

	/**
	 * Only the root's file system is closed. The manager itself is closed only when isolated,
	 * because a shared manager belongs to the plugin. It goes by what init chose, so a change of
	 * the preference since then applies only to transports initialised after it.
	 */
	@Override
	public void disconnect() throws IOException {
		if (!isConnected())
			throw new IllegalStateException("Not connected.");
		// root is non-null here because it is only cleared together with connected.
		vfsMgr.closeFileSystem(root.getFileSystem());
		if(isolated) {
			vfsMgr.close();
		}
		root = null;
		connected = false;
	}

	@Override
	public void fireDeletedFile(FileObject file) {
		if (log.isInfoEnabled())
			log.info(String.format("File %s deleted", file));
		for (FileChangeListener l : new ArrayList<FileChangeListener>(listeners)) {
			l.deletedFile(file);
		}
	}

	@Override
	public void fireNewFile(FileObject file) {
		if (log.isInfoEnabled())
			log.info(String.format("File %s created", file));
		for (FileChangeListener l : new ArrayList<FileChangeListener>(listeners)) {
			l.newFile(file);
		}
	}

	@Override
	public void fireUpdatedFile(FileObject file) {
		if (log.isInfoEnabled())
			log.info(String.format("File %s updated", file));
		for (FileChangeListener l : new ArrayList<FileChangeListener>(listeners)) {
			l.updatedFile(file);
		}
	}

	@Override
	public Class<?> getAttributeClass(int col) {
		// The types match getAttributeValue: a Long size, a String permission mask and a Long
		// time. Columns outside 0 to 2 give null here, in getAttributeName, in
		// getAttributeRendererClass and in getAttributeValue.
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return Long.class;
		default:
			return null;
		}
	}

	@Override
	public int getAttributeCount() {
		return 3;
	}

	@Override
	public String getAttributeName(int col) {
		switch (col) {
		case 0:
			return "Size";
		case 1:
			return "Permissions";
		case 2:
			return "Last Modified";
		default:
			return null;
		}
	}

	@Override
	public Class<? extends TableCellRenderer> getAttributeRendererClass(int col) {
		// The permissions column has no renderer class of its own and gets null, like an unknown
		// column.
		switch (col) {
		case 0:
			return FileSizeTableCellRenderer.class;
		case 2:
			return LastModifiedTableCellRenderer.class;
		default:
			return null;
		}
	}

	@Override
	public Object getAttributeValue(FileObject fileObject, int col) {
		/* The file object may no longer exist, so failures give a default
		 * value */
		switch (col) {
		case 0:
			try {
				// Only regular files report a size. Folders and other types give Long.MIN_VALUE,
				// which sorts them first in compareAttribute, and a read failure gives 0.
				return fileObject.getType() == FileType.FILE ? fileObject.getContent().getSize() : Long.MIN_VALUE;
			} catch (FileSystemException e) {
				return 0l;
			}
		case 1:
			try {
				// Builds a three-letter mask, for example "rw-" for a readable, writable,
				// non-executable file; a failure on any of the checks gives "---".
				StringBuilder b = new StringBuilder(3);
				b.append(fileObject.isReadable() ? "r" : "-"); 
				b.append(fileObject.isWriteable() ? "w" : "-"); 
				b.append(fileObject.isExecutable() ? "x" : "-");
				return b.toString();
			} catch (FileSystemException e) {
				return "---";
			}
		case 2:
			try {
				return fileObject.getContent().getLastModifiedTime();
			} catch (FileSystemException e) {
				return 0l;
			}
		default:
			return null;
		}
	}

	@Override
	public int[] getDefaultAttributeColumnWidths() {
		return COL_WIDTHS;
	}

	@Override
	public FileSystemManager getFileSystemManager() {
		return vfsMgr;
	}

	@Override
	public FileVirtualTerminal getHandler() {
		return session;
	}

	@Override
	public String getHostDescription() {
		return "No host";
	}

	@Override
	public FileObject getInitialFile() {
		return getRootFile();
	}

	@Override
	public ResourceProfile<? extends ProfileTransport<FileVirtualTerminal>> getProfile() {
		return profile;
	}

	@Override
	public PropertyPageFactory[] getPropertyPageFactories() {
		try {
			// Takes the scheme from the root file, so the transport must be connected. Schemes
			// whose provider declares ATTRIBUTES get an attributes page after the default page;
			// others get only the default page.
			return getFileSystemManager().getProviderCapabilities(getRootFile().getName().getScheme())
					.contains(Capability.ATTRIBUTES) ? new PropertyPageFactory[] {
							() -> new DefaultPropertyPage(AbstractFileTransferTransport.this,
									TransferServiceImpl.getInstance()),
							() -> new AttributesPropertyPage(AbstractFileTransferTransport.this,
									TransferServiceImpl.getInstance()) } : new PropertyPageFactory[] {
											() -> new DefaultPropertyPage(AbstractFileTransferTransport.this,
													TransferServiceImpl.getInstance()) };
		} catch (FileSystemException fse) {
			throw new IllegalStateException("failed to get property factories.", fse);
		}
	}

	@Override
	public Object getProvider() {
		return null;
	}

	@Override
	public FileObject getRootFile() {
		return root;
	}

	@Override
	public void init(FileVirtualTerminal session) {
		this.session = session;
		try {
			// The isolated preference defaults to true, giving each transport its own manager.
			isolated = PreferencesStore.getBoolean("shift.isolatedVFS", true);
			if(isolated) {
				vfsMgr = new EventFiringFileSystemManager();
				vfsMgr.setLogger(log);
				/* We add the local file provider explicitly */
				vfsMgr.addProvider("file", new DefaultLocalFileProvider());
				// The cache strategy name comes from a preference, with ON_RESOLVE as the default.
				// A name that is not a CacheStrategy constant makes valueOf throw
				// IllegalArgumentException, which is not caught here.
				vfsMgr.setCacheStrategy(CacheStrategy.valueOf(PreferencesStore.get("shift.cacheStrategy", CacheStrategy.ON_RESOLVE.name())));
				// Subclass configuration runs after the built-in setup and before vfsMgr.init(),
				// so its providers and options are in place when the manager starts.
				configureFileSystemManager(vfsMgr);
				vfsMgr.init();
				((EventFiringFileSystemManager) vfsMgr).addListener(this);
			}
			else {
				// The shared manager is taken from the plugin registered as "ShiFT", and no
				// listener is added to it here.
				vfsMgr = ((ShiFTPlugin)session.getVirtualSessionManager().getApplicationClientPanel()
						.getApplication().getPluginManager().getPlugin("ShiFT")).getVFS();
			}
		} catch (FileSystemException e) {
			// A setup failure becomes an Error, so init declares no checked exception.
			throw new Error(e);
		}
	}

	@Override
	public boolean isCloneTransportSupported() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isConnectionPending() {
		return connectionPending;
	}

	@Override
	public boolean isLink(FileObject file) {
		// Links and pipes are never reported by this base class.
		return false;
	}

	@Override
	public boolean isPipe(FileObject file) {
		return false;
	}

	@Override
	public void removeFileChangeListener(FileChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Does the file system require authentication?
	 * 
	 * @return requires authentication
	 */
	public abstract boolean requiresAuthentication();

	@Override
	public FileObject toFileObject(File file) throws FileSystemException {
		return getFileSystemManager().toFileObject(file);
	}

	protected URI getRootURI(ResourceProfile<? extends ProfileTransport<FileVirtualTerminal>> profile)
			throws URI.MalformedURIException {
		// Subclasses may override this to root the session elsewhere; connect appends a slash to
		// the URI returned here.
		return new URI(profile.getURI());
	}
}
