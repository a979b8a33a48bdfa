/*
 * Drives two status-bar lights from session traffic. The constructor registers a manager listener
 * that attaches one shared DataListener to each session added afterwards and detaches it when that
 * session is removed. Each data event turns its light on and starts that direction's one-shot
 * timer, whose action listener turns the light back off. cleanUp undoes the manager registration
 * and detaches from every session the manager lists, so call it when the element is discarded.
 */
package com.sshtools.unitty.ui;

import com.sshtools.ui.swing.ResourceIcon;
import com.sshtools.unitty.StatusElement;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManagerListener;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Status bar element with one light for data sent and one for data received across the manager's
 * sessions.
 */
public class SwingDataLights extends JPanel implements StatusElement {
	public static final Icon IDLE1 = new ResourceIcon("/images/idle-16x16.png");
	public static final Icon IDLE2 = new ResourceIcon("/images/idle-16x16.png");
	public static final Icon RECEIVED = new ResourceIcon("/images/received-16x16.png");
	public static final Icon SEND = new ResourceIcon("/images/sent-16x16.png");
	private static final long serialVersionUID = 1L;
	/**
	 * One listener instance is shared by all sessions, so the lights show traffic on any session
	 * without telling which one it came from.
	 */
	private DataListener dataListener = new DataListener();
	private VirtualSessionManagerListener listener;
	private JLabel sending;
	private JLabel receiving;
	private Timer sendTimer;
	private Timer receiveTimer;
	private UniTTYSessionManager manager;

	public SwingDataLights(final UniTTYSessionManager manager) {
		// One row, two cells: the sending label takes the left cell and the receiving label the
		// right, in the order they are added below.
		super(new GridLayout(1, 2));
		this.manager = manager;

		sending = new JLabel(IDLE2);
		sending.setHorizontalAlignment(JLabel.CENTER);
		receiving = new JLabel(IDLE2);
		receiving.setHorizontalAlignment(JLabel.CENTER);
		add(sending);
		add(receiving);

		setBorder(BorderFactory.createLoweredBevelBorder());
		// These are one-shot 500 ms timers. The first data event starts the timer and later events
		// are ignored while it runs, so a light clears about 500 ms after a burst starts, even if
		// data keeps flowing.
		sendTimer = new Timer(500, new SendingActionListener());
		sendTimer.setRepeats(false);
		sendTimer.setCoalesce(true);
		receiveTimer = new Timer(500, new ReceivingActionListener());
		receiveTimer.setRepeats(false);
		receiveTimer.setCoalesce(true);
		
		listener = new VirtualSessionManagerListener() {
			@Override
			public void virtualSessionAdded(VirtualSession<?, ?> session) {
				session.addVirtualSessionListener(dataListener);
			}
			@Override
			public void virtualSessionRemoved(VirtualSession<?, ?> session) {
				session.removeVirtualSessionListener(dataListener);
			}
		};
		// Registered last, so the timers and labels the data listener uses already exist when the
		// first session and its data events arrive.
		manager.addVirtualSessionManagerListener(listener);
	}

	@SuppressWarnings("rawtypes")
	public void cleanUp() {
		manager.removeVirtualSessionManagerListener(listener);
		// Detaches the shared data listener from every session the manager lists at this point.
		for (Enumeration<VirtualSession> en = manager.virtualSessions(); en.hasMoreElements();)
			en.nextElement().removeVirtualSessionListener(dataListener);
	}

	public double getWeight() {
		// Zero weight, so this element takes no extra space from the status bar.
		return 0;
	}

	/**
	 * True shows the received icon and false the idle one; only the receive timer's action
	 * listener passes false.
	 */
	void setReceiving(boolean receiving) {
		this.receiving.setIcon(receiving ? RECEIVED : IDLE2);
	}

	void setSending(boolean sending) {
		this.sending.setIcon(sending ? SEND : IDLE1);
	}

	class DataListener implements VirtualSessionListener {
		public void dataReceived(VirtualSession<?, ?> session, byte[] data, int len) {
			if (!receiveTimer.isRunning()) {
				setReceiving(true);
				receiveTimer.start();
			}
		}

		public void dataSent(VirtualSession<?, ?> session, byte[] data, int len) {
			if (!sendTimer.isRunning()) {
				setSending(true);
				sendTimer.start();
			}
		}
	}

	class ReceivingActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// Once the timer has fired it is no longer running, so the next received data relights
			// the icon and restarts it.
			setReceiving(false);
		}
	}

	class SendingActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			synchronized (sendTimer) {
				setSending(false);
			}
		}
	}
}
