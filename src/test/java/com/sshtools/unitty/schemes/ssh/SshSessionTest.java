/*
 * Runs a loopback Apache SSHD server that accepts only the password "secret" and counts each
 * attempt, and registers a prompter for "ssh" that answers "wrong" first and "secret" after, so a
 * fresh connect needs a second try. Shell and exec requests are served by Peer. Each test builds
 * its session through open: the handler makes the session, the transport is initialised on it and
 * connects the profile, then the session connects to the transport. The prompts list and tries
 * counter are static and shared, so a test that counts them clears them first.
 */
package com.sshtools.unitty.schemes.ssh;

import static com.sshtools.unitty.schemes.terminal.TerminalSchemesTest.type;
import static com.sshtools.unitty.schemes.terminal.TerminalSchemesTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.SafeAuthenticator;
import com.sshtools.unitty.plugins.sshcore.SSHSchemeOptions;
import com.sshtools.unitty.schemes.terminal.TerminalVirtualTerminal;

import net.sf.sshapi.hostkeys.SshHostKeyValidator;

/**
 * Opens ssh profiles through the ssh scheme handler, its transport and the terminal session, in
 * the order the panel does, against an in-process SSH server.
 */
class SshSessionTest {
	/**
	 * Reports every host key as valid, so the key check passes without asking anyone.
	 */
	private static final SshHostKeyValidator TRUSTING = key -> SshHostKeyValidator.STATUS_HOST_KEY_VALID;
	private static SshServer sshd;
	/**
	 * Incremented by the server's authenticator on its own threads, hence atomic.
	 */
	private static final AtomicInteger tries = new AtomicInteger();
	private static final List<String> prompts = new CopyOnWriteArrayList<>();
	private final SshSchemeHandler handler = new SshSchemeHandler();

	@BeforeAll
	static void start() throws Exception {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; getPort then returns the bound one, which
		// profile() puts in the URI.
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> {
			tries.incrementAndGet();
			return password.equals("secret");
		});
		// Shell requests get a Peer with no command (echo mode); exec requests pass their command
		// line.
		sshd.setShellFactory(channel -> new Peer(null));
		sshd.setCommandFactory((channel, command) -> new Peer(command));
		sshd.start();
		// The answer is chosen by the prompts size after adding: first call gives size 1 and
		// "wrong", the second gives size 2 and "secret".
		SafeAuthenticator.getInstance().getPrompters().put("ssh", (parent, auth, user, stored) -> {
			prompts.add(user);
			return (prompts.size() == 1 ? "wrong" : "secret").toCharArray();
		});
	}

	@AfterAll
	static void stop() throws Exception {
		// Removed so the scripted prompter does not answer for other tests in the same JVM.
		SafeAuthenticator.getInstance().getPrompters().remove("ssh");
		sshd.stop(true);
	}

	private TerminalVirtualTerminal open(ResourceProfile<SshTerminalProtocolTransport> profile, SshHostKeyValidator validator)
			throws Exception {
		// The session is made first, so the transport can be initialised on it before it connects.
		TerminalVirtualTerminal session = (TerminalVirtualTerminal) handler.createVirtualSession(null, profile);
		SshTerminalProtocolTransport transport = new SshTerminalProtocolTransport(validator);
		transport.init(session);
		assertTrue(transport.connect(profile, null));
		session.connect(transport);
		return session;
	}

	private ResourceProfile<SshTerminalProtocolTransport> profile() throws Exception {
		return new ResourceProfile<>(new URI("ssh://tester@127.0.0.1:" + sshd.getPort()));
	}

	@Test
	void shellAsksAgainAfterARefusedPasswordAndReportsTheEmulation() throws Exception {
		prompts.clear();
		tries.set(0);
		ResourceProfile<SshTerminalProtocolTransport> profile = profile();
		TerminalVirtualTerminal session = open(profile, TRUSTING);
		// Two prompts and two server tries: the first password is refused and the user is asked
		// again.
		assertEquals(List.of("tester@127.0.0.1:" + sshd.getPort(), "tester@127.0.0.1:" + sshd.getPort()), prompts);
		assertEquals(2, tries.get());
		waitFor(() -> session.getEmulation().getLine(0).startsWith("vt100 80x24"));
		type(session, "x");
		waitFor(() -> session.getEmulation().getLine(1).startsWith("x"));

		// Duplicate: a second shell on the same connection, which outlives the first
		TerminalVirtualTerminal copy = (TerminalVirtualTerminal) handler.createVirtualSession(null, profile);
		assertTrue(session.getTransport().isCloneTransportSupported());
		session.getTransport().cloneTransport(copy);
		waitFor(() -> copy.isConnected() && copy.getEmulation().getLine(0).startsWith("vt100 80x24"));
		// One active server session: the copy opens a new shell channel on the same connection
		// instead of a new connection.
		assertEquals(1, sshd.getActiveSessions().size());
		session.disconnect(true, null);
		type(copy, "y");
		// The copy still echoes after the first session disconnects, so it outlives its source.
		waitFor(() -> copy.getEmulation().getLine(1).startsWith("y"));
		copy.disconnect(true, null);
		// The connection ends only once both shells are closed.
		waitFor(() -> sshd.getActiveSessions().isEmpty());
	}

	@Test
	void commandsRunAndEndTheSession() throws Exception {
		prompts.clear();
		ResourceProfile<SshTerminalProtocolTransport> profile = profile();
		SSHSchemeOptions options = new SSHSchemeOptions();
		options.setOnceAuthenticatedCommand(2);
		// The assertions below expect these options to make the session run "uptime" as an exec
		// command, which Peer answers on stdout then stderr.
		options.setCommandsToExecute("uptime");
		profile.setSchemeOptions(options);
		TerminalVirtualTerminal session = open(profile, TRUSTING);
		// Peer calls its exit callback after writing, so the session disconnects on its own.
		waitFor(() -> !session.isConnected());
		assertEquals("ran uptime", session.getEmulation().getLine(0).trim());
		assertEquals("stderr of uptime", session.getEmulation().getLine(1).trim());
	}

	@Test
	void anUnknownHostKeyIsPutToTheUserBeforeConnecting() throws Exception {
		prompts.clear();
		List<String> asked = new CopyOnWriteArrayList<>();
		// An unknown key makes open throw ProfileException before authentication starts.
		assertThrows(ProfileException.class, () -> open(profile(), key -> {
			asked.add(key.getHost() + " " + key.getFingerprint());
			return SshHostKeyValidator.STATUS_HOST_KEY_UNKNOWN;
		}));
		assertEquals(1, asked.size());
		assertTrue(asked.get(0).startsWith("[127.0.0.1]:" + sshd.getPort() + " SHA256:"), asked.get(0));
		// No password prompt happened, as the connect stopped at the host key.
		assertTrue(prompts.isEmpty());
	}

	/** Reports the pseudo terminal and echoes the shell's input, or runs a command. */
	static class Peer implements Command {
		private final String command;
		private InputStream in;
		private OutputStream out;
		private OutputStream err;
		private ExitCallback exit;

		Peer(String command) {
			this.command = command;
		}

		@Override
		public void start(ChannelSession channel, Environment env) {
			new Thread(() -> {
				try {
					if (command != null) {
						out.write(("ran " + command + "\n").getBytes(StandardCharsets.UTF_8));
						out.flush();
						err.write(("stderr of " + command + "\n").getBytes(StandardCharsets.UTF_8));
						err.flush();
					} else {
						// Reports the TERM, COLUMNS and LINES the client requested, as "vt100
						// 80x24" in the shell test.
						out.write((env.getEnv().get(Environment.ENV_TERM) + " " + env.getEnv().get(Environment.ENV_COLUMNS)
								+ "x" + env.getEnv().get(Environment.ENV_LINES) + "\r\n").getBytes(StandardCharsets.UTF_8));
						out.flush();
						// Echoes byte by byte, flushing each, until the input ends with -1.
						for (int b; (b = in.read()) != -1; out.flush())
							out.write(b);
					}
					out.flush();
				} catch (Exception e) {
					// the channel is closed
				}
				// Reached after normal end or a closed channel alike, so the server always learns
				// the command ended.
				exit.onExit(0);
			}).start();
		}

		@Override
		public void destroy(ChannelSession channel) {
		}

		@Override
		public void setInputStream(InputStream in) {
			this.in = in;
		}

		@Override
		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		@Override
		public void setErrorStream(OutputStream err) {
			this.err = err;
		}

		@Override
		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}
	}
}
