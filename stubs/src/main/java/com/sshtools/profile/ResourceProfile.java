/*
 * Stand-in for the maker's profile library: a connection profile (URI, user, scheme options and
 * application properties). It is saved to and read from a connection file in the XML form of
 * java.util.Properties; the scheme options are kept as their class name and the values of
 * their simple bean properties.
 */
package com.sshtools.profile;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

public class ResourceProfile<T> {

	private static final String URI_KEY = "uri";
	private static final String OPTIONS_KEY = "schemeOptions";
	private static final String APP_PREFIX = "app.";

	private URI uri;
	private SchemeOptions schemeOptions;
	private final Properties applicationProperties = new Properties();

	public ResourceProfile() {
	}

	public ResourceProfile(URI uri) {
		this.uri = uri;
	}

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	/**
	 * @return the user part of the URI's user information, or null when it names none
	 */
	public String getUsername() {
		String ui = uri == null ? null : uri.getUserinfo();
		if (ui == null)
			return null;
		int idx = ui.indexOf(':');
		String user = idx == -1 ? ui : ui.substring(0, idx);
		return user.isEmpty() ? null : user;
	}

	public InetAddress getAddress() throws UnknownHostException {
		return InetAddress.getByName(uri.getHost());
	}

	public SchemeOptions getSchemeOptions() {
		return schemeOptions;
	}

	public void setSchemeOptions(SchemeOptions schemeOptions) {
		this.schemeOptions = schemeOptions;
	}

	public String getApplicationProperty(String key, String defaultValue) {
		return applicationProperties.getProperty(key, defaultValue);
	}

	public boolean getApplicationPropertyBoolean(String key, boolean defaultValue) {
		String v = applicationProperties.getProperty(key);
		return v == null ? defaultValue : Boolean.parseBoolean(v);
	}

	public void setApplicationProperty(String key, String value) {
		if (value == null)
			applicationProperties.remove(key);
		else
			applicationProperties.setProperty(key, value);
	}

	public void setApplicationProperty(String key, int value) {
		setApplicationProperty(key, String.valueOf(value));
	}

	public void save(File file) throws IOException {
		Properties p = new Properties();
		if (uri != null)
			p.setProperty(URI_KEY, uri.toString());
		for (String k : applicationProperties.stringPropertyNames())
			p.setProperty(APP_PREFIX + k, applicationProperties.getProperty(k));
		if (schemeOptions != null) {
			p.setProperty(OPTIONS_KEY, schemeOptions.getClass().getName());
			try {
				for (PropertyDescriptor pd : optionProperties(schemeOptions.getClass())) {
					Object v = pd.getReadMethod().invoke(schemeOptions);
					if (v != null)
						p.setProperty(OPTIONS_KEY + "." + pd.getName(), v.toString());
				}
			} catch (ReflectiveOperationException | IntrospectionException e) {
				throw new IOException("Failed to save scheme options.", e);
			}
		}
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			p.storeToXML(out, "Connection profile");
		}
	}

	public static <T> ResourceProfile<T> load(File file) throws IOException, ProfileException {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			p.loadFromXML(in);
		}
		String u = p.getProperty(URI_KEY);
		if (u == null)
			throw new ProfileException(file + " is not a connection file.");
		ResourceProfile<T> profile = new ResourceProfile<>();
		try {
			profile.setURI(new URI(u));
			String optionsClass = p.getProperty(OPTIONS_KEY);
			if (optionsClass != null) {
				SchemeOptions o = (SchemeOptions) Class.forName(optionsClass, true,
						ResourceProfile.class.getClassLoader()).getConstructor().newInstance();
				for (PropertyDescriptor pd : optionProperties(o.getClass())) {
					String v = p.getProperty(OPTIONS_KEY + "." + pd.getName());
					if (v != null)
						pd.getWriteMethod().invoke(o, fromString(pd.getPropertyType(), v));
				}
				profile.setSchemeOptions(o);
			}
		} catch (URI.MalformedURIException | ReflectiveOperationException | IntrospectionException e) {
			throw new ProfileException("Failed to read " + file, e);
		}
		for (String k : p.stringPropertyNames())
			if (k.startsWith(APP_PREFIX))
				profile.applicationProperties.setProperty(k.substring(APP_PREFIX.length()), p.getProperty(k));
		return profile;
	}

	private static PropertyDescriptor[] optionProperties(Class<?> clazz) throws IntrospectionException {
		return Arrays.stream(Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors())
				.filter(pd -> pd.getReadMethod() != null && pd.getWriteMethod() != null
						&& (pd.getPropertyType().isPrimitive() || pd.getPropertyType() == String.class
								|| pd.getPropertyType().isEnum()))
				.toArray(PropertyDescriptor[]::new);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromString(Class<?> type, String v) {
		if (type == String.class)
			return v;
		if (type.isEnum())
			return Enum.valueOf((Class<Enum>) type, v);
		if (type == boolean.class)
			return Boolean.parseBoolean(v);
		if (type == char.class)
			return v.charAt(0);
		if (type == int.class)
			return Integer.valueOf(v);
		if (type == long.class)
			return Long.valueOf(v);
		if (type == short.class)
			return Short.valueOf(v);
		if (type == byte.class)
			return Byte.valueOf(v);
		if (type == float.class)
			return Float.valueOf(v);
		return Double.valueOf(v);
	}
}
