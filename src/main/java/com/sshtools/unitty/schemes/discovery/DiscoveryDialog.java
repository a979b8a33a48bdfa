/*
 * Asks for a host, then shows a modal dialog whose constructor starts a SwingWorker that scans
 * that host in the background. The scan thread publishes progress lines, and the status label
 * shows the latest one. When the scan ends, the found services fill the list model on the Swing
 * thread, or the reason for the failure replaces the status text. Selecting an entry enables Open,
 * which closes the dialog and asks the panel to connect the chosen profile.
 */
package com.sshtools.unitty.schemes.discovery;

import com.sshtools.profile.ProfileTransport;
import com.sshtools.unitty.UniTTYPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Tools &gt; Discover: asks for a host, scans it with the {@link DiscoveryManager}, lists the
 * services found and opens the one picked.
 */
public class DiscoveryDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<DiscoveredService<? extends ProfileTransport<?>>> found = new DefaultListModel<>();
	private final JList<DiscoveredService<? extends ProfileTransport<?>>> list = new JList<>(found);
	private final JLabel status = new JLabel("Scanning ...");

	public static void discover(UniTTYPanel panel) {
		// Returns null on Cancel. The input field is prefilled with localhost.
		Object host = JOptionPane.showInputDialog(panel, "Host to scan:", "Discover", JOptionPane.QUESTION_MESSAGE,
				null, null, "localhost");
		// Cancelled or blank input opens nothing. The host is trimmed before it is used in the
		// title and for the scan.
		if (host != null && !host.toString().isBlank())
			new DiscoveryDialog(panel, host.toString().trim()).setVisible(true);
	}

	private DiscoveryDialog(UniTTYPanel panel, String host) {
		// Application modal, so setVisible in discover blocks until the dialog is disposed. The
		// worker starts in the constructor, before the dialog is shown.
		super(SwingUtilities.getWindowAncestor(panel), "Discover " + host, ModalityType.APPLICATION_MODAL);
		JButton open = new JButton("Open");
		open.setEnabled(false);
		// Open stays disabled until a row is selected, so its action listener can read a selected
		// value.
		list.addListSelectionListener(e -> open.setEnabled(list.getSelectedValue() != null));
		open.addActionListener(e -> {
			dispose();
			panel.connect(list.getSelectedValue().getProfile(), false, null, null, panel);
		});
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(open);
		buttons.add(close);
		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(status, BorderLayout.NORTH);
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(600, 300);
		setLocationRelativeTo(panel);
		new SwingWorker<List<DiscoveredService<? extends ProfileTransport<?>>>, String>() {
			@Override
			protected List<DiscoveredService<? extends ProfileTransport<?>>> doInBackground() throws Exception {
				// Each progress step becomes a line such as "Phase: message (3 of 10)". Steps
				// count from zero, so step 2 of a 10-step phase reads 3 of 10.
				return DiscoveryManager.getInstance().scan(host, (phase, step, message) -> publish(
						phase.getName() + ": " + message + " (" + (step + 1) + " of " + phase.getSteps() + ")"));
			}

			@Override
			protected void process(List<String> chunks) {
				// Several publish calls may arrive in one batch, and only the newest is shown.
				status.setText(chunks.get(chunks.size() - 1));
			}

			@Override
			protected void done() {
				// done runs on the Swing thread, so the model can be filled here directly. An
				// empty result reads "0 service(s) found on host.".
				try {
					get().forEach(found::addElement);
					status.setText(found.size() + " service(s) found on " + host + ".");
				} catch (ExecutionException e) {
					// The exception thrown by the scan itself is unwrapped for its message, for
					// example an UnknownHostException when the name does not resolve.
					status.setText("Failed to scan " + host + ": " + e.getCause().getMessage());
				} catch (InterruptedException e) {
					// Puts the interrupt flag back so code further up can still see it.
					Thread.currentThread().interrupt();
				}
			}
		}.execute();
	}
}
