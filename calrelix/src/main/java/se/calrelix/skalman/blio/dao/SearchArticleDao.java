/*
 * Builds article searches over titles and body text, limited to rows whose access value is zero or
 * more, and returns the matching rows as XML. Each overload adds filters: a single id, then a text
 * pattern, then an optional category, year and subject. Every filter appends an SQL clause and
 * pushes its value onto a parameter list in the same order as the placeholders. The clauses and
 * the list must stay aligned when a filter is added or moved.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.digitman.lightxml.XmlNode;

public class SearchArticleDao extends BaseDao<XmlNode> {

    private static final String
        BASE_SQL = "SELECT a.id, a.datum AS created, a.nummer AS number, a.titel AS title, a.beskrivning AS summary, a.ingress AS introduction, a.kategori AS 'category-id', k.kategori AS 'category-label' FROM artikel AS a, kategorilista AS k WHERE a.tillgang >= 0 AND a.kategori = k.id ",
        ORDER_SQL = " ORDER BY datum desc";

    @Override
    public XmlNode get(int id) {
        // The id is an int, so it is concatenated into the SQL instead of being bound as a
        // parameter.
        String querySql = "AND a.id = " + id;
        return this.getAccessHelper().getXmlResult(BASE_SQL + querySql + ORDER_SQL);
    }

    public XmlNode get(String queryString) {

        String querySql = "AND (a.titel like ? OR a.brodtext LIKE ?)";
        // The text is wrapped in % wildcards for a contains match, so an empty query gives %%,
        // which matches any non-null value.
        String pattern = "%" + queryString + "%";
        return this.getAccessHelper().getXmlResult(BASE_SQL + querySql + ORDER_SQL, pattern, pattern);
    }

    public XmlNode get(String queryString, String category) {

        String querySql = "AND (a.titel like ? OR a.brodtext LIKE ?)";
        String pattern = "%" + queryString + "%";
        List<Object> params = new ArrayList<>();
        params.add(pattern);
        params.add(pattern);
        // In this overload only null skips the category filter, and an empty string is still bound
        // and compared.
        if(category != null) {
            querySql += " AND a.kategori = ?";
            params.add(category);
        }
        return this.getAccessHelper().getXmlResult(BASE_SQL + querySql + ORDER_SQL, params.toArray());
    }

    public XmlNode get(String queryString, String category, String year) {

        String querySql = "AND (a.titel like ? OR a.brodtext LIKE ?)";
        String pattern = "%" + queryString + "%";
        List<Object> params = new ArrayList<>();
        params.add(pattern);
        params.add(pattern);
        // In this overload both null and an empty string skip the category and year filters.
        if(category != null && category.length() > 0) {
            querySql += " AND a.kategori = ?";
            params.add(category);
        }
        if(year != null && year.length() > 0) {
            // The year is matched against the four-digit year text of the article date, for
            // example "2010".
            querySql += " AND DATE_FORMAT(a.datum, '%Y') = ?";
            params.add(year);
        }
        return this.getAccessHelper().getXmlResult(BASE_SQL + querySql + ORDER_SQL, params.toArray());
    }

    public XmlNode get(String queryString, String category, String year, String subject) {
        List<Object> params = new ArrayList<>();
        // The query is built from scratch instead of from BASE_SQL so that the subject table can
        // join the FROM list, and it has no ORDER BY.
        String querySql = "SELECT a.id, a.datum AS created, a.nummer AS number, a.titel AS title, a.beskrivning AS summary, a.ingress AS introduction, a.kategori AS 'category-id', k.kategori AS 'category-label' FROM artikel AS a, kategorilista AS k";
        if(subject != null && subject.length() > 0) {
            querySql += ", amnesregister as s";
        }
        querySql += " WHERE a.tillgang >= 0 AND a.kategori = k.id";
        // The subject value goes into params before the two patterns because its placeholder comes
        // first in the SQL.
        if(subject != null && subject.length() > 0) {
            querySql += " AND s.amne = ? AND s.artikel = a.nummer";
            params.add(subject);
        }
        querySql += " AND (a.titel like ? OR a.brodtext LIKE ?)";
        String pattern = "%" + queryString + "%";
        params.add(pattern);
        params.add(pattern);
        if(category != null && category.length() > 0) {
            querySql += " AND a.kategori = ?";
            params.add(category);
        }
        if(year != null && year.length() > 0) {
            querySql += " AND DATE_FORMAT(a.datum, '%Y') = ?";
            params.add(year);
        }
        return this.getAccessHelper().getXmlResult(querySql, params.toArray());
    }

    /**
     * Runs a text search with empty category, year and subject, so only the text condition
     * applies.
     */
    public static void main(String[] args) {

        XmlNode result = new SearchArticleDao().get("h\u00f6gtryckstv\u00e4tt", "", "", "");
        System.out.println(result.toString());

    }
}
