/*
 * Tests an OAuth plugin through the authenticator, using a local HTTP server as the sign-in site.
 * The test plugin passes the user name through as the auth state, points the sign-in at
 * /authorize, records the callback parameters and returns "token-" plus the code. A normal request
 * is redirected to the callback, so the password becomes that token. A request whose query
 * contains "stay" gets a page and never redirects, so only closing the dialog ends it, with a null
 * password.
 */
package com.sshtools.unitty.plugins.shift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.unitty.SafeAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * Needs a display (DISPLAY): the sign-in runs in a JavaFX WebView.
 */
class AbstractOAuthPluginTest {

	@Test
	void passwordOfTheSchemeComesFromTheSignIn() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/authorize", x -> {
			x.getResponseHeaders().add("Content-Type", "text/html");
			// A user name of "stay" ends up in the query through authUrl and makes the page stay
			// put instead of redirecting.
			if (x.getRequestURI().getQuery().contains("stay")) {
				x.sendResponseHeaders(200, 0);
				x.getResponseBody().write("<html>Sign in</html>".getBytes());
			} else {
				// The callback carries a percent-encoded space in code, a repeated scope and a
				// flag without a value, to test how parameters are parsed.
				x.getResponseHeaders().add("Location", base + "/callback?code=c%201&scope=a&scope=b&flag");
				// A length of -1 sends the redirect with no body.
				x.sendResponseHeaders(302, -1);
			}
			x.close();
		});
		server.start();
		Map<String, String[]> received = new HashMap<>();
		AbstractOAuthPlugin<String> plugin = new AbstractOAuthPlugin<>() {
			@Override
			protected SchemeHandler<? extends ProfileTransport<?>> createSchemeHandler() {
				return new SchemeHandler<ProfileTransport<Object>>("oauthtest", "OAuth test") {
					@Override
					public ProfileTransport<Object> createProfileTransport(ResourceProfile<ProfileTransport<Object>> profile) {
						return null;
					}

					@Override
					public SchemeOptions createSchemeOptions() {
						return null;
					}
				};
			}

			@Override
			protected String startAuth(String userName) {
				// The user name serves directly as the auth state that authUrl and finishAuth
				// receive.
				return userName;
			}

			@Override
			protected String authUrl(String oauth) {
				return base + "/authorize?user=" + oauth;
			}

			@Override
			protected String finishAuth(String oauth, String userName, Map<String, String[]> urlParameters) {
				received.putAll(urlParameters);
				// For the callback above the code decodes to "c 1", so the password is "token-c
				// 1".
				return "token-" + urlParameters.get("code")[0];
			}

			@Override
			protected String getRedirectUri() {
				// The redirect URI matches the start of the Location header, which tells the
				// sign-in where the callback is.
				return base + "/callback";
			}
		};
		plugin.startPlugin(null);
		JFrame frame = new JFrame();
		try {
			char[] password = SafeAuthenticator.getInstance().getPassword(frame.getContentPane(), "oauthtest", "alice", null);
			assertEquals("token-c 1", new String(password));
			assertArrayEquals(new String[] { "a", "b" }, received.get("scope"));
			// A parameter with no '=' arrives as a one-element array holding null.
			assertArrayEquals(new String[] { null }, received.get("flag"));

			// After 3 seconds this thread hides any visible dialog, which ends the sign-in that
			// never redirects.
			new Thread(() -> {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isVisible()) {
						w.setVisible(false);
					}
				}
			}).start();
			// Hiding the dialog without a callback counts as a cancel, so no password comes back.
			assertNull(SafeAuthenticator.getInstance().getPassword(frame.getContentPane(), "oauthtest", "stay", null));
		} finally {
			frame.dispose();
			server.stop(0);
		}
	}
}
