/*
 * Converts an Ebook to and from child elements of an XmlNode. getNode appends one text child per
 * property to the node it is given and returns that node, and getEntity reads the same element
 * names back into a new Ebook.
 */
package se.calrelix.skalman.blio.ebook;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.entity.Ebook;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class EbookAssembler
{
   public static XmlNode getNode(XmlNode node, Ebook ebook)
   {
      node.addChild(NodeFactory.createNode("id", String.valueOf(ebook.getId())));
      node.addChild(NodeFactory.createNode("label", ebook.getLabel()));
      node.addChild(NodeFactory.createNode("article-number", ebook.getArticleNumber()));
      node.addChild(NodeFactory.createNode("edition", String.valueOf(ebook.getEdition())));
      node.addChild(NodeFactory.createNode("description", ebook.getDescription()));
      node.addChild(NodeFactory.createNode("publication-date", DateHelper.toDateString(ebook.getPublicationDate())));
      node.addChild(NodeFactory.createNode("is-published", String.valueOf(ebook.isPublished())));
      return node;
   }
   
   public static Ebook getEntity(XmlNode node)
   {
      // The id and edition texts must be integers, or Integer.valueOf throws
      // NumberFormatException.
      Ebook book = new Ebook(Integer.valueOf(node.getChild("id").getText()));      
      book.setLabel(node.getChild("label").getText());
      book.setArticleNumber(node.getChild("article-number").getText());
      book.setEdition(Integer.valueOf(node.getChild("edition").getText()));
      book.setDescription(node.getChild("description").getText());
      book.setPublicationDate(DateHelper.toDate(node.getChild("publication-date").getText()));
      // Only the exact text true counts as published, which matches what String.valueOf writes in
      // getNode; TRUE or an empty text gives false.
      book.setPublished(node.getChild("is-published").getText().equals("true"));
      return book;
   }
}
