package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

/**
 * A postal code node. Its name is the element text, and renaming rewrites that text.
 */
public class ZipNode extends AbstractBoxNode {

	public ZipNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getText());
		setIcon("map");
		addAction(new RenameNodeAction(this));
	}

	@Override
	public void setName(String name) {
		setNodeText(name);
		super.setName(name);
	}

	@Override
	public String getDisplayName() {
		return "Postnummer: " + getName();
	}

	@Override
	public boolean canRename() {
		return true;
	}

}
