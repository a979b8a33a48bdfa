package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.treetable.JTreeTable;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.AbstractUniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.virtualsession.VirtualSessionListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * A tab listing the whole transfer queue of every file session, each operation with its parts
 * below it, with actions to cancel everything and to clear the finished operations.
 */
public class TransfersVirtualTerminal extends AbstractUniTTYSession<Void> {

	private static final long serialVersionUID = 1L;

	/**
	 * Opens the transfers tab in the manager, or finds the one already open. When select is set
	 * the tab is brought to the front.
	 */
	public static void checkOpen(UniTTYSessionManager manager, boolean select) {
		for (int i = 0; i < manager.getVirtualSessionCount(); i++) {
			if (manager.getVirtualSession(i) instanceof TransfersVirtualTerminal) {
				JComponent c = manager.getVirtualSession(i).getSessionComponent();
				JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, c);
				if (select && tabs != null) {
					tabs.setSelectedComponent(c);
				}
				return;
			}
		}
		TransfersVirtualTerminal transfers = new TransfersVirtualTerminal();
		transfers.init(manager);
		UniTTYPanel.get(manager).addVirtualSession(transfers);
	}

	private final QueueModel model = new QueueModel();

	/* The queue has no profile nor transport */
	public TransfersVirtualTerminal() {
		super(null);
		JTreeTable table = new JTreeTable(model);
		table.getTree().setCellRenderer(new FileTransferCellRenderer());
		table.setDefaultRenderer(Progress.class, new ProgressCellRenderer());
		table.getColumnModel().getColumn(0).setPreferredWidth(300);
		table.getColumnModel().getColumn(1).setPreferredWidth(300);
		add(new JScrollPane(table), BorderLayout.CENTER);
		registerAction(new QueueAction("Cancel All", "Cancel every waiting and running transfer", CarbonIcons.STOP_FILLED, 10) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				TransferServiceImpl.getInstance().cancelAll();
			}
		});
		registerAction(new QueueAction("Clear", "Remove the finished transfers from the list", CarbonIcons.CLEAN, 20) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				TransferServiceImpl.getInstance().clear();
			}
		});
	}

	@Override
	public void connect(Void transport) {
	}

	@Override
	public void disconnect(boolean doDisconnect, Throwable exception) {
	}

	/* The queue is no connection */
	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public String getSessionTitle() {
		return "Transfers";
	}

	/* The queue never connects, disconnects or changes its title, so there is nothing to tell */
	@Override
	public void addVirtualSessionListener(VirtualSessionListener listener) {
	}

	@Override
	public void removeVirtualSessionListener(VirtualSessionListener listener) {
	}

	@Override
	public void close() {
	}

	@Override
	public void cleanUp() {
		model.cleanUp();
	}

	@Override
	public Icon getIcon() {
		return IconStore.getInstance().icon(CarbonIcons.ARROWS_VERTICAL, 16);
	}

	abstract static class QueueAction extends AppAction {
		private static final long serialVersionUID = 1L;

		QueueAction(String name, String description, Ikon icon, int weight) {
			super(name);
			putValue(SHORT_DESCRIPTION, description);
			putValue(SMALL_ICON, IconStore.getInstance().icon(icon, 16));
			putValue("ToolIcon", IconStore.getInstance().icon(icon, 24));
			putValue("MenuName", "Actions");
			putValue("OnMenuBar", true);
			putValue("MenuItemGroup", 10);
			putValue("MmenuItemWeight", weight);
			putValue("OnToolBar", true);
			putValue("ToolBarGroup", 10);
			putValue("ToolBarWeight", weight);
		}
	}
}
