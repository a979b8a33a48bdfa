package com.sshtools.unitty.api;

import java.lang.reflect.Constructor;

import javax.swing.Icon;

import com.sshtools.appframework.ui.SshToolsSchemeHandler;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.ui.swing.AppAction;

/**
 * A scheme handler that opens its profiles as sessions in the main window.
 */
public abstract class UniTTYSchemeHandler<T extends ProfileTransport<?>> extends SshToolsSchemeHandler<T> {

	private final boolean hasSchemeRoot;

	/**
	 * @param userScheme taken for the handlers' sake; nothing in this program reads it
	 * @param hasSchemeRoot whether paths of the scheme are shown under the host, as "/host/path"
	 */
	protected UniTTYSchemeHandler(String name, String description, int weight, String category, Icon icon,
			Icon mediumIcon, Icon largeIcon, boolean userScheme, boolean hasSchemeRoot) {
		super(name, description, weight, category, icon, mediumIcon, largeIcon);
		this.hasSchemeRoot = hasSchemeRoot;
	}

	/**
	 * A handler with no medium icon of its own uses the large one.
	 */
	protected UniTTYSchemeHandler(String name, String description, int weight, String category, Icon icon,
			Icon largeIcon, boolean userScheme, boolean hasSchemeRoot) {
		this(name, description, weight, category, icon, largeIcon, largeIcon, userScheme, hasSchemeRoot);
	}

	public abstract void init(UniTTYContext context);

	public abstract UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager, ResourceProfile<T> profile);

	public boolean isHasSchemeRoot() {
		return hasSchemeRoot;
	}

	/**
	 * Creates an action by the name of its class, so that the caller needs no link to it. The class
	 * must have a public constructor that takes the session.
	 */
	public AppAction createAction(String className, UniTTYSession<?> session) {
		try {
			for (Constructor<?> c : Class.forName(className, true, getClass().getClassLoader()).getConstructors()) {
				if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(session))
					return (AppAction) c.newInstance(session);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Failed to create action " + className + ".", e);
		}
		throw new IllegalArgumentException(className + " has no public constructor that takes " + session.getClass().getName() + ".");
	}
}
