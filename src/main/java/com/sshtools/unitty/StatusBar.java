package com.sshtools.unitty;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * The row of status elements at the foot of the window, each sized by its weight.
 */
public class StatusBar extends JPanel {
	private static final long serialVersionUID = 1L;

	public StatusBar() {
		super(new GridBagLayout());
	}

	/**
	 * Replaces the elements shown. Elements given before are removed but not cleaned up, as they
	 * belong to their session.
	 */
	public void setElements(Collection<? extends StatusElement> elements) {
		removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		if (elements != null) {
			for (StatusElement e : elements) {
				e.init(this);
				c.weightx = e.getWeight();
				add((Component) e, c);
			}
		}
		revalidate();
		repaint();
	}
}
