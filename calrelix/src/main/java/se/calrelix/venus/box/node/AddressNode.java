/*
 * Grouping node named "Adress" with a house icon; its children come from the base class.
 */
package se.calrelix.venus.box.node;

import se.digitman.lightxml.XmlNode;

public class AddressNode extends AbstractBoxNode {

    public AddressNode(XmlNode xmlNode) {
        super(xmlNode);
    }

    @Override
    protected void setup() {
        setName("Adress");
        setIcon("house");
    }
}
