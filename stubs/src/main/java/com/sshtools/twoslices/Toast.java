/*
 * Stand-in for the maker's desktop notification library: a plain notification that shows for a
 * few seconds in a small undecorated window at the bottom right of the screen, or goes to the log
 * when there is no display.
 */
package com.sshtools.twoslices;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Toast {
	private static final Log LOG = LogFactory.getLog(Toast.class);
	private static final int SHOW_MS = 5000;

	public static void toast(ToastType type, String title, String message) {
		LOG.info(type + ": " + title + ": " + message);
		if (GraphicsEnvironment.isHeadless())
			return;
		SwingUtilities.invokeLater(() -> {
			JWindow window = new JWindow();
			JPanel panel = new JPanel(new BorderLayout(8, 4));
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")),
					BorderFactory.createEmptyBorder(8, 8, 8, 8)));
			panel.add(new JLabel(UIManager.getIcon(switch (type) {
			case ERROR -> "OptionPane.errorIcon";
			case WARNING -> "OptionPane.warningIcon";
			default -> "OptionPane.informationIcon";
			})), BorderLayout.WEST);
			panel.add(new JLabel("<html><b>" + escape(title) + "</b><br>" + escape(message) + "</html>"), BorderLayout.CENTER);
			window.setContentPane(panel);
			window.pack();
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			window.setLocation(screen.x + screen.width - window.getWidth() - 16, screen.y + screen.height - window.getHeight() - 16);
			window.setAlwaysOnTop(true);
			// A notification neither takes the focus nor is blocked by the dialogs shown meanwhile.
			window.setFocusableWindowState(false);
			window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			window.setVisible(true);
			Timer timer = new Timer(SHOW_MS, e -> window.dispose());
			timer.setRepeats(false);
			timer.start();
		});
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
