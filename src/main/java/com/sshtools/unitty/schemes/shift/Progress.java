/*
 * Mutable record of a transfer's byte counts, optional label and colours, which
 * ProgressCellRenderer reads. progress adds to the transferred count.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.Color;

public class Progress {

	private long amountTransferred;
	private Color background;
	private long fileSize;
	private Color foreground;
	private String text;

	public Progress(long amountTransferred, long fileSize, String text, Color foreground, Color background) {
		this.amountTransferred = amountTransferred;
		this.fileSize = fileSize;
		this.text = text;
		this.foreground = foreground;
		this.background = background;
	}

	public Color getBackground() {
		return background;
	}

	public Color getForeground() {
		return foreground;
	}

	public int getProgress() {
		// 0 of 0 counts as 100. Otherwise the percentage is truncated: 250 of 1000 gives 25, and
		// 999 of 1000 gives 99.
		return fileSize == 0 && amountTransferred == 0 ? 100 : (int) (((float) amountTransferred / (float) fileSize) * 100f);
	}

	public long getSize() {
		return fileSize;
	}

	public String getText() {
		// With no text the label is the percentage, for example "25%".
		return text == null ? getProgress() + "%" : text;
	}

	public long getTransferred() {
		return amountTransferred;
	}

	public void progress(long amount) {
		amountTransferred += amount;
	}
}
