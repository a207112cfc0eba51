/*
 * Shows a substituted voucher by its number and dated details, built once during setup from the
 * XML attributes.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class SubstitutedVoucherNode extends AbstractBoxNode {

	public SubstitutedVoucherNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(buildName());
		setIcon("application_cascade");
	}

	/**
	 * Adds the label, voucher date and registration date in that order, each after a figure dash,
	 * and skips absent or blank ones. Number N with only a registration date R gives "N ‒ R".
	 */
	private String buildName() {
		String name = getXmlNode().getAttribute("number");
		String[] attributes = "label,voucher-date,registration-date".split(",");
		for (int i=0; i<attributes.length; i++) {
			if (getXmlNode().hasAttribute(attributes[i]) && !getXmlNode().getAttribute(attributes[i]).trim().equals("")) {
				name += "  \u2012  " + getXmlNode().getAttribute(attributes[i]);
			}
		}
		return name;
	}
}
