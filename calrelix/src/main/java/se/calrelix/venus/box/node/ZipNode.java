package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

/**
 * Renaming is offered, but setName is not overridden, so the element text is not rewritten here.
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
	public String getDisplayName() {
		return "Postnummer: " + getName();
	}

	@Override
	public boolean canRename() {
		return true;
	}

}
