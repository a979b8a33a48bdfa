/*
 * Lets Ikonli turn descriptions that begin with "ci-" into Carbon icons. supports filters on that
 * prefix, resolve looks the description up in CarbonIcons, and the icon font is loaded from a
 * fixed classpath path.
 */
package org.kordamp.ikonli.carbonicons;

import java.io.InputStream;
import java.net.URL;

import org.kordamp.ikonli.AbstractIkonHandler;
import org.kordamp.ikonli.Ikon;

public class CarboniconsIkonHandler extends AbstractIkonHandler {

    private static final String FONT_RESOURCE = "/META-INF/resources/carbonicons/10.23.2/fonts/Carbon-Icons.ttf";

    @Override
    public boolean supports(String description) {
        // A null description is refused here rather than raising an error.
        return description != null && description.startsWith("ci-");
    }

    @Override
    public Ikon resolve(String description) {
        return CarbonIcons.findByDescription(description);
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
        return "Carbon-Icons";
    }

}
