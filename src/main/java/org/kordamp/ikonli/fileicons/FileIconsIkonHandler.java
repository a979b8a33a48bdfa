/*
 * Lets Ikonli turn descriptions that begin with "file-" into file-type icons. supports checks the
 * prefix, resolve looks the description up in FileIcons, and the font is served from one classpath
 * path.
 */
package org.kordamp.ikonli.fileicons;

import java.io.InputStream;
import java.net.URL;

import org.kordamp.ikonli.AbstractIkonHandler;
import org.kordamp.ikonli.Ikon;

public class FileIconsIkonHandler extends AbstractIkonHandler {

    /**
     * The leading slash makes getResource search from the classpath root, not from this class's
     * package.
     */
    private static final String FONT_RESOURCE = "/META-INF/resources/fileicons/2.1.44/fonts/File-Icons.ttf";

    @Override
    public boolean supports(String description) {
        return description != null && description.startsWith("file-");
    }

    @Override
    public Ikon resolve(String description) {
        return FileIcons.findByDescription(description);
    }

    @Override
    public URL getFontResource() {
        return getClass().getResource(FONT_RESOURCE);
    }

    @Override
    public InputStream getFontResourceAsStream() {
        return getClass().getResourceAsStream(FONT_RESOURCE);
    }

    @Override
    public String getFontFamily() {
        return "File-Icons";
    }

}
