/*
 * Transfer queue entry for a source file object. It always shows folder icons, whatever the source
 * is, and uses the full name URI as its description.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.IconStore;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

public class FileSourceTransferSource implements TransferSource {

	/**
	 * The three sizes are built once, when the class is loaded, and shared by every instance.
	 */
	static final Icon DIRECTORY_ICON =    IconStore.getInstance().icon(CarbonIcons.FOLDER, 16);
	static final Icon DIRECTORY_ICON_MEDIUM =    IconStore.getInstance().icon(CarbonIcons.FOLDER, 24);
	static final Icon DIRECTORY_ICON_LARGE =    IconStore.getInstance().icon(CarbonIcons.FOLDER, 48);
	private FileObject source;

	public FileSourceTransferSource(FileObject source) {
		this.source = source;
	}

	public String getDescription() {
		return source.getName().getURI();
	}

	public Icon getIcon() {
		return DIRECTORY_ICON;
	}

	public FileObject getSource() {
		return source;
	}

	public Icon getMediumIcon() {
		return DIRECTORY_ICON_MEDIUM;
	}

	public Icon getLargeIcon() {
		return DIRECTORY_ICON_LARGE;
	}
}
