/*
 * Stand-in for the maker's application framework: a strip above a session's content that shows
 * an error message until it is closed. It stays hidden while there is nothing to show.
 */
package com.sshtools.appframework.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MessagePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JLabel text = new JLabel();

	public MessagePanel() {
		super(new BorderLayout(8, 0));
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
		setBackground(new Color(255, 224, 224));
		text.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
		add(text, BorderLayout.CENTER);
		JButton close = new JButton("\u2715");
		close.setToolTipText("Close");
		close.setBorderPainted(false);
		close.setContentAreaFilled(false);
		close.addActionListener(e -> setVisible(false));
		add(close, BorderLayout.EAST);
		setVisible(false);
	}

	/** Shows the message with the exception's message; may be called from any thread. */
	public void error(String message, Throwable exception) {
		String detail = exception == null || exception.getMessage() == null ? "" : " " + exception.getMessage();
		SwingUtilities.invokeLater(() -> {
			text.setText(message + detail);
			setVisible(true);
			revalidate();
		});
	}
}
