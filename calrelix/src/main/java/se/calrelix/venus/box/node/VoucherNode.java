/*
 * Shows a voucher as its number, optional label and voucher date, split by figure dashes. Renaming
 * stores the new label in the label attribute.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

public class VoucherNode extends AbstractBoxNode {

	public VoucherNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		// Calling super.setName keeps setup from writing the label back to the XML, and a blank
		// label becomes an empty name.
		super.setName((getXmlNode().hasAttribute("label") && !getXmlNode().getAttribute("label").trim().equals("")) ? getXmlNode().getAttribute("label"):"");
		setIcon("application");
		addAction(new RenameNodeAction(this));
	}

	@Override
	public void setName(String name) {
		setAttribute("label", name);
		super.setName(name);
	}

	@Override
	public String getDisplayName() {
		String name = getXmlNode().getAttribute("number");
		// An empty label is left out, so number N dated D shows "N ‒ D".
		if (!getName().equals("")) {
			name += "  \u2012  " + getName();
		}
		name += "  \u2012  " + getXmlNode().getAttribute("voucher-date");
		return name;
	}

	@Override
	public boolean canRename() {
		return true;
	}
}
