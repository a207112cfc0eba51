/*
 * Grouping node for dimensions whose name is fixed and does not depend on the XML.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class DimensionsNode extends AbstractBoxNode {

	public DimensionsNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName("Dimensioner");
		setIcon("application_side_list");
	}
}
