/*
 * Tree cell renderer that shows file nodes with the same icons and base names as the file table,
 * using `FileNameRenderer` on itself. It also turns off renderer background fill under GTK look
 * and feels.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.vfs2.FileObject;

public class FileNameTreeCellRenderer extends DefaultTreeCellRenderer {
	
	// Private instance variables

	private FileNameRenderer renderer;

	public FileNameTreeCellRenderer(FileTransferTransport transport) {
		// Passing `this` makes the shared renderer draw straight onto this label; false selects
		// base names rather than full paths.
		renderer = new FileNameRenderer(transport, this, false);
		setBackground(UIManager.getColor("Tree.background"));
		setForeground(UIManager.getColor("Tree.foreground"));
	}

	@Override
	public void updateUI() {
		
		/* Needed for the GTK look and feel */
		if(UIManager.getLookAndFeel().getClass().getName().indexOf("GTK")!=-1) {
			// The default is changed before `super.updateUI()` so that the refreshed UI reads the
			// new value.
			UIManager.getLookAndFeel().getDefaults().put("Tree.rendererFillBackground", false);
		}		
		super.updateUI();
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The superclass sets selection colours and a default text first; for file values,
		// `render` then overwrites the icon and text.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		FileObject fob = null;
		if (value instanceof FileObject) {
			fob = (FileObject) value;
		} else if (value instanceof AbstractFileTreeNode) {
			// Tree nodes carry their file in a field; values of any other type keep the
			// superclass's default rendering.
			fob = ((AbstractFileTreeNode) value).file;
		}
		if (fob != null) {
			renderer.render(fob, new Runnable() {
				@Override
				public void run() {
					// When an icon finishes loading later, only this row is repainted. If the row
					// no longer exists, `getRowBounds` returns null and nothing is repainted.
					Rectangle rowBounds = tree.getRowBounds(row);
					if(rowBounds != null)
						tree.repaint(rowBounds);
				}
			});
		}
		return this;
	}
}
