/*
 * Stand-in for the maker's freedesktop MIME library: finds MIME types by name, by file name
 * pattern and by file content. Hands on to tika-core's MIME database.
 */
package com.sshtools.jfreedesktop.mime;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.mime.MediaType;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;

public class MIMEService {
	/** Folders have this type, which tika's database does not hold. */
	private static final String DIRECTORY = "inode/directory";
	private final MimeTypes types = MimeTypes.getDefaultMimeTypes();

	/** The entry for a type name or alias, or null when the type is not known. */
	public MIMEEntry getEntryForMimeType(String mimeType) {
		if (DIRECTORY.equals(mimeType))
			return new MIMEEntry(DIRECTORY, "Folder", List.of(DIRECTORY));
		try {
			MimeType type = types.getRegisteredMimeType(mimeType);
			return type == null ? null : toEntry(type.getType());
		} catch (MimeTypeException e) {
			return null;
		}
	}

	/**
	 * The entry for a glob such as "*.txt" or a bare file name such as "Makefile", or null when no
	 * type has a matching pattern.
	 */
	public MIMEEntry getEntryForPattern(String pattern) {
		MimeType type = types.getMimeType(pattern.startsWith("*") ? pattern.substring(1) : pattern);
		return type.getName().equals(MimeTypes.OCTET_STREAM) ? null : toEntry(type.getType());
	}

	/**
	 * The entry for a file, from its name and, when useMagic is set, its first bytes. A folder is
	 * inode/directory.
	 */
	public MIMEEntry getMimeTypeForFile(Path file, boolean useMagic) throws IOException {
		if (Files.isDirectory(file))
			return getEntryForMimeType(DIRECTORY);
		Metadata metadata = new Metadata();
		metadata.set(TikaCoreProperties.RESOURCE_NAME_KEY, file.getFileName().toString());
		if (!useMagic)
			return toEntry(types.detect(null, metadata));
		try (InputStream in = Files.newInputStream(file)) {
			return toEntry(types.detect(in.markSupported() ? in : new BufferedInputStream(in), metadata));
		}
	}

	private MIMEEntry toEntry(MediaType type) {
		List<String> chain = new ArrayList<>();
		for (MediaType t = type; t != null; t = types.getMediaTypeRegistry().getSupertype(t))
			chain.add(t.toString());
		String comment = null;
		try {
			MimeType registered = types.getRegisteredMimeType(type.toString());
			comment = registered == null ? null : registered.getDescription();
		} catch (MimeTypeException e) {
		}
		return new MIMEEntry(type.toString(), comment == null || comment.isEmpty() ? type.toString() : comment, chain);
	}
}
