/*
 * List model that also reports the category of each row.
 */
package com.sshtools.unitty.ui;

import javax.swing.ListModel;

public interface StackerCategoryModel extends ListModel {

	Object getCategory(int row);
}
