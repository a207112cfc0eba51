/*
 * Shows an SRU code taken from the element text behind a fixed prefix, with a blue tag icon.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class SruNode extends AbstractBoxNode {

	public SruNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getText());
		setIcon("tag_blue");
	}

	@Override
	public String getDisplayName() {
		return "SRU: " + getName();
	}

}
