/*
 * Renamable node for one account, displayed as its "number" attribute, the field separator and its
 * label. A rename writes the new label back to the XML "label" attribute.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

public class AccountNode extends AbstractBoxNode {

    public AccountNode(XmlNode xmlNode) {
        super(xmlNode);
    }

    @Override
    protected void setup() {
        setName(getXmlNode().getAttribute("label"));
        setIcon("application");
        addAction(new RenameNodeAction(this));
    }

    @Override
    public String getDisplayName() {
        return getXmlNode().getAttribute("number") + FIELD_SEPARATOR + getName();
    }

    @Override
    public void setName(String name) {
        // setup also passes through here, so the attribute is written with its own value at
        // construction. The attribute keeps the untrimmed text while the node name is trimmed.
        setAttribute("label", name);
        super.setName(name);
    }

    @Override
    public boolean canRename() {
        return true;
    }
}
