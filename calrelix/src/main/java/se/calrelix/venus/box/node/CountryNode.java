/*
 * Shows the country from the element text behind a fixed prefix, and adds no actions of its own.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class CountryNode extends AbstractBoxNode {

	public CountryNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getText());
		setIcon("world");
	}

	@Override
	public String getDisplayName() {
		return "Land: " + getName();
	}

}
