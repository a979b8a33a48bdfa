/* Stand-in for the maker's SSH API: one SSH connection that carries many channels. Hands on to JSch. */
package net.sf.sshapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import net.sf.sshapi.auth.SshPasswordAuthenticator;
import net.sf.sshapi.hostkeys.SshHostKey;
import net.sf.sshapi.hostkeys.SshHostKeyValidator;

public class SshClient {
	private final List<Channel> channels = new CopyOnWriteArrayList<>();
	private Session session;

	/**
	 * Connects, checks the host key with the validator and authenticates by password, asking
	 * again after each refusal until the server stops offering it or the user gives up.
	 */
	public void connect(String username, String host, int port, SshHostKeyValidator validator,
			SshPasswordAuthenticator authenticator) throws SshException {
		JSch jsch = new JSch();
		jsch.setHostKeyRepository(new Repository(jsch, validator));
		Prompter prompter = new Prompter(authenticator);
		try {
			session = jsch.getSession(username, host, port);
			session.setConfig("StrictHostKeyChecking", "yes");
			session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
			session.setUserInfo(prompter);
			session.connect();
		} catch (JSchException e) {
			session = null;
			String msg = String.valueOf(e.getMessage());
			throw new SshException(prompter.cancelled ? "Authentication cancelled."
					: msg.startsWith("Auth fail") ? "Authentication failed." : msg, e);
		}
	}

	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	public void disconnect() {
		if (session != null)
			session.disconnect();
	}

	public SshShell createShell(String termType, int cols, int rows, int pixelWidth, int pixelHeight,
			byte[] terminalModes) throws SshException {
		ChannelShell shell = (ChannelShell) openChannel("shell");
		if (termType == null)
			shell.setPty(false);
		else {
			shell.setPtyType(termType, cols, rows, pixelWidth, pixelHeight);
			if (terminalModes != null)
				shell.setTerminalMode(terminalModes);
		}
		try {
			return add(new Shell(shell));
		} catch (IOException e) {
			throw new SshException(e.getMessage(), e);
		}
	}

	public SshCommand createCommand(String command) throws SshException {
		ChannelExec exec = (ChannelExec) openChannel("exec");
		exec.setCommand(command);
		try {
			return add(new Command(exec));
		} catch (IOException e) {
			throw new SshException(e.getMessage(), e);
		}
	}

	private <C extends Channel> C add(C channel) {
		channels.add(channel);
		return channel;
	}

	/** @return the channels made on this connection that are still open */
	public int getChannelCount() {
		channels.removeIf(c -> c.channel.isClosed());
		return channels.size();
	}

	private com.jcraft.jsch.Channel openChannel(String type) throws SshException {
		if (!isConnected())
			throw new SshException("Not connected.");
		try {
			return session.openChannel(type);
		} catch (JSchException e) {
			throw new SshException(e.getMessage(), e);
		}
	}

	/* JSch wants the streams taken before the channel is connected, so they are taken here. */
	private static class Channel implements SshStreamChannel {
		final com.jcraft.jsch.Channel channel;
		private final InputStream in;
		private final OutputStream out;

		Channel(com.jcraft.jsch.Channel channel) throws IOException {
			this(channel, channel.getInputStream());
		}

		Channel(com.jcraft.jsch.Channel channel, InputStream in) throws IOException {
			this.channel = channel;
			this.in = in;
			out = channel.getOutputStream();
		}

		@Override
		public void open() throws SshException {
			try {
				channel.connect();
			} catch (JSchException e) {
				throw new SshException(e.getMessage(), e);
			}
		}

		@Override
		public InputStream getInputStream() {
			return in;
		}

		@Override
		public OutputStream getOutputStream() {
			return out;
		}

		@Override
		public void close() {
			channel.disconnect();
		}
	}

	private static class Shell extends Channel implements SshShell {
		private final InputStream ext;

		Shell(com.jcraft.jsch.Channel channel) throws IOException {
			super(channel);
			ext = channel.getExtInputStream();
		}

		@Override
		public InputStream getExtendedInputStream() {
			return ext;
		}
	}

	/* A command has no extended stream of its own: its stderr comes in with its stdout. */
	private static class Command extends Channel implements SshCommand {
		Command(com.jcraft.jsch.Channel channel) throws IOException {
			this(channel, new PipedInputStream(32 * 1024));
		}

		private Command(com.jcraft.jsch.Channel channel, PipedInputStream in) throws IOException {
			super(channel, in);
			PipedOutputStream both = new PipedOutputStream(in);
			channel.setOutputStream(both);
			channel.setExtOutputStream(both, true);
		}
	}

	private class Repository implements HostKeyRepository {
		private final JSch jsch;
		private final SshHostKeyValidator validator;

		Repository(JSch jsch, SshHostKeyValidator validator) {
			this.jsch = jsch;
			this.validator = validator;
		}

		@Override
		public int check(String host, byte[] key) {
			try {
				HostKey hk = new HostKey(host, key);
				int status = validator.verifyHost(new SshHostKey() {
					@Override
					public String getHost() {
						return host;
					}

					@Override
					public String getType() {
						return hk.getType();
					}

					@Override
					public String getFingerprint() {
						return hk.getFingerPrint(jsch);
					}
				});
				return status == SshHostKeyValidator.STATUS_HOST_KEY_VALID ? OK
						: status == SshHostKeyValidator.STATUS_HOST_CHANGED ? CHANGED : NOT_INCLUDED;
			} catch (JSchException | SshException e) {
				return NOT_INCLUDED;
			}
		}

		@Override
		public void add(HostKey hostkey, UserInfo ui) {
		}

		@Override
		public void remove(String host, String type) {
		}

		@Override
		public void remove(String host, String type, byte[] key) {
		}

		@Override
		public String getKnownHostsRepositoryID() {
			return "validator";
		}

		@Override
		public HostKey[] getHostKey() {
			return new HostKey[0];
		}

		@Override
		public HostKey[] getHostKey(String host, String type) {
			return new HostKey[0];
		}
	}

	private class Prompter implements UserInfo, UIKeyboardInteractive {
		private final SshPasswordAuthenticator authenticator;
		private String password;
		private boolean cancelled;

		Prompter(SshPasswordAuthenticator authenticator) {
			this.authenticator = authenticator;
		}

		@Override
		public String getPassword() {
			return password;
		}

		@Override
		public boolean promptPassword(String message) {
			char[] pw = authenticator.promptForPassword(SshClient.this, message);
			cancelled = pw == null;
			password = cancelled ? null : new String(pw);
			return !cancelled;
		}

		@Override
		public String[] promptKeyboardInteractive(String destination, String name, String instruction,
				String[] prompt, boolean[] echo) {
			if (prompt.length != 1 || echo[0] || !promptPassword(prompt[0]))
				return null;
			return new String[] { password };
		}

		@Override
		public String getPassphrase() {
			return null;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return false;
		}

		@Override
		public boolean promptYesNo(String message) {
			return false;
		}

		@Override
		public void showMessage(String message) {
		}
	}
}
