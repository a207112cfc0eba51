/*
 * Converts Article entities to XML and back. getBaseNode appends the fields both views share (id,
 * number, created date, category, title, summary, introduction). getListNode stops there, while
 * getNode adds author, update date, status, publish flag, subjects and body. Every date is
 * formatted through one shared SimpleDateFormat. getEntity reads child texts back into a new
 * Article and resolves its category through CategoryDao.
 */
package se.calrelix.skalman.blio.article;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.CategoryDao;
import se.calrelix.skalman.blio.entity.Article;
import se.calrelix.skalman.blio.entity.Category;
import se.calrelix.skalman.blio.entity.Subject;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class ArticleAssembler
{
    /**
     * Shared across calls and threads; SimpleDateFormat keeps mutable state while formatting,
     * which is why the methods that use it are synchronized on the class.
     */
    private static DateFormat systemDateFormat = new SimpleDateFormat ("yyyy-MM-dd");

    public static synchronized XmlNode getNode (XmlNode node, Article article) {
        node = getBaseNode(node, article);

        // add author
        node.addChild(NodeFactory.createNode("author", article.getAuthor()));

        // add date for last update
        XmlNode updated = NodeFactory.createNode("updated");
        // An update date that formats as 1970-01-01, such as a Date at epoch millisecond 0, leaves
        // the updated element empty instead of printing that day.
        if (!systemDateFormat.format(article.getUpdated()).toString().equals("1970-01-01")) {
            updated.addText(systemDateFormat.format(article.getUpdated()));
        }
        node.addChild(updated);

        // add status
        node.addChild(NodeFactory.createNode("status", String.valueOf(article.getStatus())));
        node.addChild(NodeFactory.createNode("is-published", String.valueOf(article.isPublished())));

        // add substantives
        XmlNode substantives = NodeFactory.createNode("subjects");
        // Each subject becomes a subject element with its label as text and its id as an
        // attribute; an article without subjects still gets an empty subjects element.
        for (Subject substantive : article.getSubjects()) {
            XmlNode substantiveNode = NodeFactory.createNode("subject", substantive.getLabel());
            substantiveNode.addAttribute("id", substantive.getId());
            substantives.addChild(substantiveNode);
        }
        node.addChild(substantives);

        //add article body
        XmlNode body = NodeFactory.createNode("article-body");
        // The body is attached as a child node, not as text, so its markup stays structured in the
        // output.
        body.addChild(article.getBody());
        node.addChild(body);

        return node;
    }

    /**
     * Not synchronized itself, but its only formatting happens inside getBaseNode, which takes the
     * same class lock as getNode.
     */
    public static XmlNode getListNode (XmlNode node, Article article) {
        node = getBaseNode(node, article);

        return node;
    }

    private static synchronized XmlNode getBaseNode (XmlNode node, Article article) {

        node.addChild(NodeFactory.createNode("id", String.valueOf(article.getId())));
        node.addChild(NodeFactory.createNode("number", article.getNumber()));

        // add publication date
        node.addChild(NodeFactory.createNode("created", systemDateFormat.format(article.getCreated())));

        // add category
        XmlNode category = NodeFactory.createNode("category", article.getCategory().getLabel());
        // The category carries its id as an attribute and its label as element text.
        category.addAttribute("id", String.valueOf(article.getCategory().getId()));
        node.addChild(category);

        // add title
        node.addChild(NodeFactory.createNode("title", article.getTitle()));

        // add summary
        node.addChild(NodeFactory.createNode("summary", article.getSummary()));
        
        // add introduction
        node.addChild(NodeFactory.createNode("introduction", article.getIntroduction()));

        return node;
    }

    /**
     * Each listed child must be present with parseable text; a missing node or a non-numeric id,
     * status or category text throws. Updated date, publish flag, subjects and body are not read
     * back. The category text is parsed as a numeric id and looked up through a new CategoryDao on
     * every call.
     */
    public static Article getEntity (XmlNode result) {
        
        Article article = new Article();

        article.setId(Integer.valueOf(result.getXmlNode("id").getText()));
        article.setNumber(result.getXmlNode("number").getText());
        article.setAuthor(result.getXmlNode("author").getText());
        article.setCreated(DateHelper.toDate(result.getXmlNode("created").getText()));
        article.setStatus(Integer.parseInt(result.getXmlNode("status").getText()));
        article.setTitle(result.getXmlNode("title").getText());
        article.setSummary(result.getXmlNode("summary").getText());
        article.setIntroduction(result.getXmlNode("introduction").getText());

        Category category = new CategoryDao().get(Integer.parseInt(result.getXmlNode("category").getText()));
        article.setCategory(category);

        return article;
    }

}
