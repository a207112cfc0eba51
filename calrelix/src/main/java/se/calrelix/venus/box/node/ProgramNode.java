/*
 * Shows the exporting program from its name attribute. When the attribute exists the display adds
 * an "exported from" prefix; without it both name and display are empty.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class ProgramNode extends AbstractBoxNode {

	public ProgramNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().hasAttribute("name") ? getXmlNode().getAttribute("name"):"");
		setIcon("computer");
	}

	@Override
	public String getDisplayName() {
		return getXmlNode().hasAttribute("name") ? "Exporterat fr\u00e5n " + getName():getName();
	}

}
