package com.sshtools.unitty.schemes.rfb;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.rfb.RFBDisplay;
import com.sshtools.rfb.RFBToolkit;
import com.sshtools.unitty.api.AbstractUniTTYSession;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * A remote desktop session: shows the remote framebuffer in a display from the installed RFB
 * toolkit, and offers Ctrl+Alt+Del and a toggle that stops and restores local input.
 */
public class RFBVirtualTerminal extends AbstractUniTTYSession<RFBProfileTransport> {

	private static final long serialVersionUID = 1L;

	public static final Icon RFB_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 16);
	public static final Icon MEDIUM_RFB_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 32);
	public static final Icon LARGE_RFB_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 48);

	private final RFBDisplay display;
	private final JScrollPane scroller;
	private boolean inputEnabled = true;
	private boolean open;

	public RFBVirtualTerminal(ResourceProfile<? extends RFBProfileTransport> profile) {
		super(profile);
		display = RFBToolkit.getInstance().createDisplay();
		// The engine tells of a connection that ends by itself, e.g. when the server goes away.
		display.getEngine().setDisconnectListener(e -> SwingUtilities.invokeLater(() -> disconnect(false, e)));
		scroller = new JScrollPane(display.getDisplayComponent());
		add(scroller);
		registerAction(new CtrlAltDelAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				return isConnected();
			}

			@Override
			public void actionPerformed(ActionEvent evt) {
				display.getEngine().sendCtrlAltDel();
				display.getDisplayComponent().requestFocusInWindow();
			}
		});
		registerAction(new InputToggleAction(this) {
			private static final long serialVersionUID = 1L;

			{
				// Menu items and tool bar buttons made from the action follow its selected key.
				putValue(SELECTED_KEY, inputEnabled);
			}

			@Override
			public void actionPerformed(ActionEvent evt) {
				inputEnabled = !inputEnabled;
				display.setInputEnabled(inputEnabled);
				setSelected(inputEnabled);
				putValue(SELECTED_KEY, inputEnabled);
			}
		});
	}

	public RFBDisplay getDisplay() {
		return display;
	}

	public boolean isInputEnabled() {
		return inputEnabled;
	}

	@Override
	public void connect(RFBProfileTransport transport) {
		this.transport = transport;
		open = true;
		fireConnected();
		SwingUtilities.invokeLater(() -> display.getDisplayComponent().requestFocusInWindow());
	}

	/**
	 * Tells the listeners once, whether the user closed the connection or it ended by itself.
	 */
	@Override
	public void disconnect(boolean doDisconnect, Throwable exception) {
		if (doDisconnect && transport != null && transport.isConnected()) {
			try {
				transport.disconnect();
			} catch (IOException e) {
				exception = e;
			}
		}
		if (open) {
			open = false;
			fireDisconnected(exception);
		}
	}

	@Override
	public boolean isConnected() {
		return transport != null && transport.isConnected();
	}

	@Override
	public void close() {
		cleanUp();
	}

	/**
	 * Ends the connection without telling the listeners.
	 */
	@Override
	public void cleanUp() {
		display.getEngine().setDisconnectListener(null);
		display.getEngine().disconnect();
	}

	@Override
	public Icon getIcon() {
		return RFB_ICON;
	}

	@Override
	public Icon getLargeIcon() {
		return LARGE_RFB_ICON;
	}

	@Override
	public void setScrollBarMode(int mode) {
		super.setScrollBarMode(mode);
		scroller.setVerticalScrollBarPolicy(mode == 1 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
				: mode == 2 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.setHorizontalScrollBarPolicy(mode == 1 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
				: mode == 2 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
}
