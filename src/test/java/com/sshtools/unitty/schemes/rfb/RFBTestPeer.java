/*
 * A minimal RFB 3.8 server that tests can connect a real client to. The constructor starts a
 * daemon thread that accepts connections and serves each on its own thread. `serve` walks the
 * handshake in protocol order: version, security, the challenge and response, client init and
 * server init. It then reads client messages until an unknown type or a closed socket ends the
 * connection. The accepted sockets are kept so `dropClients` can cut them, while `close` only
 * stops new connections.
 */
package com.sshtools.unitty.schemes.rfb;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small RFB 3.8 server on loopback with VNC authentication and a 64x48 framebuffer. It records
 * the key events it receives, as "keysym(hex) down|up".
 */
class RFBTestPeer implements Closeable {

	static final int WIDTH = 64, HEIGHT = 48;

	/**
	 * Serving threads append to this while the test thread reads it, hence the copy-on-write list.
	 */
	final List<String> keys = new CopyOnWriteArrayList<>();
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	/**
	 * Port 0 lets the system pick a free port, which `getPort` reports; the backlog is 5 and only
	 * loopback can connect.
	 */
	private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
	private final String password;

	RFBTestPeer(String password) throws IOException {
		this.password = password;
		Thread t = new Thread(() -> {
			// Once `close` shuts the server, `accept` throws; the exception is swallowed and the
			// loop test then ends the thread.
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					clients.add(s);
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	int getPort() {
		return server.getLocalPort();
	}

	/** Ends every connection, as a server that goes away. */
	void dropClients() throws IOException {
		// Closing a socket makes the blocked read in its `serve` thread fail, which ends that
		// connection quietly.
		for (Socket s : clients)
			s.close();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket socket) {
		// The try-with-resources closes the socket on every exit, including a failed password
		// check and an unknown message type.
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
			in.readFully(new byte[12]);
			out.write(new byte[] { 1, 2 });
			in.readUnsignedByte();
			byte[] challenge = new byte[16];
			new SecureRandom().nextBytes(challenge);
			out.write(challenge);
			byte[] response = new byte[16];
			in.readFully(response);
			// On a mismatch the 3.8 security result is failure followed by a length-prefixed
			// reason, and the connection closes.
			if (!Arrays.equals(response, encrypt(challenge))) {
				byte[] reason = "password check failed".getBytes(StandardCharsets.US_ASCII);
				out.writeInt(1);
				out.writeInt(reason.length);
				out.write(reason);
				return;
			}
			out.writeInt(0);
			in.readUnsignedByte();
			out.writeShort(WIDTH);
			out.writeShort(HEIGHT);
			out.write(new byte[] { 32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0 });
			out.writeInt(4);
			out.write("peer".getBytes(StandardCharsets.US_ASCII));
			int bytesPerPixel = 4;
			while (true) {
				switch (in.readUnsignedByte()) {
				case 0:
					in.readFully(new byte[3]);
					byte[] format = new byte[16];
					in.readFully(format);
					// The first byte of the format is bits per pixel, so 32 gives 4 bytes and 16
					// gives 2; later full updates use this size.
					bytesPerPixel = format[0] / 8;
					break;
				case 2:
					in.readUnsignedByte();
					// The count is read before the buffer is sized, so 3 encodings skip 12 bytes.
					in.readFully(new byte[4 * in.readUnsignedShort()]);
					break;
				case 3:
					boolean incremental = in.readUnsignedByte() != 0;
					in.readFully(new byte[8]);
					// Only full requests are answered; an incremental request gets nothing,
					// because the picture never changes.
					if (!incremental) {
						out.write(new byte[] { 0, 0, 0, 1, 0, 0, 0, 0 });
						out.writeShort(WIDTH);
						out.writeShort(HEIGHT);
						out.writeInt(0);
						out.write(new byte[WIDTH * HEIGHT * bytesPerPixel]);
					}
					break;
				case 4:
					boolean down = in.readUnsignedByte() != 0;
					in.readUnsignedShort();
					// Only the keysym and the down flag are kept; keysym 0x61 pressed is recorded
					// as "61 down".
					keys.add(Integer.toHexString(in.readInt()) + (down ? " down" : " up"));
					break;
				case 5:
					in.readFully(new byte[5]);
					break;
				case 6:
					in.readFully(new byte[3]);
					in.readFully(new byte[in.readInt()]);
					break;
				default:
					// Any message type not handled above ends the connection, since its length is
					// unknown.
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	/* VNC authentication: DES of the challenge, keyed by the password with each byte's bits reversed */
	private byte[] encrypt(byte[] challenge) throws Exception {
		// The key is zero-padded, and only the first 8 password bytes are used.
		byte[] key = new byte[8];
		byte[] pw = password.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < Math.min(8, pw.length); i++)
			key[i] = (byte) (Integer.reverse(pw[i]) >>> 24);
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return des.doFinal(challenge);
	}
}
