package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

/**
 * Tree node for a free-text comment; the full text is the name and only the display form is
 * shortened.
 */
public class CommentsNode extends AbstractBoxNode {

	private static final int LIMIT = 70;

	public CommentsNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getText());
		setIcon("note");
	}

	@Override
	public String getDisplayName() {
		if (getName().length() <= LIMIT) return getName();
		// Cut at the last word boundary within the limit, or hard at the limit when there is none
		int end = getName().substring(0, LIMIT).lastIndexOf(" ");
		return getName().substring(0, end < 0 ? LIMIT : end);
	}

}
