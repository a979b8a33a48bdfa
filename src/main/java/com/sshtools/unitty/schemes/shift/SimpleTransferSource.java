/*
 * Mutable transfer source made of a text and small, medium and large icons, all passed to the
 * constructor. Setters change any of them afterwards. getDescription and getText both return the
 * same text field.
 */
package com.sshtools.unitty.schemes.shift;

import javax.swing.Icon;

public class SimpleTransferSource implements TransferSource {

	private Icon icon;
	private String text;
	private Icon mediumIcon;
	private Icon largeIcon;
	
	public SimpleTransferSource(String text, Icon icon, Icon mediumIcon, Icon largeIcon) {
		super();
		this.text = text;
		this.icon = icon;
		this.mediumIcon = mediumIcon;
		this.largeIcon = largeIcon;
	}

	@Override
	public String getDescription() {
		return text;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Icon getMediumIcon() {
		return mediumIcon;
	}

	public void setMediumIcon(Icon mediumIcon) {
		this.mediumIcon = mediumIcon;
	}

	@Override
	public Icon getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(Icon largeIcon) {
		this.largeIcon = largeIcon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

}
