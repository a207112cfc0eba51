/*
 * Saves a customer's note on an article. It inserts a new row when the given note id is "0" and
 * otherwise updates the text of the existing row; both branches report "true".
 */
package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class SaveUserArticleNoteDao extends UpdateDao<XmlNode> {

    private static final String
        INSERT_SQL = "INSERT INTO artikel_lista_kund SET artikel_id = ?, kundnr = ?, beskrivning = TRIM(BOTH ' ' FROM ?), datum = NOW(), ts = NOW()",
        UPDATE_SQL = "UPDATE artikel_lista_kund SET beskrivning = TRIM(BOTH ' ' FROM ?), ts = NOW() WHERE id = ?";

    /**
     * params are read by position as note id, article id, customer number and note text, and the
     * text is trimmed of surrounding spaces in SQL.
     */
    @Override
    public XmlNode update(String... params) {
        XmlNode result = NodeFactory.createNode("result");

        /*
         * An id of 0 means no previous note exists
         */
        if (params[0].equals("0")) {
            this.getInsertHelper().insert(INSERT_SQL, params[1], params[2], params[3]);
            result.addText("true");
        } else {
            this.getUpdateHelper().update(UPDATE_SQL, params[3], params[0]);
            result.addText("true");
        }

        return result;
    }
}
