/*
 * Tree node that holds one Op and can create child nodes for ops.
 */
package com.sshtools.unitty.schemes.shift;

import javax.swing.tree.MutableTreeNode;

public interface QueueNode extends MutableTreeNode {

    QueueNode addOp(Op op);

    Op getOp();
}
