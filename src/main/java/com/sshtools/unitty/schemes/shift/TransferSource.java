/*
 * Describes where a transfer comes from, for display: a text description and icons at three sizes.
 */
package com.sshtools.unitty.schemes.shift;

import javax.swing.Icon;

public interface TransferSource {

	String getDescription();

	Icon getIcon();

	Icon getLargeIcon();

	Icon getMediumIcon();

}
