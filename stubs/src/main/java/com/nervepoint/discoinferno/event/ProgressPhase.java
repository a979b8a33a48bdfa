/* Stand-in for the maker's host-discovery library: one stage of a scan and its number of steps. */
package com.nervepoint.discoinferno.event;

public class ProgressPhase {

	private final String name;
	private final int steps;

	public ProgressPhase(String name, int steps) {
		this.name = name;
		this.steps = steps;
	}

	public String getName() {
		return name;
	}

	public int getSteps() {
		return steps;
	}
}
