/*
 * Tells Ikonli which class holds the file-type icon set, so the library can find those icons by
 * type.
 */
package org.kordamp.ikonli.fileicons;

import org.kordamp.ikonli.IkonProvider;

/** {@link IkonProvider} for {@link FileIcons}.
 */
public class FileIconsIkonProvider implements IkonProvider<FileIcons> {

    @Override
    public Class<FileIcons> getIkon() {
        return FileIcons.class;
    }
}
