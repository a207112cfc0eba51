/*
 * Shows a dimension as its id attribute, a figure dash and its label. Without a label attribute
 * the name is empty, so the display ends at the dash.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class DimensionNode extends AbstractBoxNode {

	public DimensionNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().hasAttribute("label") ? getXmlNode().getAttribute("label"):"");
		setIcon("application_view_columns");
	}

	@Override
	public String getDisplayName() {
		return getXmlNode().getAttribute("id") + "  \u2012  " + getName();
	}

}
