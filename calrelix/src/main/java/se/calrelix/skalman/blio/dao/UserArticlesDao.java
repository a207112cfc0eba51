/*
 * Lists all notes a customer has saved on articles, assembling one ArticleNote for each returned
 * row; a customer with no notes gets an empty list.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.skalman.blio.article.ArticleNoteAssembler;
import se.calrelix.skalman.blio.entity.ArticleNote;
import se.digitman.lightxml.XmlNode;

public class UserArticlesDao extends BaseDao<List> {

    private static final String
        GET_ARTICLES = "SELECT id, artikel_id AS 'article-id', kundnr AS 'customer-id', beskrivning AS description, datum AS created, DATE_FORMAT(ts, '%Y-%m-%d %H:%i:%s') AS 'last-visited' FROM artikel_lista_kund WHERE kundnr = ?";

    /**
     * The int and String overloads run the same query and differ only in the type used to bind the
     * customer number.
     */
    @Override
    public List<ArticleNote> get(int id) {
        List<ArticleNote> noteList = new ArrayList<>();
        XmlNode result = this.getAccessHelper().getXmlResult(GET_ARTICLES, id);
        
        for(XmlNode node : result.getChildren("row")) {
            noteList.add(ArticleNoteAssembler.getEntity(node));
        }

        return noteList;
    }

    public List<ArticleNote> get(String customerId) {
        List<ArticleNote> noteList = new ArrayList<>();
        XmlNode result = this.getAccessHelper().getXmlResult(GET_ARTICLES, customerId);

        for(XmlNode node : result.getChildren("row")) {
            noteList.add(ArticleNoteAssembler.getEntity(node));
        }

        return noteList;
    }
}
