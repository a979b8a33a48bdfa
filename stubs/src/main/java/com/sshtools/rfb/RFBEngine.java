/*
 * Stand-in for the maker's RFB client library: the protocol engine of a display. Hands on to
 * vernacular for the connection, the authentication, the framebuffer, keys and pointer events.
 */
package com.sshtools.rfb;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.EOFException;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.shinyhut.vernacular.client.VernacularClient;
import com.shinyhut.vernacular.client.VernacularConfig;
import com.shinyhut.vernacular.client.exceptions.VncException;
import com.shinyhut.vernacular.client.rendering.ColorDepth;

public class RFBEngine {

	/**
	 * The system property naming the local folder that stands for the server's disk. Without it
	 * the engine offers no file system.
	 */
	private static final String FILE_SYSTEM_FOLDER = "rfbftp.folder";

	private static final int KEYSYM_CONTROL_L = 0xffe3;
	private static final int KEYSYM_ALT_L = 0xffe9;
	private static final int KEYSYM_DELETE = 0xffff;

	private final VernacularConfig config = new VernacularConfig();
	private VernacularClient client;
	private volatile boolean connected;
	private volatile VncException error;
	private Consumer<Throwable> disconnectListener;
	/** The presses sent and not yet released, by key code. */
	private final Map<Integer, KeyEvent> pressed = new LinkedHashMap<>();

	public RFBEngine() {
		config.setColorDepth(ColorDepth.BPP_24_TRUE);
		config.setErrorListener(e -> {
			error = e;
			lost(e);
		});
	}

	private void lost(Throwable cause) {
		if (connected) {
			connected = false;
			if (disconnectListener != null)
				disconnectListener.accept(cause);
			client.stop();
		}
	}

	/**
	 * Applies RFB settings: <code>RFB.ColorDepth</code> (8, 16 or 24),
	 * <code>RFB.FramesPerSecond</code> and <code>RFB.Encodings</code> (a list of copyrect, rre,
	 * hextile, zlib). Settings that are absent keep their value.
	 */
	public void configure(Properties settings) {
		String depth = settings.getProperty("RFB.ColorDepth");
		if (depth != null)
			config.setColorDepth(ColorDepth.valueOf("BPP_" + depth.trim() + "_TRUE"));
		String fps = settings.getProperty("RFB.FramesPerSecond");
		if (fps != null)
			config.setTargetFramesPerSecond(Integer.parseInt(fps.trim()));
		String encodings = settings.getProperty("RFB.Encodings");
		if (encodings != null) {
			List<String> l = Arrays.asList(encodings.toLowerCase().split("\\s*,\\s*"));
			config.setEnableCopyrectEncoding(l.contains("copyrect"));
			config.setEnableRreEncoding(l.contains("rre"));
			config.setEnableHextileEncoding(l.contains("hextile"));
			config.setEnableZLibEncoding(l.contains("zlib"));
		}
	}

	/** The supplier is asked when the server wants VNC authentication. */
	public void setPasswordSupplier(Supplier<String> passwordSupplier) {
		config.setPasswordSupplier(passwordSupplier);
	}

	public void setScreenUpdateListener(Consumer<Image> listener) {
		config.setScreenUpdateListener(listener);
	}

	/** Told when the connection ends other than through {@link #disconnect()}. */
	public void setDisconnectListener(Consumer<Throwable> disconnectListener) {
		this.disconnectListener = disconnectListener;
	}

	/**
	 * Connects, negotiates the security type, authenticates and initialises the session. Returns
	 * once the session runs; a refused connection or a failed authentication is thrown, and so is
	 * what the password supplier throws.
	 */
	public synchronized void connect(String host, int port) throws IOException {
		if (connected)
			throw new IllegalStateException("Already connected.");
		error = null;
		client = new VernacularClient(config);
		// The socket tells of the end of the server's stream, which the client passes over.
		Socket socket = new Socket(host, port) {
			@Override
			public InputStream getInputStream() throws IOException {
				return new FilterInputStream(super.getInputStream()) {
					@Override
					public int read() throws IOException {
						return ended(super.read());
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						return ended(super.read(b, off, len));
					}
				};
			}
		};
		try {
			client.start(socket);
		} catch (RuntimeException re) {
			client.stop();
			throw re;
		}
		if (error != null || !client.isRunning()) {
			Throwable cause = error == null || error.getCause() == null ? error : error.getCause();
			throw new IOException(cause == null ? "Connection closed." : cause.getMessage(), error);
		}
		connected = true;
	}

	private int ended(int read) {
		if (read == -1)
			lost(new EOFException("The server closed the connection."));
		return read;
	}

	public synchronized void disconnect() {
		releaseKeys();
		connected = false;
		if (client != null)
			client.stop();
	}

	public boolean isConnected() {
		return connected;
	}

	public void sendKey(int keysym, boolean down) {
		if (connected)
			client.updateKey(keysym, down);
	}

	public void sendKeyEvent(KeyEvent evt) {
		if (connected) {
			if (evt.getID() == KeyEvent.KEY_PRESSED)
				pressed.put(evt.getKeyCode(), evt);
			else
				pressed.remove(evt.getKeyCode());
			client.handleKeyEvent(evt);
		}
	}

	/** Sends the release of each key sent as pressed and not released since. */
	public void releaseKeys() {
		if (connected)
			for (KeyEvent e : pressed.values())
				client.handleKeyEvent(new KeyEvent(e.getComponent(), KeyEvent.KEY_RELEASED, e.getWhen(),
						e.getModifiersEx(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
		pressed.clear();
	}

	public void sendCtrlAltDel() {
		sendKey(KEYSYM_CONTROL_L, true);
		sendKey(KEYSYM_ALT_L, true);
		sendKey(KEYSYM_DELETE, true);
		sendKey(KEYSYM_DELETE, false);
		sendKey(KEYSYM_ALT_L, false);
		sendKey(KEYSYM_CONTROL_L, false);
	}

	public void sendPointerMove(int x, int y) {
		if (connected)
			client.moveMouse(x, y);
	}

	/** Buttons are numbered as in AWT: 1 left, 2 middle, 3 right. */
	public void sendPointerButton(int button, boolean down) {
		if (connected && button > 0 && button < 4)
			client.updateMouseButton(button, down);
	}

	public void sendScroll(boolean up) {
		if (connected) {
			if (up)
				client.scrollUp();
			else
				client.scrollDown();
		}
	}

	/**
	 * The server's disk for file transfer: the folder that the {@link #FILE_SYSTEM_FOLDER}
	 * setting names, or null when it is not given.
	 */
	public File getFileSystem() {
		String folder = System.getProperty(FILE_SYSTEM_FOLDER);
		return folder == null || folder.isEmpty() ? null : new File(folder);
	}
}
