/*
 * Shows when the file was created, taken from the date attribute.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class GeneratedNode extends AbstractBoxNode {

	public GeneratedNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		String name = getXmlNode().getAttribute("date");
		// The creator is added only when the by attribute exists, so date D and by P give "D av
		// P".
		if (getXmlNode().hasAttribute("by")) name += " av " + getXmlNode().getAttribute("by");
		setName(name);
		setIcon("date");
	}

	@Override
	public String getDisplayName() {
		return "Filen skapad: " + getName();
	}
}
