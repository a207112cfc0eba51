/*
 * Converts Category entities to and from XML with child elements for id, label, description,
 * sorting order and weight.
 */
package se.calrelix.skalman.blio.category;

import se.calrelix.skalman.blio.entity.Category;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class CategoryAssembler
{
    public static XmlNode getNode (XmlNode node, Category category) {
        XmlNode id = NodeFactory.createNode("id");
        id.addText(String.valueOf(category.getId()));
        node.addChild(id);

        XmlNode label = NodeFactory.createNode("label");
        label.addText(category.getLabel());
        node.addChild(label);

        XmlNode description = NodeFactory.createNode("description");
        // The description is held as an XmlNode and attached as a child, so any markup in it is
        // kept.
        description.addChild(category.getDescription());
        node.addChild(description);

        XmlNode sortingOrder = NodeFactory.createNode("sorting-order");
        sortingOrder.addText(String.valueOf(category.getSortingOrder()));
        node.addChild(sortingOrder);

        XmlNode weight = NodeFactory.createNode("weight");
        weight.addText(String.valueOf(category.getWeight()));
        node.addChild(weight);

        return node;
    }

    public static Category getEntity (XmlNode node) {

        Category category = new Category();

        // A missing child or a non-numeric id or weight throws while reading.
        category.setId(Integer.valueOf(node.getXmlNode("id").getText()));
        category.setLabel(node.getXmlNode("label").getText());
        category.setDescription(node.getXmlNode("description"));
        // Only the first character of the text is kept, so "B" gives 'B'; empty text throws
        // StringIndexOutOfBoundsException.
        category.setSortingOrder(node.getXmlNode("sortingOrder").getText().charAt(0));
        category.setWeight(Integer.parseInt(node.getXmlNode("weight").getText()));

        return category;
    }

}
