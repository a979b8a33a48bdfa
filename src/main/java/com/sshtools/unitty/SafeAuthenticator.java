package com.sshtools.unitty;

/**
 * The application's one authenticator. Plug-ins register their prompters in it by scheme name.
 */
public class SafeAuthenticator extends KeyringAuthenticator {

	private static final SafeAuthenticator INSTANCE = new SafeAuthenticator();

	public static SafeAuthenticator getInstance() {
		return INSTANCE;
	}
}
