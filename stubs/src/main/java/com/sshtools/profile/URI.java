/*
 * Stand-in for the maker's profile library: a mutable connection URI
 * (scheme://userinfo@host:port/path?query#fragment). Parsing is handed on to java.net.URI; the
 * path, query and fragment are kept in their encoded form.
 */
package com.sshtools.profile;

import java.net.URISyntaxException;

public class URI {

	private String scheme;
	private String userinfo;
	private String host;
	private int port = -1;
	private String path;
	private String query;
	private String fragment;

	public URI(String uri) throws MalformedURIException {
		try {
			java.net.URI u = new java.net.URI(uri);
			scheme = u.getScheme();
			userinfo = u.getRawUserInfo();
			host = u.getHost();
			port = u.getPort();
			path = u.isOpaque() ? u.getRawSchemeSpecificPart() : u.getRawPath();
			query = u.getRawQuery();
			fragment = u.getRawFragment();
			if (host == null && u.getRawAuthority() != null)
				throw new MalformedURIException("Invalid authority in " + uri);
		} catch (URISyntaxException e) {
			throw new MalformedURIException(e.getMessage());
		}
	}

	public URI(URI other) {
		scheme = other.scheme;
		userinfo = other.userinfo;
		host = other.host;
		port = other.port;
		path = other.path;
		query = other.query;
		fragment = other.fragment;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public String getHost() {
		return host;
	}

	/**
	 * @return the port, or -1 when the URI names none
	 */
	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) throws MalformedURIException {
		if (path != null && !path.isEmpty() && !path.startsWith("/") && host != null)
			throw new MalformedURIException("A path after a host must start with '/': " + path);
		this.path = path;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (scheme != null)
			b.append(scheme).append(':');
		if (host != null || (scheme != null && path != null && path.startsWith("/"))) {
			b.append("//");
			if (userinfo != null)
				b.append(userinfo).append('@');
			if (host != null)
				b.append(host.indexOf(':') != -1 && !host.startsWith("[") ? "[" + host + "]" : host);
			if (port != -1)
				b.append(':').append(port);
		}
		if (path != null)
			b.append(path);
		if (query != null)
			b.append('?').append(query);
		if (fragment != null)
			b.append('#').append(fragment);
		return b.toString();
	}

	public static class MalformedURIException extends Exception {

		private static final long serialVersionUID = 1L;

		public MalformedURIException(String message) {
			super(message);
		}
	}
}
