/*
 * Converts ArticleNote entities to and from XML. A note id of zero marks a note without stored
 * details: getNode then writes only the id and the article, and getEntity reads only the id and
 * the article reference. The article is nested in the short form built by
 * ArticleAssembler.getListNode.
 */
package se.calrelix.skalman.blio.article;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.entity.ArticleNote;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class ArticleNoteAssembler {

    public static XmlNode getNode(XmlNode node, ArticleNote articleNote) {
        node.addChild(NodeFactory.createNode("id",
                String.valueOf(articleNote.getId())));

        // A positive id adds user, description, both dates and an is-updated flag written as 1 or
        // 0; a negative id skips them just like zero.
        if (articleNote.getId() > 0) {
            
            node.addChild(NodeFactory.createNode("user-id",
                    articleNote.getCustomerId()));
            node.addChild(NodeFactory.createNode("description",
                    articleNote.getDescription()));
            node.addChild(NodeFactory.createNode("created",
                    DateHelper.toDateString(articleNote.getCreated())));
            node.addChild(NodeFactory.createNode("last-visited",
                    DateHelper.toDateString(articleNote.getLastVisited())));
            node.addChild(NodeFactory.createNode("is-updated",
                    articleNote.isUpdated() ? "1" : "0"));
        }
        // The nested article holds only the base fields, without author, body or subjects.
        node.addChild(ArticleAssembler.getListNode(NodeFactory.createNode("article"), articleNote.getArticle()));
        return node;
    }

    public static ArticleNote getEntity(XmlNode node) {
        ArticleNote note =
                new ArticleNote(
                Integer.valueOf(node.getChild("id").getText()).intValue());

        // The check compares text, so only the literal "0" skips the details; text such as "00"
        // parses to zero but still makes the detail children required.
        if (!node.getChild("id").getText().equals("0")) {

            note.setCustomerId(node.getChild("customer-id").getText());
            note.setDescription(node.getChild("description").getText());
            note.setCreated(DateHelper.toDate(
                    node.getChild("created").getText()));
            note.setLastVisited(DateHelper.toDate(
                    node.getChild("last-visited").getText()));
            
        }

        // The article is loaded by the article-id child through a new ArticleDao with a false
        // argument, not through ArticleFactory, so the per-id DAOs registered there are not used
        // here.
        note.setArticle(new ArticleDao().get(Integer.valueOf(node.getChild("article-id").getText()).intValue(), false));
        return note;
    }
}
