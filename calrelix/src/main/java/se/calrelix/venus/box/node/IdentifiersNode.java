/*
 * Grouping node for file information whose name is fixed and does not depend on the XML.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class IdentifiersNode extends AbstractBoxNode {

	public IdentifiersNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName("Filinformation");
		setIcon("vcard");
	}
}
