/*
 * Renames through the same OK-confirmed text dialog as the base class, but removes every space
 * from the entry first, so "123 45" is stored as "12345".
 */
package se.calrelix.venus.box.action.rename;

import se.calrelix.venus.box.node.AbstractBoxNode;
import se.calrelix.venus.support.gui.dialog.TextInputDialog;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class ZipNodeRenamer extends AbstractNodeRenamer {
	
	public ZipNodeRenamer(AbstractBoxNode node) {
		super(node);
	}
	
	public void rename() {
		TextInputDialog dialog = VenusDialog.showTextInputDialog("Ändra till:", getNode().getName());
		if (VenusDialog.Result.OK.equals(dialog.getResult()))
			getNode().setName(dialog.getText().replaceAll(" ",  ""));
	}
	
}
