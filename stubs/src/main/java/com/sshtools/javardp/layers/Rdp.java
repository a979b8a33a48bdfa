/* Stand-in for the maker's RDP client library: a probe, not a client. connect runs only the first
 * exchange of the RDP connection sequence (a TPKT-framed X.224 Connection Request and the server's
 * Connection Confirm); there is no logon and no display, so the context, state and channels a full
 * session would drive are not used. */
package com.sshtools.javardp.layers;

import com.sshtools.javardp.IContext;
import com.sshtools.javardp.State;
import com.sshtools.javardp.io.DefaultIO;
import com.sshtools.javardp.rdp5.VChannels;

import java.io.DataInputStream;
import java.io.IOException;

public class Rdp {

	/** TPKT header, X.224 CR (class 0) and RDP_NEG_REQ asking for TLS or CredSSP. */
	private static final byte[] CONNECTION_REQUEST = { 3, 0, 0, 19, 14, (byte) 0xe0, 0, 0, 0, 0, 0, 1, 0, 8, 0, 3, 0,
			0, 0 };

	private DefaultIO io;

	public Rdp(IContext context, State state, VChannels channels) {
	}

	/**
	 * Sends the Connection Request and reads the reply; anything but a Connection Confirm closes
	 * the link and throws. The user, command and directory belong to the logon that follows in a
	 * full client.
	 */
	public void connect(DefaultIO io, String username, String command, String directory) throws IOException {
		this.io = io;
		try {
			io.getOutputStream().write(CONNECTION_REQUEST);
			io.getOutputStream().flush();
			DataInputStream in = new DataInputStream(io.getInputStream());
			int version = in.readUnsignedByte();
			in.readUnsignedByte();
			int length = in.readUnsignedShort();
			if (version != 3 || length < 11)
				throw new IOException("Not a TPKT reply.");
			byte[] tpdu = new byte[length - 4];
			in.readFully(tpdu);
			if ((tpdu[1] & 0xf0) != 0xd0)
				throw new IOException("No X.224 Connection Confirm.");
		} catch (IOException e) {
			disconnect();
			throw e;
		}
	}

	public void disconnect() throws IOException {
		io.close();
	}
}
