/*
 * Stand-in for the maker's application framework: icons for Ikon glyphs, MIME types and files.
 * Hands on to ikonli-swing (FontIcon) for the glyphs and to the MIME service (tika-core) for
 * the types.
 */
package com.sshtools.appframework.ui;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.carbonicons.CarbonIcons;
import org.kordamp.ikonli.swing.FontIcon;

import com.sshtools.jfreedesktop.mime.MIMEEntry;
import com.sshtools.jfreedesktop.mime.MIMEService;

public class IconStore {
	private static final IconStore INSTANCE = new IconStore();
	private static final String OCTET_STREAM = "application/octet-stream";
	private static final Map<String, Ikon> MIME_ICONS = Map.ofEntries(Map.entry("inode/directory", CarbonIcons.FOLDER),
			Map.entry("text/plain", CarbonIcons.TXT), Map.entry("text/html", CarbonIcons.HTML),
			Map.entry("text/csv", CarbonIcons.CSV), Map.entry("application/json", CarbonIcons.JSON),
			Map.entry("application/pdf", CarbonIcons.PDF), Map.entry("application/zip", CarbonIcons.ZIP),
			Map.entry("application/gzip", CarbonIcons.ZIP), Map.entry("application/x-tar", CarbonIcons.ZIP),
			Map.entry("application/x-bzip2", CarbonIcons.ZIP), Map.entry("application/x-xz", CarbonIcons.ZIP),
			Map.entry("application/x-7z-compressed", CarbonIcons.ZIP), Map.entry("application/x-sh", CarbonIcons.TERMINAL),
			Map.entry("application/x-executable", CarbonIcons.APPLICATION),
			Map.entry("application/x-msdownload", CarbonIcons.APPLICATION),
			Map.entry("application/msword", CarbonIcons.DOCUMENT_WORD_PROCESSOR),
			Map.entry("application/vnd.openxmlformats-officedocument.wordprocessingml.document", CarbonIcons.DOCUMENT_WORD_PROCESSOR),
			Map.entry("application/vnd.oasis.opendocument.text", CarbonIcons.DOCUMENT_WORD_PROCESSOR),
			Map.entry("application/vnd.ms-excel", CarbonIcons.XLS),
			Map.entry("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", CarbonIcons.XLS),
			Map.entry("application/vnd.oasis.opendocument.spreadsheet", CarbonIcons.XLS),
			Map.entry("application/vnd.ms-powerpoint", CarbonIcons.PRESENTATION_FILE),
			Map.entry("application/vnd.openxmlformats-officedocument.presentationml.presentation", CarbonIcons.PRESENTATION_FILE),
			Map.entry("application/vnd.oasis.opendocument.presentation", CarbonIcons.PRESENTATION_FILE));
	private final MIMEService mimeService = new MIMEService();

	public static IconStore getInstance() {
		return INSTANCE;
	}

	/** The glyph in the look and feel's label colour, as an image that disabled buttons grey. */
	public Icon icon(Ikon ikon, int size) {
		Color color = UIManager.getColor("Label.foreground");
		return FontIcon.of(ikon, size, color == null ? Color.BLACK : color).toImageIcon();
	}

	/** The glyph in the look and feel's highlight colour, for badges over other icons. */
	public Icon highlightIcon(Ikon ikon, int size) {
		Color color = UIManager.getColor("textHighlight");
		return FontIcon.of(ikon, size, color == null ? Color.BLUE : color);
	}

	/**
	 * The icon for a type: by the type itself, then by its family (image, audio, video, source
	 * text). Null when the type has no icon of its own.
	 */
	public Icon mimeIcon(String mimeType, int size) {
		Ikon ikon = MIME_ICONS.get(mimeType);
		if (ikon == null) {
			if (mimeType.startsWith("image/"))
				ikon = CarbonIcons.IMAGE;
			else if (mimeType.startsWith("audio/"))
				ikon = CarbonIcons.MUSIC;
			else if (mimeType.startsWith("video/"))
				ikon = CarbonIcons.VIDEO;
			else if (mimeType.startsWith("text/x-"))
				ikon = CarbonIcons.CODE;
		}
		return ikon == null ? null : icon(ikon, size);
	}

	/**
	 * The icon for a local file from its type, found from its name and, when the name tells
	 * nothing and useMagic is set, from its content. Null when the type has no icon.
	 */
	public Icon getIconForFile(Path file, int size, boolean useMagic) {
		if (Files.isDirectory(file))
			return icon(CarbonIcons.FOLDER, size);
		try {
			MIMEEntry entry = mimeService.getMimeTypeForFile(file, false);
			if (useMagic && entry.getName().equals(OCTET_STREAM))
				entry = mimeService.getMimeTypeForFile(file, true);
			for (String type : entry.getSubclasses()) {
				Icon icon = mimeIcon(type, size);
				if (icon != null)
					return icon;
			}
		} catch (IOException ioe) {
			// Unreadable content leaves the caller's default icon.
		}
		return null;
	}

	public MIMEEntry getMIMEEntryForPattern(String pattern) {
		return mimeService.getEntryForPattern(pattern);
	}

	public MIMEService getMIMEService() {
		return mimeService;
	}
}
