/*
 * Shows one tax field, joining its name and account-numbers attributes into a single fixed-format
 * name.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class TaxAccountNode extends AbstractBoxNode {

	public TaxAccountNode(XmlNode node) {
		super(node);
	}

	@Override
	protected void setup() {
		setName("F\u00e4lt: " + getXmlNode().getAttribute("name") + "; Konton: " + getXmlNode().getAttribute("account-numbers"));
		setIcon("table");
	}
}
