/*
 * Tells Ikonli which class holds the Carbon icon set, so the library can find those icons by type.
 */
package org.kordamp.ikonli.carbonicons;

import org.kordamp.ikonli.IkonProvider;

/** {@link IkonProvider} for {@link CarbonIcons}.
 */
public class CarbonIconsIkonProvider implements IkonProvider<CarbonIcons> {

    @Override
    public Class<CarbonIcons> getIkon() {
        return CarbonIcons.class;
    }
}
