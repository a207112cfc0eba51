/*
 * Maps a LawGroup to id and label child elements appended to a node supplied by the caller, and
 * builds a LawGroup back from those same two elements.
 */
package se.calrelix.skalman.blio.law;

import se.calrelix.skalman.blio.entity.LawGroup;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class LawGroupAssembler
{
   public static XmlNode getNode(XmlNode node, LawGroup lawGroup)
   {
      XmlNode id = NodeFactory.createNode("id");
      id.addText(String.valueOf(lawGroup.getId()));
      node.addChild(id);

      XmlNode label = NodeFactory.createNode("label");
      label.addText(lawGroup.getLabel());
      node.addChild(label);
      
      return node;
   }

   public static LawGroup getEntity(XmlNode node)
   {
      // An id text that is not numeric makes Integer.valueOf throw NumberFormatException.
      return new LawGroup(
            Integer.valueOf(node.getXmlNode("id").getText()),
            node.getXmlNode("label").getText());
   }
}
