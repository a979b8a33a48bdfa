/*
 * Sets the icon and text of a shared JLabel for one file, so table and tree renderers can show
 * files the same way. The icon size follows the small-icons preference. The text is either the
 * file's base name or its full path, and when the scheme handler has a scheme root, the path is
 * prefixed with the URI host.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.vfs2.FileObject;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

public class FileNameRenderer {

	// Private instance variables

	private JLabel component;
	private boolean renderPath;
	private FileTransferTransport transport;
	/**
	 * Looked up once, from the scheme of the transport's root file, so the constructor needs a
	 * transport whose root file is available.
	 */
	private UniTTYSchemeHandler<ProfileTransport<?>> schemeHandler;

	public FileNameRenderer(FileTransferTransport transport, JLabel component,
			boolean renderPath) {
		this.transport = transport;
		this.component = component;
		this.renderPath = renderPath;
		schemeHandler = (UniTTYSchemeHandler<ProfileTransport<?>>) ConnectionManager.getInstance().getSchemeHandler(transport.getRootFile().getName().getScheme());
	}

	public void render(FileObject file) {
		render(file, null);
	}

	/**
	 * `onLazyLoad` is passed to the plugin icon lookup for ordinary files; the single-argument
	 * overload passes null.
	 */
	public void render(FileObject file, Runnable onLazyLoad) {
		// Gives 16 or 24 pixels, matching the row heights of 20 or 28 that `FileTable` picks from
		// the same preference.
		int sz = PreferencesStore.getBoolean("apps.toolBar.smallIcons", false) ? 16 : 24;
		try {
			// Icon precedence: the transport's initial file gets the home icon, a file whose name
			// has no parent (the filesystem root) gets the storage icon, and anything else gets
			// the per-file icon.
			if (file != null && transport != null && file.equals(transport.getInitialFile())) {
				component.setIcon(IconStore.getInstance().icon(
						CarbonIcons.HOME, sz));
			} else if (file != null && file.getName().getParent() == null) {
				component.setIcon(IconStore.getInstance().icon(
						CarbonIcons.OBJECT_STORAGE, sz));
			} else {
				component.setIcon(ShiFTPlugin.getIconForFile(file, sz, transport, onLazyLoad));
			}		
		}
		catch(Exception e) {
		}		
		
		// When the icon lookup throws, the exception is dropped and the label keeps its previous
		// icon, but the text is still set below.
		if (renderPath) {
			if(schemeHandler != null && schemeHandler.isHasSchemeRoot()) {
				try {
					URI uri = new URI(file.getName().getURI());
					if(StringUtils.isNotBlank(uri.getHost()))
						component.setText("/" + uri.getHost() + file.getName().getPath());
					else
						component.setText(file.getName().getPath());
				} catch (URISyntaxException e) {
					component.setText(file.getName().getPath());
				}
			} else
				component.setText(file == null ? "?" : file.getName().getPath());
		} else {
			component.setText(file == null ? "?" : file.getName().getBaseName());
		}
	}
}
