/*
 * Shows an object as its id attribute, a figure dash and its optional label. A missing label
 * leaves the name empty.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class ObjectNode extends AbstractBoxNode {

	public ObjectNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().hasAttribute("label") ? getXmlNode().getAttribute("label"):"");
		setIcon("application_form");
	}

	@Override
	public String getDisplayName() {
		return getXmlNode().getAttribute("id") + "  \u2012  " + getName();
	}

}
