/*
 * Grouping node for tax accounts whose name is fixed and does not depend on the XML.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class TaxAccountsNode extends AbstractBoxNode {

	public TaxAccountsNode(XmlNode node) {
		super(node);
	}

	@Override
	protected void setup() {
		setName("Momskonton");
		setIcon("table_multiple");
	}
}
