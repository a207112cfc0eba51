/*
 * Passes its node to the base class and renames it with the inherited dialog unchanged.
 */
package se.calrelix.venus.box.action.rename;

import se.calrelix.venus.box.node.AbstractBoxNode;

public class OrganisationNodeRenamer extends AbstractNodeRenamer {

	public OrganisationNodeRenamer(AbstractBoxNode node) {
		super(node);
	}

}
