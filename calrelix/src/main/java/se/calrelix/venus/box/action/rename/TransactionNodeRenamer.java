/*
 * Only forwards the node and keeps the inherited OK-confirmed text rename.
 */
package se.calrelix.venus.box.action.rename;

import se.calrelix.venus.box.node.AbstractBoxNode;

public class TransactionNodeRenamer extends AbstractNodeRenamer {
	
	public TransactionNodeRenamer(AbstractBoxNode node) {
		super(node);
	}

}
