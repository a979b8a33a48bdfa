/* Stand-in for the maker's Swing widget library: look-and-feel fonts with a plain fallback. */
package com.sshtools.ui.swing;

import java.awt.Font;

import javax.swing.UIManager;

public class FontUtil {

	public static Font getUIManagerLabelFontOrDefault(String key) {
		return getUIManagerFontOrDefault(key, "Label.font");
	}

	public static Font getUIManagerListFontOrDefault(String key) {
		return getUIManagerFontOrDefault(key, "List.font");
	}

	public static Font getUIManagerTableFontOrDefault(String key) {
		return getUIManagerFontOrDefault(key, "Table.font");
	}

	private static Font getUIManagerFontOrDefault(String key, String defaultKey) {
		Font font = UIManager.getFont(key);
		if (font == null) {
			font = UIManager.getFont(defaultKey);
		}
		return font == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 12) : font;
	}
}
