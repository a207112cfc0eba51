/*
 * Shows a telephone number from the element text behind a fixed prefix. Its rename action rewrites
 * the element text first and then the node name.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

public class TelephoneNode extends AbstractBoxNode {

	public TelephoneNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getText());
		setIcon("telephone");
		addAction(new RenameNodeAction(this));
	}

	@Override
	public void setName(String name) {
		setNodeText(name);
		super.setName(name);
	}

	@Override
	public String getDisplayName() {
		return "Telefon: " + getName();
	}

	@Override
	public boolean canRename() {
		return true;
	}
}
