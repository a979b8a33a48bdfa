package com.sshtools.unitty.api;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sshtools.profile.URI;

/**
 * Helpers for sessions.
 */
public final class UniTTYUtil {

	private UniTTYUtil() {
	}

	/**
	 * A session's title: "user@host:port" for a profile with a host, otherwise the last part of its
	 * path. A session whose transport has gone away is marked so.
	 */
	public static String getTitleForVirtualSession(UniTTYSession<?> session) {
		URI uri = session.getProfile() == null ? null : session.getProfile().getURI();
		String title;
		if (uri == null)
			title = "";
		else if (uri.getHost() != null) {
			String user = session.getProfile().getUsername();
			title = (user == null ? "" : URLDecoder.decode(user, StandardCharsets.UTF_8) + "@") + uri.getHost()
					+ (uri.getPort() == -1 ? "" : ":" + uri.getPort());
		} else {
			String path = uri.getPath() == null ? "" : uri.getPath();
			while (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			title = path.length() > 1 ? URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1).replace("+", "%2B"),
					StandardCharsets.UTF_8) : path;
		}
		if (session.getTransport() != null && !session.isConnected())
			title += " (disconnected)";
		return title;
	}
}
