/*
 * Tree cell renderer for the transfer queue. It shows each queue node's source description, with
 * `QueueModel.stripFile` applied, and the source's small icon. It shows placeholder text when the
 * node has no op or the op has no source.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class FileTransferCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree,
			Object val, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {		
		super.getTreeCellRendererComponent(tree, val, 
				sel, expanded, leaf, row,  hasFocus);
		// Values other than queue nodes keep the text and icon set by the superclass call above.
		if((val instanceof QueueNode)) {
			Op op = ((QueueNode)val).getOp();
			if(op == null)
				setText("Null op");
			else {
				TransferSource source = op.getSource();
				if(source == null)
					setText("Null source");
				else {
					setText(QueueModel.stripFile(source.getDescription()));
					Icon icon = source.getIcon();
					// A source without an icon keeps the default icon the superclass chose for
					// this node.
					if(icon!=null) {
						setIcon(icon);
					}
				}
			}
		}
		return this;
	}
}
