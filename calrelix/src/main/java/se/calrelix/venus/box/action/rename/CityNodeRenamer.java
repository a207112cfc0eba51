/*
 * Only forwards its node and renames it with the inherited text dialog.
 */
package se.calrelix.venus.box.action.rename;

import se.calrelix.venus.box.node.AbstractBoxNode;

public class CityNodeRenamer extends AbstractNodeRenamer {
	
	public CityNodeRenamer(AbstractBoxNode node) {
		super(node);
	}
	
}
