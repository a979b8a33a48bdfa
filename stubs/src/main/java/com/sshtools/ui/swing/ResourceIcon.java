/* Stand-in for the maker's Swing widget library: an image icon loaded from a class-path resource. */
package com.sshtools.ui.swing;

import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class ResourceIcon extends ImageIcon {
	private static final long serialVersionUID = 1L;

	public ResourceIcon(String resource) {
		URL url = ResourceIcon.class.getResource(resource);
		if (url == null) {
			throw new IllegalArgumentException("No icon resource " + resource);
		}
		setImage(Toolkit.getDefaultToolkit().getImage(url));
		setDescription(resource);
	}
}
