/*
 * Grouping node for vouchers whose name is fixed and does not depend on the XML.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class VouchersNode extends AbstractBoxNode {

	public VouchersNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName("Verifikationer");
		setIcon("application_cascade");
	}
}
