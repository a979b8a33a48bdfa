package com.sshtools.unitty.schemes.shift;

import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.unitty.SafeAuthenticator;

import java.awt.Component;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.vfs2.UserAuthenticationData;
import org.apache.commons.vfs2.UserAuthenticator;

/**
 * Answers the file system's requests for user, domain and password. The user and domain come from
 * the profile's user information ("domain$user", each part URL-encoded), and so does a password on
 * the first try; after a failed try the password is asked for again. A user who cancels the prompt
 * ends the connection with {@link AuthenticationCancelledException}.
 */
public class UserAuthenticatorAdapter implements UserAuthenticator {

	private final ResourceProfile<? extends ProfileTransport<FileVirtualTerminal>> profile;
	private final Component parent;
	private boolean used;
	private int count;

	public UserAuthenticatorAdapter(ResourceProfile<? extends ProfileTransport<FileVirtualTerminal>> profile, Component parent) {
		this.profile = profile;
		this.parent = parent;
	}

	@Override
	public UserAuthenticationData requestAuthentication(UserAuthenticationData.Type[] types) {
		used = true;
		String user = profile.getUsername();
		String domain = null;
		String userinfo = profile.getURI().getUserinfo();
		String password = userinfo == null || userinfo.indexOf(':') == -1 ? null
				: userinfo.substring(userinfo.indexOf(':') + 1);
		if (user != null) {
			int idx = user.indexOf('$');
			if (idx != -1) {
				domain = URLDecoder.decode(user.substring(0, idx), StandardCharsets.UTF_8);
				user = user.substring(idx + 1);
			}
			user = URLDecoder.decode(user, StandardCharsets.UTF_8);
		}
		UserAuthenticationData data = new UserAuthenticationData();
		for (UserAuthenticationData.Type type : types) {
			if (UserAuthenticationData.USERNAME.equals(type) && user != null) {
				data.setData(type, user.toCharArray());
			} else if (UserAuthenticationData.DOMAIN.equals(type) && domain != null) {
				data.setData(type, domain.toCharArray());
			} else if (UserAuthenticationData.PASSWORD.equals(type)) {
				char[] pw = count == 0 && password != null
						? URLDecoder.decode(password.replace("+", "%2B"), StandardCharsets.UTF_8).toCharArray()
						: SafeAuthenticator.getInstance().getPassword(parent, profile.getURI().getScheme(), user, null);
				if (pw == null) {
					throw new AuthenticationCancelledException();
				}
				data.setData(type, pw);
			}
		}
		return data;
	}

	public boolean isUsed() {
		return used;
	}

	public void increaseCount() {
		count++;
		used = false;
	}

	public void reset() {
		count = 0;
		used = false;
	}
}
