/*
 * Reads law acts joined to their law group through AccessHelper and turns each result row into a
 * LawAct with LawActAssembler. The two public methods differ only in the ORDER BY clause appended
 * to one shared query.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.entity.LawAct;
import se.calrelix.skalman.blio.law.LawActAssembler;
import se.digitman.lightxml.XmlNode;

/**
 *
 * Reads the law acts, each with its law group (lagbok).
 * 
 */
public class LawDao {

    private static final AccessHelper accessHelper = new AccessHelper();

    /**
     * The aliases become the child node names of each row. The trailing space lets ORDER BY be
     * appended directly.
     */
    private static final String BASE_SQL = "SELECT l.id, l.namn AS label, l.akt AS act, l.sfs AS 'sfs-number', " +
            "g.id AS 'group-id', g.namn AS 'group-label' FROM lagar AS l, lagbocker AS g WHERE l.lagbok = g.id ";

    public static List<LawAct> getAllSortedByGroup() {
        return get(BASE_SQL + "ORDER BY g.namn, l.namn");
    }

    public static List<LawAct> getAllSortedByLabel() {
        return get(BASE_SQL + "ORDER BY l.namn");
    }

    private static List<LawAct> get(String sql) {
        List<LawAct> lawActList = new ArrayList<LawAct>();
        // A logged SQLException gives only the rows read so far, so the list may be short or
        // empty.
        for (XmlNode node : accessHelper.getXmlResult(sql).getChildren("row")) {
            lawActList.add(LawActAssembler.getEntity(node));
        }
        return lawActList;
    }
}
