/*
 * A Swing terminal session built from the profile's terminal properties. connect takes the
 * transport's streams and starts a daemon reader thread per input stream that feeds the Emulation
 * and tells listeners. Keys typed in the TerminalPanel go through send to the output stream.
 * disconnect tears down at most once per connection: it clears the output stream so later sends
 * are dropped, closes the transport if asked, and fires the disconnected event.
 */
package com.sshtools.unitty.schemes.terminal;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.schemes.ProtocolProvider;
import com.sshtools.terminal.vt.Emulation;
import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.terminal.vt.swing.TerminalPanel;
import com.sshtools.unitty.api.AbstractUniTTYSession;

/**
 * A terminal session: shows what the host sends over the transport's streams, sends the keys typed
 * and tells its listeners of the data it moves. The terminal settings are the profile's
 * application properties, edited by the Terminal tabs.
 */
public class TerminalVirtualTerminal extends AbstractUniTTYSession<ProtocolProvider<TerminalVirtualTerminal>>
		implements VirtualTerminal {

	private static final long serialVersionUID = 1L;

	public static final Icon TERMINAL_ICON = IconStore.getInstance().icon(CarbonIcons.TERMINAL, 16);
	public static final Icon LARGE_TERMINAL_ICON = IconStore.getInstance().icon(CarbonIcons.TERMINAL, 48);

	/**
	 * Keys of the profile's application properties, shared with the Terminal tabs that edit them.
	 */
	static final String TYPE = "Terminal.Type";
	static final String COLUMNS = "Terminal.Columns";
	static final String ROWS = "Terminal.Rows";
	static final String FONT_SIZE = "Terminal.FontSize";
	static final String DARK = "Terminal.DarkBackground";
	static final String UNDERLINE_CURSOR = "Terminal.UnderlineCursor";
	static final String SCRIPT = "Terminal.Script";

	/**
	 * Indexed by the scroll bar mode: 0 as needed, 1 always, 2 never.
	 */
	private static final int[] VERTICAL = { ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER };
	private static final int[] HORIZONTAL = { ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER };

	private final Emulation emulation;
	private final TerminalPanel terminal;
	private final JScrollPane scroll;
	/**
	 * Volatile because reader threads, the event thread and the caller of connect all read or
	 * change them.
	 */
	private volatile boolean connected;
	private volatile OutputStream out;

	public TerminalVirtualTerminal(ResourceProfile<? extends ProtocolProvider<TerminalVirtualTerminal>> profile) {
		super(profile);
		// Type, columns and rows are read from the profile only here, when the session is built.
		emulation = new Emulation(profile.getApplicationProperty(TYPE, "vt100"), intProperty(profile, COLUMNS, 80),
				intProperty(profile, ROWS, 24));
		// Bytes for the keys typed in the panel arrive at send.
		terminal = new TerminalPanel(emulation, this::send);
		terminal.setFont(new Font(Font.MONOSPACED, Font.PLAIN, intProperty(profile, FONT_SIZE, 14)));
		boolean dark = profile.getApplicationPropertyBoolean(DARK, true);
		terminal.setBackground(dark ? Color.BLACK : Color.WHITE);
		terminal.setForeground(dark ? Color.LIGHT_GRAY : Color.BLACK);
		terminal.setUnderlineCursor(profile.getApplicationPropertyBoolean(UNDERLINE_CURSOR, false));
		scroll = new JScrollPane(terminal);
		add(scroll);
	}

	/**
	 * Parses a numeric property, e.g. "100" gives 100, while an unset key or "abc" gives
	 * defaultValue.
	 */
	static int intProperty(ResourceProfile<?> profile, String key, int defaultValue) {
		try {
			return Integer.parseInt(profile.getApplicationProperty(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public Emulation getEmulation() {
		return emulation;
	}

	/**
	 * Starts showing what the transport receives, then sends the profile's script a line at a time.
	 */
	@Override
	public void connect(ProtocolProvider<TerminalVirtualTerminal> transport) {
		InputStream in, err;
		try {
			in = transport.getInputStream();
			err = transport.getErrorStream();
			out = transport.getOutputStream();
		} catch (IOException e) {
			disconnect(true, e);
			return;
		}
		// transport is set before reading starts, because a reader that reaches end of stream
		// calls disconnect, which uses it.
		this.transport = transport;
		connected = true;
		// Only the main stream ends the session when it ends; an error stream that ends just stops
		// its own thread.
		read(in, true);
		if (err != null)
			read(err, false);
		// Listeners hear of the connection before the script is sent.
		fireConnected();
		// Each non-blank line goes out as UTF-8 with a carriage return, e.g. "ls\n\ncd /tmp" sends
		// "ls\r" then "cd /tmp\r".
		for (String line : profile.getApplicationProperty(SCRIPT, "").split("\n"))
			if (!line.isBlank())
				send((line + "\r").getBytes(StandardCharsets.UTF_8));
		// Focus is requested on the event thread, since connect may run on another.
		SwingUtilities.invokeLater(terminal::requestFocusInWindow);
	}

	/**
	 * Shows what the stream brings, on a thread of its own, until it ends.
	 */
	private void read(InputStream in, boolean disconnectAtEnd) {
		// Each stream gets its own thread, named after the session title.
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[8192];
			Throwable error = null;
			try {
				for (int n; (n = in.read(buf)) != -1;) {
					emulation.write(buf, 0, n);
					// The lambda needs effectively final copies; listeners get the shared buffer,
					// which the next read overwrites, so they must use the data before returning.
					byte[] data = buf;
					int len = n;
					listeners.forEach(l -> l.dataReceived(this, data, len));
				}
			} catch (IOException e) {
				error = e;
			}
			// When this stream ends the session, a read error is passed on and a clean end of
			// stream passes null.
			if (disconnectAtEnd)
				disconnect(true, error);
		}, "Terminal " + getSessionTitle());
		// Daemon, so a blocked read does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	private void send(byte[] data) {
		// The field is read once into a local because disconnect may clear it at any time; after
		// disconnect every send is dropped.
		OutputStream o = out;
		if (o == null)
			return;
		try {
			o.write(data);
			o.flush();
			// Listeners hear only of data that was written and flushed without error.
			listeners.forEach(l -> l.dataSent(this, data, data.length));
		} catch (IOException e) {
			// A write failure ends the session with that error.
			disconnect(true, e);
		}
	}

	@Override
	public synchronized void disconnect(boolean doDisconnect, Throwable exception) {
		ProtocolProvider<TerminalVirtualTerminal> t = transport;
		// With the method synchronized, this check lets only the first of the reader, a failed
		// send or close tear down; later calls return at once.
		if (!connected)
			return;
		connected = false;
		out = null;
		// With doDisconnect false the transport is left open; a transport that is no longer
		// connected is not disconnected again.
		if (doDisconnect && t.isConnected()) {
			try {
				t.disconnect();
			} catch (IOException e) {
				// An error passed in is kept in place of one from closing the transport.
				exception = exception == null ? e : exception;
			}
		}
		fireDisconnected(exception);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void close() {
		disconnect(true, null);
	}

	@Override
	public Icon getIcon() {
		return TERMINAL_ICON;
	}

	@Override
	public Icon getLargeIcon() {
		return LARGE_TERMINAL_ICON;
	}

	@Override
	public void setScrollBarMode(int mode) {
		super.setScrollBarMode(mode);
		// One mode sets the policy of both bars.
		scroll.setVerticalScrollBarPolicy(VERTICAL[mode]);
		scroll.setHorizontalScrollBarPolicy(HORIZONTAL[mode]);
	}
}
