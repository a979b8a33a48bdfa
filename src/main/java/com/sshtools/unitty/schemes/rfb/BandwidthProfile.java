/*
 * Builds the list of bandwidth profiles from a classpath index resource. In that index, each key
 * other than "default" names another resource holding that profile's properties, and its value is
 * the profile's display name. A built-in "Default" entry with empty properties always comes first.
 * getDefaultProfile picks the flagged entry from a freshly loaded list, and every call re-reads
 * the resources.
 */
package com.sshtools.unitty.schemes.rfb;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BandwidthProfile {

	private String name;
	private Properties properties;
	private boolean defaultProfile;

	public BandwidthProfile(String name, Properties properties, boolean defaultProfile) {
		this.name = name;
		this.properties = properties;
		this.defaultProfile = defaultProfile;
	}

	public boolean isDefault() {
		return defaultProfile;
	}

	public String toString() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public Properties getProperties() {
		return properties;
	}

	public static BandwidthProfile getDefaultProfile() {
		List<BandwidthProfile> profiles = getProfiles();
		for(BandwidthProfile p : profiles)
			if(p.isDefault())
				return p;
		// The built-in entry is always added, so the fallback is the first entry, the built-in
		// "Default".
		return profiles.size() > 0 ? profiles.get(0) : null;
	}

	public static List<BandwidthProfile> getProfiles() {
		Properties profiles = loadPropertySheet("/bandwidth-profiles.properties");
		List<BandwidthProfile> l = new ArrayList<BandwidthProfile>();
		String defaultName = profiles.getProperty("default", "Default");
		// When the index has no "default" key, the name falls back to "Default", so the built-in
		// entry is flagged.
		l.add(new BandwidthProfile("Default", new Properties(), defaultName.equals("Default")));
		for (Object key : profiles.keySet()) {
			if (!key.equals("default")) {
				String name = profiles.getProperty(key.toString());
				Properties sheet = loadPropertySheet(key.toString());
				// For example, with default=Low and /low.properties=Low, the Low entry is flagged
				// and the built-in one is not. Extra entries come in the Properties key order.
				l.add(new BandwidthProfile(name, sheet, name.equals(defaultName)));
			}
		}
		return l;
	}

	private static Properties loadPropertySheet(String name) {

		Properties sheet = new Properties();

		try {

			InputStream in = BandwidthProfile.class.getResourceAsStream(name);

			try {
				// A missing resource makes load or close throw, and the catch below then leaves
				// the sheet empty.
				sheet.load(in);
			} finally {
				in.close();
			}

		} catch (Exception e) {

		}

		return sheet;
	}

}
