/*
 * Swing tree-table model of the transfer queue, kept in step with transfer events. The constructor
 * subscribes to the TransferServiceImpl singleton. From then on, the op* listener methods change
 * the tree and fire insert, change and remove events. Those methods look up nodes in opMap, which
 * maps each Op to its tree node. Add, start, complete and remove run on the event dispatch thread
 * and block the caller until done. Initialising and progress events are queued instead. Call
 * cleanUp when the model is discarded so the service stops calling back.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.treetable.AbstractTreeTableModel;
import com.sshtools.ui.swing.treetable.TreeTableModel;

import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class QueueModel extends AbstractTreeTableModel implements TransferListener {

	/**
	 * Parallel arrays indexed by column number, giving each column's header and value type.
	 */
	protected static String[] cNames = { "Source", "Target", "Remaining", "Progress" };
	protected static Class<?>[] cTypes = { TreeTableModel.class, String.class, String.class, Progress.class };
	static final Log log = LogFactory.getLog(QueueModel.class);

	public static String stripFile(String uri) {
		if (uri.startsWith("file://"))
			return uri.substring(7);
		return uri;
	}

	/**
	 * The root node is stored under the null key, because QueueRootNode.getOp returns null.
	 */
	private HashMap<Op, QueueNode> opMap = new HashMap<Op, QueueNode>();

	public QueueModel() {
		super(new QueueRootNode());
		// Subscribes before building the map, so events can arrive while the constructor is still
		// running.
		TransferServiceImpl.getInstance().addListener(this);
		initMap(getRoot());
	}

	/**
	 * Walks the tree depth first and maps each node's Op to its node, including the children of
	 * group nodes.
	 */
	private void initMap(Object node) {
		QueueNode queueNode = (QueueNode) node;
		opMap.put(queueNode.getOp(), queueNode);
		if (!queueNode.isLeaf() && queueNode.getAllowsChildren()) {
			for (int i = 0; i < queueNode.getChildCount(); i++) {
				initMap(queueNode.getChildAt(i));
			}
		}
	}

	public void cleanUp() {
		TransferServiceImpl.getInstance().removeListener(this);
	}

	public Object getChild(Object node, int i) {
		return ((TreeNode) node).getChildAt(i);
	}

	public int getChildCount(Object node) {
		return ((TreeNode) node).getChildCount();
	}

	public Class<?> getColumnClass(int column) {
		return cTypes[column];
	}

	public int getColumnCount() {
		return cNames.length;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	/**
	 * Columns 0 and 1 substitute placeholder text when there is no op or no source/target. Columns
	 * 2 and 3 delegate to TransferServiceImpl. A SecurityException, or a column outside 0-3,
	 * yields null. Nodes that are not QueueNodes show their toString.
	 */
	public Object getValueAt(Object node, int column) {
		if (node instanceof QueueNode) {
			Op op = ((QueueNode) node).getOp();
			try {

				switch (column) {
				case 0:
					return op == null || op.getSource() == null ? "No source" : stripFile(op.getSource().getDescription());
				case 1:
					return op == null || op.getDisplayTarget() == null ? "No target" : stripFile(op.getDisplayTarget());
				case 2:
					return TransferServiceImpl.createRemainingTimeForOp(op);
				case 3:
					return TransferServiceImpl.createProgressForOp(op);
				}
			} catch (SecurityException se) {
			}
			return null;
		} else {
			return node.toString();
		}
	}

	public boolean isLeaf(Object node) {
		return ((TreeNode) node).isLeaf();
	}

	@Override
	public void opAdded(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				log.info("Operation added. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");
				Op parentOp = op.getParent();
				// Ops without a parent become top-level groups under the root. Otherwise the
				// parent op must already have a node in opMap.
				QueueNode parentNode = parentOp == null ? ((QueueNode) getRoot()) : opMap.get(parentOp);
				QueueNode opNode = parentNode.addOp(op);
				opMap.put(op, opNode);
				// Reads the index after insertion, because the parent decides where addOp places
				// the node.
				int idx = parentNode.getIndex(opNode);
				log.debug("Index of new node is " + idx);
				fireTreeNodesInserted(this, getPathToRoot(parentNode), new int[] { idx }, new Object[] { opNode });
			}
		});
	}

	@Override
	public void opComplete(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				log.info("Group op complete. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");
				// Refreshes the ancestors and the whole subtree, so every child row redraws its
				// final state.
				doNodeChanged(op, true, true);
			}
		});
	}

	@Override
	public void opInitialising(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				log.info("Group op initialising. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");
				doNodeChanged(op, true, false);
			}
		});
	}

	@Override
	public void opProgressed(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				doNodeChanged(op, true, false);
			}
		});
	}

	@Override
	public void opRemoved(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				log.info("Operation added. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");
				Op parentOp = op.getParent();
				// The mapping is dropped even if the node is not found under the parent. Tree
				// events fire only when the index is not -1.
				QueueNode opNode = opMap.remove(op);
				QueueNode parentNode = parentOp == null ? ((QueueNode) getRoot()) : opMap.get(parentOp);
				int idx = parentNode.getIndex(opNode);
				if (idx != -1) {
					parentNode.remove(opNode);
					log.debug("Index of removed node is " + idx);
					fireTreeNodesRemoved(this, getPathToRoot(parentNode), new int[] { idx }, new Object[] { opNode });
				}
			}
		});
	}

	@Override
	public void opStarted(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				doNodeChanged(op, true, false);
				// Requires that the op was already announced through opAdded; otherwise opNode is
				// null.
				QueueNode opNode = opMap.get(op);
				// Children not yet announced with opAdded join the tree when the group starts, each
				// with its own insert event.
				if (!opNode.getOp().isLeaf()) {
					for (Op childOp : opNode.getOp().getChildren()) {
						if (opMap.containsKey(childOp))
							continue;
						QueueNode atomicOpNode = opNode.addOp(childOp);
						opMap.put(childOp, atomicOpNode);
						int idx = opNode.getIndex(atomicOpNode);
						fireTreeNodesInserted(this, getPathToRoot(opNode), new int[] { idx },
								new Object[] { atomicOpNode });
					}
				}
			}
		});
	}

	/**
	 * InterruptedException and InvocationTargetException from invokeAndWait are logged, not
	 * rethrown, so the caller continues as if the update ran.
	 */
	void maybeInvokeAndWait(Runnable r) {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				log.error("Failed to add operation.", e);
			}
		} else {
			r.run();
		}
	}

	/**
	 * When already on the event dispatch thread, runs immediately instead of queuing, so updates
	 * from that thread apply in call order.
	 */
	void maybeInvokeLater(Runnable r) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(r);
		} else {
			r.run();
		}
	}

	/**
	 * Fires a change on the op's own path, with empty index arrays. When walking up, doChildren is
	 * false for the parent, so siblings are not refreshed. When walking down, each child repeats
	 * the same rule.
	 */
	private void doNodeChanged(Op op, boolean doParents, boolean doChildren) {
		QueueNode opNode = opMap.get(op);
		fireTreeNodesChanged(this, getPathToRoot(opNode), new int[] {}, new Object[] {});
		if (doParents && op.getParent() != null) {
			doNodeChanged(op.getParent(), doParents, false);
		}
		if (doChildren && op.getChildren() != null) {
			for (Op cop : op.getChildren()) {
				doNodeChanged(cop, doParents, doChildren);
			}
		}
	}
}
