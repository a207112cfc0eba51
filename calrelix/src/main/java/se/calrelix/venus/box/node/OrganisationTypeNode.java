/*
 * Shows the organisation-type attribute behind a fixed prefix; the name comes from that attribute
 * and not from the element text.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class OrganisationTypeNode extends AbstractBoxNode {

	public OrganisationTypeNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getAttribute("organisation-type"));
		setIcon("document_properties");
	}

	@Override
	public String getDisplayName() {
		return "Organisationstyp: " + getName();
	}
}
