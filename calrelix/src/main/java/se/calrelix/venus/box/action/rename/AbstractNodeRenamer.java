/*
 * Base renamer holding one box node. rename shows a text dialog prefilled with the current name
 * and stores the entered text as the new name.
 */
package se.calrelix.venus.box.action.rename;

import se.calrelix.venus.box.node.AbstractBoxNode;
import se.calrelix.venus.support.gui.dialog.TextInputDialog;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public abstract class AbstractNodeRenamer implements NodeRenamer {
	
	private final AbstractBoxNode node;
	
	public AbstractNodeRenamer(AbstractBoxNode node) {
		this.node = node;
	}
	
	public void rename() {
		TextInputDialog dialog = VenusDialog.showTextInputDialog("Ändra till:", node.getName());
		// Any result other than OK, such as cancelling, leaves the name unchanged.
		if (VenusDialog.Result.OK.equals(dialog.getResult()))
			node.setName(dialog.getText());
	}
	
	public AbstractBoxNode getNode() {
		return node;
	}
}
