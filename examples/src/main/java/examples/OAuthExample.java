/*
 * Runs a browser sign-in against an HTTP service that it starts itself on loopback. main starts
 * that service and starts the plug-in with no application. It then asks for a profile's user name
 * and password through UserAuthenticatorAdapter and prints the password it gets. The service's
 * page posts back to /authorize, which redirects to the /callback redirect URI with a one-time
 * code and the request's state. finishAuth checks that state and trades the code at /token for the
 * text it returns. The code-to-token map is the only state the service's handlers share.
 */
package examples;

import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.profile.URI;
import com.sshtools.unitty.plugins.shift.AbstractOAuthPlugin;
import com.sshtools.unitty.schemes.shift.AuthenticationCancelledException;
import com.sshtools.unitty.schemes.shift.UserAuthenticatorAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.vfs2.UserAuthenticationData;

/**
 * A plug-in that signs its users in through a browser, against a stand-in sign-in server on
 * loopback. The password of the example's profile is asked for the way a file transfer asks for
 * it; the sign-in dialog opens, and "Sign in" there gives the token as the password.
 */
public class OAuthExample extends AbstractOAuthPlugin<String> {

	/**
	 * Scheme, host and port of the sign-in service; authUrl, getRedirectUri and finishAuth all
	 * build on it.
	 */
	private final String base;

	OAuthExample(String base) {
		this.base = base;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = signInServer();
		// Port 0 was asked for at bind time, so the port the system picked has to be read back
		// from the server's address.
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		new OAuthExample(base).startPlugin(null);

		ResourceProfile<?> profile = new ResourceProfile<>(new URI("example://alice@127.0.0.1/"));
		JFrame frame = new JFrame("OAuth example");
		frame.add(new JLabel("Signing in for " + profile.getURI()));
		frame.pack();
		frame.setVisible(true);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		UserAuthenticatorAdapter adapter = new UserAuthenticatorAdapter((ResourceProfile) profile, frame.getContentPane());
		try {
			// A closed sign-in reaches this point as AuthenticationCancelledException rather than
			// as empty data.
			UserAuthenticationData data = adapter.requestAuthentication(
					new UserAuthenticationData.Type[] { UserAuthenticationData.USERNAME, UserAuthenticationData.PASSWORD });
			char[] password = data.getData(UserAuthenticationData.PASSWORD);
			System.out.println("Password of " + profile.getURI() + ": " + new String(password));
		} catch (AuthenticationCancelledException e) {
			System.out.println("No password: the sign-in was closed.");
		}
		// Stopping with a delay of 0 drops any exchange still open, because the sign-in has
		// finished by now.
		server.stop(0);
		// The program ends by itself once its windows are gone and JavaFX has stopped.
		for (Window w : Window.getWindows())
			w.dispose();
		Platform.exit();
	}

	@Override
	protected SchemeHandler<? extends ProfileTransport<?>> createSchemeHandler() {
		// Registers the scheme name "example", which matches the profile URI built in main.
		return new SchemeHandler<ProfileTransport<Object>>("example", "OAuth example") {
			@Override
			public ProfileTransport<Object> createProfileTransport(ResourceProfile<ProfileTransport<Object>> profile)
					throws ProfileException {
				// Every attempt to open a session of this scheme fails here; the scheme is only
				// used for signing in.
				throw new ProfileException("The example scheme only signs in.");
			}

			@Override
			public SchemeOptions createSchemeOptions() {
				return null;
			}
		};
	}

	@Override
	protected String startAuth(String userName) {
		// A random UUID makes each request's state unique, so an answer to another request fails
		// the check in finishAuth.
		return UUID.randomUUID().toString();
	}

	@Override
	protected String authUrl(String state) {
		return base + "/authorize?state=" + state + "&redirect_uri=" + URLEncoder.encode(getRedirectUri(), StandardCharsets.UTF_8);
	}

	@Override
	protected String getRedirectUri() {
		return base + "/callback";
	}

	@Override
	protected String finishAuth(String state, String userName, Map<String, String[]> urlParameters) throws Exception {
		System.out.println("finishAuth for " + userName + " received " + urlParameters.entrySet().stream()
				.map(e -> e.getKey() + "=" + Arrays.toString(e.getValue())).collect(Collectors.joining(", ")));
		// The state given here must equal the first "state" value of the redirect; otherwise no
		// token is fetched.
		if (!state.equals(urlParameters.get("state")[0])) {
			throw new IOException("The sign-in answered another request.");
		}
		// setDoOutput makes this a POST with the body "code=...". The code is a UUID, so it needs
		// no encoding. A 400 answer from /token makes getInputStream throw an IOException.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/token").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("code=" + urlParameters.get("code")[0]).getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/*
	 * The stand-in sign-in service: a sign-in page, which redirects to the redirect URI with a code,
	 * and the exchange of that code for a token.
	 */
	static HttpServer signInServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Maps each issued code to its token; handlers read and write it from the server's
		// threads.
		Map<String, String> codes = new HashMap<>();
		server.createContext("/authorize", x -> {
			// GET requests carry their fields in the query, while the form's POST carries them in
			// the body; form decodes both the same way.
			Map<String, String> q = form("GET".equals(x.getRequestMethod()) ? x.getRequestURI().getRawQuery()
					: new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if ("GET".equals(x.getRequestMethod())) {
				reply(x, 200, "<html><body><h2>Sign in to the example service</h2><form method='post'>"
						+ "<input type='hidden' name='state' value='" + q.get("state") + "'>"
						+ "<input type='hidden' name='redirect_uri' value='" + q.get("redirect_uri") + "'>"
						+ "<p>Password <input type='password' name='password'></p>"
						+ "<button type='submit' autofocus>Sign in</button></form></body></html>");
			} else {
				// Each POST issues a new code. The redirect then carries that code and the
				// original state back to the redirect URI.
				String code = UUID.randomUUID().toString();
				codes.put(code, "token-" + UUID.randomUUID());
				x.getResponseHeaders().add("Location", q.get("redirect_uri") + "?code=" + code + "&state=" + q.get("state"));
				reply(x, 302, "");
			}
		});
		server.createContext("/callback", x -> reply(x, 200, "<html><body>Signed in.</body></html>"));
		server.createContext("/token", x -> {
			// remove makes every code usable once. An unknown or reused code finds null and gets a
			// 400 with no body.
			String token = codes.remove(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("code"));
			reply(x, token == null ? 400 : 200, token == null ? "" : token);
		});
		server.start();
		return server;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		// A null query gives an empty map. A pair with no '=' is skipped, and a repeated key keeps
		// its last value. For example, "a=1&b&a=x%20y" gives {a=x y}.
		for (String p : s == null ? new String[0] : s.split("&")) {
			int i = p.indexOf('=');
			if (i != -1) {
				m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static void reply(HttpExchange x, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		// With com.sun.net.httpserver a length of -1 means no body, while 0 would mean a body of
		// unknown length. This is why an empty body is sent as -1.
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
