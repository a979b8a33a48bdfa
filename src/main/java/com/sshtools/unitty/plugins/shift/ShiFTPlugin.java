/*
 * Owns the shared Commons VFS manager for file transfer sessions and provides static helpers that
 * resolve MIME entries and icons for file objects. Results go into bounded caches keyed by the
 * transport profile URI (empty without a transport) plus the file URI. activatePlugin registers
 * the local file scheme handler, builds the manager through getVFS, and logs its schemes. It then
 * registers this plugin as the manager's file event listener, ensures a "file" provider exists,
 * initialises the manager, and installs it as the application-wide and VFS default. Other plugins
 * add providers through addProvider, and file events are forwarded to every open file session
 * whose root contains the file.
 */
package com.sshtools.unitty.plugins.shift;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.LimitedCache;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.jfreedesktop.mime.MIMEEntry;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.ui.swing.OverlayIcon;
import com.sshtools.unitty.AbstractPlugin;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.schemes.shift.AbstractFileTransferTransport;
import com.sshtools.unitty.schemes.shift.FileTransferOptionsTab;
import com.sshtools.unitty.schemes.shift.FileTransferTransport;
import com.sshtools.unitty.schemes.shift.FileVirtualTerminal;
import com.sshtools.unitty.schemes.shift.LocalFileSchemeHandler;
import com.sshtools.vfs.ext.EventFiringFileSystemManager;
import com.sshtools.vfs.ext.FileObjectEventListener;

import java.io.File;
import java.net.URI;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.FileProvider;
import org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs2.provider.local.LocalFileSystem;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

import plugspud.PluginException;

public class ShiFTPlugin extends AbstractPlugin implements FileObjectEventListener {

	public final static Log LOG = LogFactory.getLog(ShiFTPlugin.class);

	public static final String PREF_CASE_SENSITIVE = "shift.caseSensitive";
	public static final String PREF_FOLDERS_FIRST = "shift.foldersFirst";
	public static final String PREF_HIDDEN_FILES = "shift.hiddenFiles";
	public static final String PREF_DEFAULT_DOWNLOAD_DIRECTORY = "shift.defaultLocalDownloadDirectory";
	public static final String PREF_ISOLATED_VFS = "shift.isolatedVFS";
	/**
	 * The stored value must be a CacheStrategy constant name, because getVFS passes it to valueOf.
	 */
	public static final String PREF_CACHE_STRATEGY = "shift.cacheStrategy";

	/**
	 * Holds per-file icon keys and also per-pattern keys written by iconForFile; the static block
	 * caps it at 1000 entries.
	 */
	private static final LimitedCache<String, Icon> fileIcons = new LimitedCache<>();
	private static final LimitedCache<String, MIMEEntry> mimeCache = new LimitedCache<>();
	/**
	 * Link badges, keyed by badge size, which is half the requested icon size.
	 */
	private static final Map<Integer, Icon> overlayIcons = Collections.synchronizedMap(new HashMap<>());

	/*
	 * Ensure there is only ever one thing loading icons at a time.
	 */
	private static final ExecutorService iconLoader = Executors.newFixedThreadPool(1);
	/**
	 * Keys of icons already queued on iconLoader, so repeated lazy requests for one file queue a
	 * single job.
	 */
	private static final Set<String> iconsLoading = Collections.synchronizedSet(new HashSet<>());

	static {
		fileIcons.setLimit(1000);
		mimeCache.setLimit(1000);
	}

	/**
	 * Created on the first getVFS call.
	 */
	private EventFiringFileSystemManager vfs;

	public static MIMEEntry getMIMEForFile(FileObject file) {
		return getMIMEForFile(file, null);
	}

	public static MIMEEntry detectMIMEForFile(FileObject file, FileTransferTransport transport) {
		var uri = file.getName().getURI();
		// The "_detected" suffix keeps these entries apart from the getMIMEForFile entries for the
		// same file.
		var cacheKey = ((transport == null ? "" : transport.getProfile().getURI().toString()) + "_" + uri + "_detected");
		MIMEEntry cached = mimeCache.get(cacheKey);
		// Whether detection runs depends on the key's presence, not on a non-null cached value.
		if (!mimeCache.containsKey(cacheKey)) {
			try {
				// Spaces are escaped so the URI parses; only "file" URIs are inspected by content,
				// while other schemes keep the value already read from the cache.
				var fileUri = new URI(uri.replace(" ", "%20"));
				if (fileUri.getScheme().equals("file")) {
					cached = mimeCache.get(cacheKey);
					var entry = IconStore.getInstance().getMIMEService()
							.getMimeTypeForFile(new File(fileUri).toPath(), true);
					if (entry == null) {
						throw new IllegalArgumentException();
					} else {
						cached = entry;
					}
				}
			} catch (IllegalArgumentException | FileSystemException fse) {
			} catch (ClosedByInterruptException cbe) {
				// On interruption the method returns without caching, so a later call retries.
				return null;
			} catch (Exception e) {
				LOG.warn(String.format("Failed to detect MIME type using magic for %s. %s", file, e.getMessage()), e);
				cached = null;
			}
			mimeCache.cache(cacheKey, cached);
		}
		return cached;
	}

	public static MIMEEntry getMIMEForFile(FileObject file, FileTransferTransport transport) {
		var uri = file.getName().getURI();
		var cacheKey = ((transport == null ? "" : transport.getProfile().getURI().toString()) + "_" + uri);
		var cached = mimeCache.get(cacheKey);
		// The test is for null, so a null result is looked up again on each call.
		if (cached == null) {
			try {
				var mimeType = file.getContent().getContentInfo().getContentType();
				MIMEEntry entry;
				// With no content type, the lookup goes by pattern: "report.pdf" becomes "*.pdf",
				// while "Makefile" stays "Makefile".
				if (StringUtils.isBlank(mimeType)) {
					var extension = file.getName().getExtension();
					entry = IconStore.getInstance().getMIMEEntryForPattern(
							StringUtils.isBlank(extension) ? file.getName().getBaseName() : ("*." + extension));
				} else {
					entry = IconStore.getInstance().getMIMEService().getEntryForMimeType(mimeType);
				}

				if (entry == null) {
					throw new IllegalArgumentException();
				} else {
					cached = entry;
				}
			} catch (Exception e) {
				try {
					// Fallbacks: folders map to inode/directory and unreadable files to
					// application/octet-stream; any other file stays null.
					if (file.getType() == FileType.FOLDER) {
						cached = IconStore.getInstance().getMIMEService().getEntryForMimeType("inode/directory");
					} else if (!file.isReadable()) {
						cached = IconStore.getInstance().getMIMEService()
								.getEntryForMimeType("application/octet-stream");
					}
				} catch (FileSystemException e1) {
				}
			}
			mimeCache.cache(cacheKey, cached);
		}
		return cached;
	}

	public static Icon getIconForFile(FileObject file, int size) {
		return getIconForFile(file, size, null);
	}

	public static Icon getIconForFile(FileObject file, int size, FileTransferTransport transport) {
		return getIconForFile(file, size, transport, null);
	}

	public static Icon getIconForFile(final FileObject file, int size, final FileTransferTransport transport,
			final Runnable onLazyLoad) {
		var uri = file == null ? "x" : file.getName().getURI().replace(" ", "%20");
		final var iconKey = ((transport == null ? "" : transport.getProfile().getURI().toString()) + "_" + size + "_"
				+ uri);
		var cached = fileIcons.get(iconKey);

		if (cached != null) {
			return cached;
		}

		var lazyLoading = false;

		try {
			// Pipes always get the plain document icon.
			if (transport != null && transport.isPipe(file)) {
				cached = IconStore.getInstance().icon(CarbonIcons.DOCUMENT, size);
			} else {

				/*
				 * If on the local file system, look the icon up by path through the icon store.
				 */
				Icon icon = null;
				if (file.getFileSystem() instanceof LocalFileSystem) {
					var path = Paths.get(new File(new URI(uri)).getAbsolutePath());
					icon = IconStore.getInstance().getIconForFile(path, size, true);
				} else {
					var mimeType = file.getContent().getContentInfo().getContentType();
					if (file.getType() == FileType.FOLDER) {
						icon = IconStore.getInstance().icon(CarbonIcons.FOLDER, size);
					} else {
						// Without a callback the lookup runs synchronously on this thread.
						if (onLazyLoad == null) {
							icon = iconForFile(file, size, transport, mimeType);
						} else {
							// In lazy mode the caller gets a default icon now, which is not
							// cached. The background job caches the real icon, clears the loading
							// mark and then runs onLazyLoad on the Swing event thread.
							lazyLoading = true;
							if (!iconsLoading.contains(iconKey)) {
								iconsLoading.add(iconKey);

								iconLoader.execute(new Runnable() {
									@Override
									public void run() {
										Icon icon = iconForFile(file, size, transport, mimeType);
										try {
											icon = getDefaultIcon(file, size, icon);
											icon = getOverlayIcons(file, size, transport, icon);
										} catch (FileSystemException fse) {
											icon = IconStore.getInstance().icon(CarbonIcons.ERROR_OUTLINE, size);
										} catch (Exception e) {
											icon = IconStore.getInstance().icon(CarbonIcons.ERROR_OUTLINE, size);
										}
										fileIcons.cache(iconKey, icon);
										iconsLoading.remove(iconKey);
										SwingUtilities.invokeLater(onLazyLoad);
									}
								});
							}

						}
					}
				}

				// Fills any icon that is still null, which includes every lazy request, and adds
				// the link badge.
				icon = getDefaultIcon(file, size, icon);
				icon = getOverlayIcons(file, size, transport, icon);
				cached = icon;
			}
		} catch (FileSystemException fse) {
			cached = IconStore.getInstance().icon(CarbonIcons.ERROR, size);
		} catch (Exception e) {
			cached = IconStore.getInstance().icon(CarbonIcons.ERROR, size);
		}

		// Placeholders are not cached, so the icon stored by the background job is not replaced.
		if (!lazyLoading) {
			fileIcons.cache(iconKey, cached);
		}
		return cached;
	}

	private static Icon getDefaultIcon(FileObject file, int size, Icon icon) throws FileSystemException {
		// Order matters: folder first, then an error icon for unreadable files, else a document.
		if (icon == null) {
			if (file.getType() == FileType.FOLDER) {
				icon = IconStore.getInstance().icon(CarbonIcons.FOLDER, size);
			} else if (!file.isReadable()) {
				icon = IconStore.getInstance().icon(CarbonIcons.ERROR_FILLED, size);
			} else {
				icon = IconStore.getInstance().icon(CarbonIcons.DOCUMENT, size);
			}
		}
		return icon;
	}

	private static Icon getOverlayIcons(FileObject file, int size, FileTransferTransport transport, Icon icon) {
		if (transport != null && transport.isLink(file)) {
			// For example, a 32-pixel icon gets a 16-pixel link badge in its south-east corner.
			var badge = overlayIcons.get(size / 2);
			if (badge == null) {
				badge = IconStore.getInstance().highlightIcon(CarbonIcons.LINK, size / 2);
				overlayIcons.put(size / 2, badge);
			}
			icon = new OverlayIcon(badge, icon, SwingConstants.SOUTH_EAST);
		}
		return icon;
	}

	private static Icon iconForFile(FileObject file, int size, FileTransferTransport transport, String mimeType) {
		var extension = file.getName().getExtension();
		// Uses the same pattern rule as getMIMEForFile, keyed by profile, size and pattern rather
		// than by file.
		var pattern = StringUtils.isBlank(extension) ? file.getName().getBaseName() : ("*." + extension);
		var mimeIconKey = ((transport == null ? "" : transport.getProfile().getURI().toString()) + "_" + size + "_"
				+ pattern);
		var icon = fileIcons.get(mimeIconKey);
		if (icon == null) {
			MIMEEntry entry;
			if (StringUtils.isBlank(mimeType)) {
				entry = IconStore.getInstance().getMIMEEntryForPattern(pattern);
			} else {
				entry = IconStore.getInstance().getMIMEService().getEntryForMimeType(mimeType);
			}
			if (entry != null) {
				icon = IconStore.getInstance().mimeIcon(entry.getName(), size);
				if (icon == null) {
					// If the entry has no icon of its own, the first subclass that has one is
					// used.
					for (var subclass : entry.getSubclasses()) {
						icon = IconStore.getInstance().mimeIcon(subclass, size);
						if (icon != null) {
							break;
						}

					}
				}
			}
			// Only files without an extension store their result under the pattern key; with an
			// extension, the lookup repeats here and caching is left to the per-file key.
			if (StringUtils.isBlank(extension)) {
				if (icon != null) {
					fileIcons.cache(mimeIconKey, icon);
				}
			}
		}
		return icon;
	}

	@Override
	public void activatePlugin(UniTTY context) throws PluginException {
		super.activatePlugin(context);
		ConnectionManager.getInstance().registerSchemeHandler(new LocalFileSchemeHandler());

		LOG.info("Supported file systems :-");
		try {
			getVFS();
			// The steps follow a fixed order: providers are logged, the listener is attached and a
			// "file" provider is ensured before init, and the manager is published only
			// afterwards.
			synchronized (vfs) {
				for (var scheme : vfs.getSchemes()) {
					String caps = "";
					if (scheme == null) {
						LOG.warn("NULL scheme?");
					} else {
						for (var cap : vfs.getProviderCapabilities(scheme)) {
							caps += cap.toString() + " ";
						}
						LOG.info("    " + scheme + " [" + caps + "]");
					}
				}

				vfs.addListener(this);
				try {
					// Probing capabilities throws when no "file" provider is registered, and that
					// case installs the default local provider.
					vfs.getProviderCapabilities("file");
				} catch (FileSystemException fse) {
					vfs.addProvider("file", new DefaultLocalFileProvider());
				}
				vfs.init();

				UniTTY.setVFS(vfs);
				VFS.setManager(vfs);
			}
		} catch (FileSystemException e) {
			throw new PluginException("Failed to check schemes supported for file transfer.", e);
		}

		context.addAdditionalOptionsTab(new FileTransferOptionsTab());
	}

	@Override
	public void stopPlugin() throws PluginException {
	}

	/**
	 * Synchronized so that concurrent first calls create one manager; the cache strategy defaults
	 * to ON_RESOLVE when no preference is set.
	 */
	public synchronized DefaultFileSystemManager getVFS() throws FileSystemException {
		if (vfs == null) {
			vfs = new EventFiringFileSystemManager();
			vfs.setLogger(LOG);
			vfs.setCacheStrategy(CacheStrategy
					.valueOf(PreferencesStore.get(PREF_CACHE_STRATEGY, CacheStrategy.ON_RESOLVE.name())));
		}
		return vfs;
	}

	/**
	 * Goes through getVFS, so providers can be added before activatePlugin runs.
	 */
	public void addProvider(final String urlScheme, final FileProvider provider) throws FileSystemException {
		LOG.info(String.format("Adding VFS provider %s using impl. %s", urlScheme, provider.getClass().getName()));
		getVFS().addProvider(urlScheme, provider);
	}

	@Override
	public void fireDeletedFile(FileObject f) {
		findSessions(f, (tr, file) -> tr.fireDeletedFile(f));
	}

	/**
	 * Scans every virtual session of every container window and calls the callback for file
	 * terminals whose transport is an AbstractFileTransferTransport with a root that has f as a
	 * descendant.
	 */
	private void findSessions(FileObject f, FileUpdateCallback cb) {
		for (int i = 0; i < context.getContainerCount(); i++) {
			var window = context.getContainerAt(i);
			var panel = window.getApplicationPanel();
			for (int j = 0; j < panel.getVirtualSessionManager().getVirtualSessionCount(); j++) {
				var session = panel.getVirtualSessionManager().getVirtualSession(j);
				if (session instanceof FileVirtualTerminal) {
					var vt = (FileVirtualTerminal) session;
					var tr = vt.getTransport();
					if (tr != null && tr instanceof AbstractFileTransferTransport) {
						var atr = (AbstractFileTransferTransport) tr;
						if (atr.getRootFile() != null && atr.getRootFile().getName().isDescendent(f.getName())) {
							cb.update(atr, f);
						}
					}
				}
			}
		}
	}

	@Override
	public void fireNewFile(FileObject f) {
		// Each event method forwards f to the matching transport event through findSessions.
		findSessions(f, (tr, file) -> tr.fireNewFile(f));
	}

	@Override
	public void fireUpdatedFile(FileObject f) {
		findSessions(f, (tr, file) -> tr.fireUpdatedFile(f));
	}

	/**
	 * Receives the matching transport together with the changed file.
	 */
	interface FileUpdateCallback {
		void update(AbstractFileTransferTransport transport, FileObject file);
	}
}
