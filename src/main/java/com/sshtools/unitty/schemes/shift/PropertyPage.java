/*
 * Contract for one tab page that displays a file's properties in a component, with an optional
 * icon and a tab name.
 */
package com.sshtools.unitty.schemes.shift;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public interface PropertyPage {

	JComponent getComponent();

	Icon getIcon();

	String getName();

	void setFile(FileObject file) throws FileSystemException;

}
