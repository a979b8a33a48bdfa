/* Stand-in for the maker's host-discovery library: told of each step a scan takes. */
package com.nervepoint.discoinferno.event;

public interface ProgressCallback {

	void progress(ProgressPhase phase, int step, String message);
}
