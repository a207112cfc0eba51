/*
 * Ranks articles by how many visit-log rows each got within a recent window of days, and returns
 * the top rows as XML through the inherited access helper. The two shorter get overloads fill in
 * DEFAULT_NUMBER_OF_DAYS and DEFAULT_LIMIT and pass them to the two-argument form, which is the
 * only one that runs the query.
 */
package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.XmlNode;

public class MostVisitedArticlesDao extends BaseDao<XmlNode> {

    public static final int DEFAULT_NUMBER_OF_DAYS = 7;
    public static final int DEFAULT_LIMIT = 10;
    /**
     * The first placeholder is the number of days back from NOW() and the second is the row limit.
     * Rows are grouped per article and sorted by visit count, highest first, and last-visited is
     * formatted as year-month-day.
     */
    private static final String
        GET = "SELECT "
                + "a.id, a.nummer AS number, a.titel AS title, a.datum AS created, a.kategori AS 'category-id', "
                + "k.kategori AS 'category-label', a.beskrivning AS summary, a.ingress AS 'introduction', "
                + "COUNT(v.id) AS visits, DATE_FORMAT(MAX(v.visited), '%Y-%m-%d') AS 'last-visited'"
                + "FROM article_visit_log AS v, "
                + "artikel AS a, kategorilista AS k "
                + "WHERE v.article_id = a.id AND a.kategori = k.id "
                + "AND v.visited >= DATE_SUB(NOW(), INTERVAL ? DAY) "
                + "GROUP BY v.article_id "
                + "ORDER BY visits DESC "
                + "LIMIT ?";

    @Override
    public XmlNode get(int lastNumberOfDays) {
        /*
         * Show articles visited the last given number of days.
         */
        return this.get(lastNumberOfDays, DEFAULT_LIMIT);
    }

    public XmlNode get() {
        /*
         * Show articles visited the last 7 days.
         */
        return this.get(DEFAULT_NUMBER_OF_DAYS, DEFAULT_LIMIT);
    }

    /**
     * Example: get(30, 5) returns at most five articles visited in the last 30 days, with the most
     * visited first.
     */
    public XmlNode get(int lastNumberOfDays, int limit) {
        /*
         * Show articles visited the last given number of days.
         */
        return this.getAccessHelper().getXmlResult(GET, lastNumberOfDays, limit);
    }
}
