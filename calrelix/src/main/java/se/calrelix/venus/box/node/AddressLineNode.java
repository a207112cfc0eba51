/*
 * Renamable node for a street address line held as the text of its XML element. A rename replaces
 * that text, and the display name adds a "Gatuadress: " prefix.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

public class AddressLineNode extends AbstractBoxNode {

    public AddressLineNode(XmlNode xmlNode) {
        super(xmlNode);
    }

    @Override
    protected void setup() {
        setName(getXmlNode().getText());
        setIcon("mail_box");
        addAction(new RenameNodeAction(this));
    }

    @Override
    public void setName(String name) {
        // setup also passes through here, so the element text is rewritten with itself at
        // construction.
        setNodeText(name);
        super.setName(name);
    }

    @Override
    public String getDisplayName() {
        return "Gatuadress: " + getName();
    }

    @Override
    public boolean canRename() {
        return true;
    }
}
