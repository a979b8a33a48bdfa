/*
 * Lets the user pick a bandwidth profile for an RFB connection and stores only the profile's name
 * as an application property. getBandwidthProfile turns the stored name back into a
 * BandwidthProfile, and load uses it to fill the combo box and select the matching entry.
 */
package com.sshtools.unitty.schemes.rfb;

import com.sshtools.profile.ResourceProfile;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Chooses the bandwidth profile, the sheet of RFB settings the connection is made with.
 */
public class RFBAdvancedTab<T> extends RFBTab<T> {

	private static final long serialVersionUID = 1L;
	public static final String BANDWIDTH_PROFILE = "RFB.BandwidthProfile";

	private final JComboBox<BandwidthProfile> bandwidth = new JComboBox<BandwidthProfile>();

	public RFBAdvancedTab(String category) {
		super(category, "Advanced");
		add(new JLabel("Bandwidth"));
		add(bandwidth);
	}

	/**
	 * @return the bandwidth profile the profile names, or the default one
	 */
	public static BandwidthProfile getBandwidthProfile(ResourceProfile<?> profile) {
		// With no property stored, name is null, so no profile name equals it and the loop falls
		// through to the default.
		String name = profile.getApplicationProperty(BANDWIDTH_PROFILE, null);
		List<BandwidthProfile> profiles = BandwidthProfile.getProfiles();
		for (BandwidthProfile p : profiles)
			if (p.getName().equals(name))
				return p;
		return BandwidthProfile.getDefaultProfile();
	}

	@Override
	void load(ResourceProfile<T> profile) {
		// Cleared first, so loading a second time does not list the profiles twice.
		bandwidth.removeAllItems();
		BandwidthProfile selected = getBandwidthProfile(profile);
		for (BandwidthProfile p : BandwidthProfile.getProfiles()) {
			bandwidth.addItem(p);
			// Compared by name rather than by object, so the entry is selected even when the
			// selected profile is a different instance from the one in the list.
			if (p.getName().equals(selected.getName()))
				bandwidth.setSelectedItem(p);
		}
	}

	@Override
	public void applyTab() {
		getConnectionProfile().setApplicationProperty(BANDWIDTH_PROFILE,
				((BandwidthProfile) bandwidth.getSelectedItem()).getName());
	}
}
