/*
 * Shows the corporate identity number from the element text behind a fixed prefix. Its rename
 * action rewrites the element text first and then the node name, so the XML and the node name stay
 * equal.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

public class CorporateIdentityNumberNode extends AbstractBoxNode {

	public CorporateIdentityNumberNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getText());
		setIcon("document_properties");
		addAction(new RenameNodeAction(this));
	}

	@Override
	public void setName(String name) {
		setNodeText(name);
		super.setName(name);
	}

	@Override
	public String getDisplayName() {
		return "Organisationsnummer: " + getName();
	}

	@Override
	public boolean canRename() {
		return true;
	}

}
