/*
 * Shows a contact as a renameable node whose name is the element text; renaming writes the new
 * text into the XML before storing it on the node.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class ContactNode extends AbstractBoxNode {

	public ContactNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getText());
		setIcon("user_green");
	}

	@Override
	public String getDisplayName() {
		return "Kontakt: " + getName();
	}

	@Override
	public void setName(String name) {
		setNodeText(name);
		super.setName(name);
	}

	@Override
	public boolean canRename() {
		return true;
	}

}
