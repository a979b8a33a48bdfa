/*
 * Base for plugins that authenticate a connection scheme through a browser-based OAuth flow. On
 * start it registers the subclass's scheme handler and installs a keyring prompter under that
 * handler's name, so a password prompt for the scheme opens a modal dialog with an embedded JavaFX
 * WebView. Subclasses start the flow with startAuth, give the page to load with authUrl and the
 * redirect prefix with getRedirectUri, and turn the redirect's query parameters into the secret
 * with finishAuth. The prompt result is that secret's characters, or null when the flow yields
 * nothing.
 */
package com.sshtools.unitty.plugins.shift;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.ui.swing.UIUtil;
import com.sshtools.unitty.AbstractPlugin;
import com.sshtools.unitty.KeyringAuthenticator;
import com.sshtools.unitty.SafeAuthenticator;
import com.sshtools.unitty.UniTTY;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import plugspud.PluginException;

public abstract class AbstractOAuthPlugin<AH> extends AbstractPlugin {
	
	public final static Log LOG = LogFactory.getLog(AbstractOAuthPlugin.class);

	private Semaphore lock = new Semaphore(1);

	@Override
	public void startPlugin(UniTTY context) throws PluginException {
		super.startPlugin(context);
		var sh = createSchemeHandler();
		ConnectionManager.getInstance().registerSchemeHandler(sh);
		// The prompter ignores the keyring and any supplied password characters; only the user
		// name and parent component feed the flow.
		SafeAuthenticator.getInstance().getPrompters().put(sh.getName(), new KeyringAuthenticator.Prompter() {

			@Override
			public char[] prompt(Component parent, KeyringAuthenticator keyringAuthenticator, String userName,
					char[] passwordChars) {
				return authorize(userName, parent);
			}
		});
	}

	protected abstract SchemeHandler<? extends ProfileTransport<?>> createSchemeHandler();

	/**
	 * An IOException from startAuth is logged and mapped to null, the same result as a dialog
	 * closed without success.
	 */
	protected char[] authorize(String userName, Component parent) {
		try {
			return showDialog(parent, getRedirectUri(), userName);
		} catch (IOException e) {
			LOG.error("Authentication failure.", e);
			return null;
		}
	}

	protected abstract String finishAuth(AH oauth, String userName, Map<String, String[]> urlParameters) throws Exception;

	protected abstract String authUrl(AH oauth);
	
	protected abstract AH startAuth(String userName) throws IOException;

	protected char[] showDialog(Component parent, String redirectUri, String userName) throws IOException {

		List<String> results = new ArrayList<>();
		// The dialog is toolkit-modal, so setVisible further down blocks this thread until the
		// location listener hides the dialog.
		JDialog d = new JDialog(SwingUtilities.getWindowAncestor(parent), Dialog.ModalityType.TOOLKIT_MODAL);
		d.setSize(640, 640);

		final JFXPanel jfxPanel = new JFXPanel();

		// startAuth runs before any UI is shown; if it throws, the dialog is never displayed and
		// the exception propagates to authorize.
		var auth = startAuth(userName);

		String authUrl = authUrl(auth);

		d.getContentPane().setLayout(new BorderLayout());
		d.getContentPane().add(jfxPanel, BorderLayout.CENTER);
		// Displayable here, so this thread initialises the scene classes before the WebView does.
		d.addNotify();

		// The WebView is built on the JavaFX application thread, while this thread goes on to
		// position and show the dialog.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				final WebView webView = new WebView();

				webView.getEngine()
						.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.66 Safari/537.36");

				webView.getEngine().locationProperty().addListener(new ChangeListener<String>() {
					@Override
					public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
						String url = webView.getEngine().locationProperty().getValue();

						// This is a plain prefix test on the full location, so any page whose URL
						// begins with the redirect URI ends the flow, whatever its query.
						if (url.startsWith(redirectUri)) {
							Map<String, String[]> map = new HashMap<>();
							try {
								URL location = new URL(url);
								if (location.getQuery() != null) {
									// Builds a multi-valued map: "code=a%20b&state=x&state=y"
									// gives code -> ["a b"] and state -> ["x","y"]; a pair with no
									// '=' maps its whole text to a null value. Only values are
									// UTF-8 decoded, keys are not.
									String[] pairs = location.getQuery().split("&");
									for (String p : pairs) {
										int idx = p.indexOf('=');
										String key = p;
										String value = null;
										if (idx != -1) {
											key = p.substring(0, idx);
											value = URLDecoder.decode(p.substring(idx + 1), "UTF-8");
										}
										String[] r = map.get(key);
										if (r == null) {
											r = new String[1];
										} else {
											String[] t = new String[r.length + 1];
											System.arraycopy(r, 0, t, 0, r.length);
											r = t;
										}
										r[r.length - 1] = value;
										map.put(key, r);
									}
									
									// finishAuth runs only when the redirect carries a query;
									// without one the dialog still closes, but results stays
									// empty.
									results.add(finishAuth(auth, userName, map));	
									webView.getEngine().loadContent("<html><h1>Authenticated.</h1></html>", "text/html");
								}
							} catch (Exception ex) {
								// Failures from parsing or from finishAuth are printed and fall
								// through to closing the dialog, which gives a null result.
								ex.printStackTrace();
							}
							// Hiding goes through the Swing event thread, and that unblocks the
							// modal setVisible call.
							SwingUtilities.invokeLater(() -> d.setVisible(false));
						}
					}
				});

				webView.getEngine().load(authUrl);

				jfxPanel.setScene(new Scene(webView));
			}
		});

		UIUtil.positionComponent(0, d, SwingUtilities.getWindowAncestor(d));
		d.setVisible(true);

		lock.release();
		// Only the first result is used; null means the flow failed or the user closed the dialog.
		return results.isEmpty() ? null : results.get(0).toCharArray();
	}

	protected abstract String getRedirectUri();

}
