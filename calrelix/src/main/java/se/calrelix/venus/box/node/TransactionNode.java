/*
 * Shows a transaction as its account number, optional label and balance, split by figure dashes.
 * Renaming stores the new label in the label attribute.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

public class TransactionNode extends AbstractBoxNode {

	public TransactionNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		// Calling super.setName keeps setup from writing the label back to the XML, and a blank
		// label becomes an empty name.
		super.setName((getXmlNode().hasAttribute("label") && !getXmlNode().getAttribute("label").trim().equals("")) ? getXmlNode().getAttribute("label"):"");
		setIcon("application_go");
		addAction(new RenameNodeAction(this));
	}

	@Override
	public void setName(String name) {
		setAttribute("label", name);
		super.setName(name);
	}

	@Override
	public String getDisplayName() {
		String name = getXmlNode().getAttribute("account-number");
		// An empty label is left out, so account A with balance B shows "A ‒ B".
		if (!getName().equals("")) {
			name += "  \u2012  " + getName();
		}
		name += "  \u2012  " + getXmlNode().getAttribute("balance");
		return name;
	}

	@Override
	public boolean canRename() {
		return true;
	}
}
