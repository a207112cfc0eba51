/*
 * Contract for renaming a box node: rename edits it, and getNode exposes it.
 */
package se.calrelix.venus.box.action.rename;

import se.calrelix.venus.box.node.AbstractBoxNode;

public interface NodeRenamer {
	
	public void rename();
	
	public AbstractBoxNode getNode();
	
}
