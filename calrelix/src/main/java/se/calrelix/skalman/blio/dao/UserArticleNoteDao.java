/*
 * Loads a customer's note on an article as an ArticleNote, either by note id or by article and
 * customer. When no note exists yet, it returns an unsaved note with id 0 that carries the
 * article. This matches SaveUserArticleNoteDao, which inserts when the id is "0".
 */
package se.calrelix.skalman.blio.dao;

import se.calrelix.skalman.blio.article.ArticleNoteAssembler;
import se.calrelix.skalman.blio.entity.ArticleNote;
import se.digitman.lightxml.XmlNode;

public class UserArticleNoteDao extends BaseDao<ArticleNote> {

    private static final String
            GET_ID = "SELECT id FROM artikel_lista_kund WHERE artikel_id = ? AND kundnr = ?",
            GET_ARTICLE_NOTE =
                "SELECT id, artikel_id AS 'article-id', kundnr AS 'customer-id', beskrivning AS description, "
                    + "datum as created, DATE_FORMAT(ts, '%Y-%m-%d %H:%i:%s') AS 'last-visited' "
                    + "FROM artikel_lista_kund WHERE id = ?";

    @Override
    public ArticleNote get(int id) {
        XmlNode result = this.getAccessHelper().getXmlResult(GET_ARTICLE_NOTE, id);
        // Only the first row child of the result is assembled into the note.
        return ArticleNoteAssembler.getEntity(result.getChild("row"));
    }

    public ArticleNote get(int artikelId, String customerId) {
        XmlNode result = this.getAccessHelper().getXmlResult(GET_ID, artikelId, customerId);
        // Empty text means there is no note row for this article and customer.
        if(result.getText().equals("")) {
            ArticleNote note = new ArticleNote(0);
            note.setArticle(new ArticleDao().get(artikelId, false));
            return note;
        } else {
            // Otherwise the found id is parsed in base 10 and the note is loaded with a second
            // query.
            return this.get(Integer.parseInt(result.getText(), 10));
        }
    }
}
