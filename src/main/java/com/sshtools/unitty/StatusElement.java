package com.sshtools.unitty;

/**
 * A cell of the status bar. Implementations are components; the bar shares its spare width
 * between them by weight.
 */
public interface StatusElement {

	void cleanUp();

	double getWeight();

	default void init(StatusBar statusBar) {
	}
}
