/*
 * Defines the "smb" connection scheme: its name, icons and group for the connection dialog, the
 * tab that edits a profile, and the objects each profile yields. The tab adds a domain field ahead
 * of the user field. It packs both into the URI user info as encoded domain, a '$', then encoded
 * user, and loading a profile reverses that split. Each profile gets a new
 * SMBFileTransferTransport and a FileVirtualTerminal as its session.
 */
package com.sshtools.unitty.schemes.smb;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.ui.DefaultURIConnectionHostTab;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.profile.URI;
import com.sshtools.ui.swing.XTextField;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.schemes.shift.FileVirtualTerminal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.kordamp.ikonli.boxicons.BoxiconsLogos;

public class SMBSchemeHandler extends UniTTYSchemeHandler<SMBFileTransferTransport> {

	private final static String SCHEME_NAME = "smb";

	public SMBSchemeHandler() {
		super(SCHEME_NAME, "Windows", 10, "File Transfer", IconStore.getInstance()
				.icon(BoxiconsLogos.WINDOWS, 16), IconStore.getInstance()
				.icon(BoxiconsLogos.WINDOWS, 32), IconStore.getInstance().icon(BoxiconsLogos.WINDOWS, 48), true, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SshToolsConnectionTab<SMBFileTransferTransport>> createTabs() {
		// Only one tab is offered, an anonymous subclass of the URI host tab that adds the domain
		// handling.
		return Arrays.asList((SshToolsConnectionTab<SMBFileTransferTransport>[]) new SshToolsConnectionTab[] { new DefaultURIConnectionHostTab<SMBFileTransferTransport>(
				SCHEME_NAME, 1, 2, 0, 2, 2) {

			protected JTextField domainField;

			@Override
			protected void addUserField(int showUser) {
				// The domain label and field are added before the user field, so they appear
				// first, and the domain field takes focus.
				domainField = new XTextField();
				add(new JLabel(getDomainText()));
				add(domainField);
				focusOn(domainField);
				super.addUserField(showUser);
			}

			public String getDomainText() {
				return "Domain";
			}

			protected void processUserUriPortion(URI uri) throws URI.MalformedURIException {
				// Nothing is written when the user field is empty, so a domain on its own leaves
				// the URI user info unchanged.
				if (!getUserValue().equals(""))
					try {
						// Domain "CORP" and user "bob" give user info "CORP$bob", and an empty
						// domain gives just "bob". Each part is URL-encoded, so a '$' typed into
						// the domain becomes %24 and cannot move the split point when the profile
						// is read back.
						uri.setUserinfo((domainField.getText().length() > 0 ? URLEncoder.encode(domainField.getText(), "UTF-8") + "$" : "")
								+ URLEncoder.encode(getUserValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {

					}
			}

			protected void setBasicFieldsFromProfile(ResourceProfile<SMBFileTransferTransport> profile) {
				super.setBasicFieldsFromProfile(profile);
				// A missing profile or username counts as empty, which clears both the user and
				// domain fields.
				String username = profile == null || profile.getUsername() == null ? "" : profile.getUsername();
				// Splits at the first '$', so "CORP$bob" fills domain "CORP" and user "bob", each
				// decoded as written. A name without '$' is all user, and the domain field is cleared.
				int idx = username.indexOf('$');
				if (idx == -1) {
					userField.setText(URLDecoder.decode(username, StandardCharsets.UTF_8));
					domainField.setText("");
				} else {
					userField.setText(URLDecoder.decode(username.substring(idx + 1), StandardCharsets.UTF_8));
					domainField.setText(URLDecoder.decode(username.substring(0, idx), StandardCharsets.UTF_8));
				}
			}
		} });
	}

	@Override
	public SMBFileTransferTransport createProfileTransport(ResourceProfile<SMBFileTransferTransport> profile)
			throws ProfileException, IOException, AuthenticationException {
		// Returns a new transport on each call; the profile argument is not used here.
		return new SMBFileTransferTransport();
	}

	@Override
	public void init(UniTTYContext application) {
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		return null;
	}

	@Override
	public UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager, ResourceProfile<SMBFileTransferTransport> profile) {
		return new FileVirtualTerminal(profile);
	}

	protected String getUserText() {
		return "User";
	}
}
