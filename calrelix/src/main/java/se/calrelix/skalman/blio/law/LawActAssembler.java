/*
 * Converts a LawAct to and from XmlNode children. getNode appends id, label, act, SFS number and a
 * law-group element that carries the group id as an attribute and the group label as text, and
 * then derives a link from the SFS number. getEntity reads the group from group-id and group-label
 * children.
 */
package se.calrelix.skalman.blio.law;

import se.calrelix.skalman.blio.entity.LawAct;
import se.calrelix.skalman.blio.entity.LawGroup;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class LawActAssembler
{
   public static XmlNode getNode(XmlNode node, LawAct lawAct)
   {
      XmlNode id = NodeFactory.createNode("id");
      id.addText(String.valueOf(lawAct.getId()));
      node.addChild(id);

      XmlNode label = NodeFactory.createNode("label");
      label.addText(lawAct.getLabel());
      node.addChild(label);

      XmlNode act = NodeFactory.createNode("act");
      act.addText(lawAct.getAct());
      node.addChild(act);

      XmlNode sfsNumber = NodeFactory.createNode("sfs-number");
      sfsNumber.addText(lawAct.getSfsNumber());
      node.addChild(sfsNumber);
      
      XmlNode lawGroup = NodeFactory.createNode("law-group");
      // The act's law group must be set before this call.
      lawGroup.addAttribute("id", String.valueOf(lawAct.getLawGroup().getId()));
      lawGroup.addText(lawAct.getLawGroup().getLabel());
      node.addChild(lawGroup);
      
      // Lägg till url; löpnumret efter kolon fylls ut med nollor till fyra siffror
      String[] numberParts = lawAct.getSfsNumber().split(":");
      // The SFS number must contain a colon, or numberParts[1] throws
      // ArrayIndexOutOfBoundsException. For 1962:700 the parts are 1962 and 700, one zero is
      // inserted, and the link number becomes 19620700.
      String number = numberParts[0];
      int numberOfDigits = numberParts[1].length();
      // A part that already has four or more digits gets no padding.
      for (int j=0; j<4-numberOfDigits; j++)
      {
         number += String.valueOf(0);
      }
      number += numberParts[1];
      String urlString = "http://www.notisum.se/rnp/sls/lag/" + number + ".htm";
      XmlNode url = NodeFactory.createNode("url");
      url.addText(urlString);
      node.addChild(url);

      return node;
   }

   public static LawAct getEntity(XmlNode node)
   {
      LawAct act = new LawAct();
      act.setId(Integer.valueOf(node.getChild("id").getText()));
      act.setLabel(node.getChild("label").getText());
      act.setAct(node.getChild("act").getText());
      act.setSfsNumber(node.getChild("sfs-number").getText());
      act.setLawGroup(new LawGroup(Integer.valueOf(node.getChild("group-id").getText()), node.getChild("group-label").getText()));
      return act;
   }
}
