/*
 * JUnit tests that call the blio article services through BlioTestDatabase.call and compare the
 * XML returned against the rows that BlioTestDatabase.load puts in. Checks either compare a row's
 * full XML text, pull one child per row with column, or pick one row with row; ArticleSearchTest
 * imports column too. All tests share the loaded rows, and only getMostVisitedArticles writes to
 * the database, adding visit rows.
 */
package se.calrelix.skalman.blio;

import static org.junit.Assert.assertEquals;
import static se.calrelix.skalman.blio.BlioTestDatabase.call;
import static se.calrelix.skalman.blio.BlioTestDatabase.update;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import se.digitman.lightxml.XmlNode;

/**
 * The article services, on the rows of blio-testdata.sql.
 */
public class ArticleServicesTest {

    @BeforeClass
    public static void load() throws Exception {
        // load keeps a flag, so when another test class has already filled the database in this
        // run it returns without emptying or refilling it.
        BlioTestDatabase.load();
    }

    /** The text of the given child of each child (row) that has one, e.g. the ids. */
    static List<String> column(XmlNode result, String name) {
        // Rows lacking the child are skipped, so the list can be shorter than the row count; for
        // example, category-only rows in getArticlesByMonth add nothing to the ids.
        List<String> values = new ArrayList<>();
        for (XmlNode row : result.getChildren()) {
            if (row.getChild(name) != null) {
                values.add(row.getChild(name).getText());
            }
        }
        return values;
    }

    /** The first child (row) whose given child has the given text. */
    static XmlNode row(XmlNode result, String name, String text) {
        for (XmlNode row : result.getChildren()) {
            // The child is checked for first, so rows lacking it are passed over; null is returned
            // when no row matches.
            if (row.getChild(name) != null && row.getChild(name).getText().equals(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void getArticle() {
        // By id, by number, the last article for an empty value, and a link-list article.
        XmlNode result = call("getArticle", "3001", "24:02", "", "3007");
        // Only the first row is compared in full: the quotes in the title appear escaped, and the
        // body link is in its GoToArticle.do form.
        assertEquals("<row nbr=\"1\"><id>3001</id><number>24:01</number><created>2024-03-05</created>"
                + "<category id=\"2\">Skatt</category><title>Moms på &quot;tjänster&quot;</title><summary>Om moms</summary>"
                + "<introduction>Momsen</introduction><author>Anna</author><updated>2024-04-01</updated><status>1</status>"
                + "<is-published>true</is-published><subjects><subject id=\"1\">Moms</subject><subject id=\"8\">Skatt</subject>"
                + "</subjects><article-body><div id=\"article-body-3001\" class=\"article-body\"><p id=\"moms\">Moms är <b>25</b>"
                + " procent, se GoToArticle.do?number=24:02</p><p>Slut</p></div></article-body></row>",
                result.getChildren("row").get(0).toString());
        // One row per value, in call order: 24:02 resolves to 3002, the empty value to 3006, and
        // the link list to 3007.
        assertEquals(List.of("3001", "3002", "3006", "3007"), column(result, "id"));
        // Every row carries an updated element, but only 3001's has text.
        assertEquals(List.of("2024-04-01", "", "", ""), column(result, "updated"));
        // The link-list article's body is an empty wrapper div.
        assertEquals("<div id=\"article-body-3007\" class=\"article-body\"/>",
                result.getChildren("row").get(3).getChild("article-body").getChild("div").toString());
    }

    @Test
    public void getArticleById() {
        // Unlike getArticle, this result has a result root, the title's quotes come back as
        // apostrophes, and category is an id with a separate category_label.
        assertEquals("<result><row nbr=\"1\"><id>3001</id><number>24:01</number><title>Moms på 'tjänster'</title>"
                + "<description>Om moms</description><category>2</category><category_label>Skatt</category_label>"
                + "<created>2024-03-05</created></row></result>", call("getArticleById", "3001").toString());
    }

    @Test
    public void getArticleByNumber() {
        assertEquals("<result><row nbr=\"1\"><id>3002</id><number>24:02</number><title>Löneskatt</title>"
                + "<description>Om lön</description><category>1</category><category_label>Nyheter</category_label>"
                + "<created>2024-03-20</created></row></result>", call("getArticleByNumber", "24:02").toString());
    }

    @Test
    public void getArticleContent() {
        // The link that getArticle gives as GoToArticle.do?number=24:02 appears here as
        // artikel.gml?nummer=24:02.
        assertEquals("<result><row nbr=\"1\"><title>Moms på &quot;tjänster&quot;</title><content><p id=\"moms\">Moms är "
                + "<b>25</b> procent, se artikel.gml?nummer=24:02</p><p>Slut</p></content></row></result>",
                call("getArticleContent", "3001").toString());
    }

    @Test
    public void getArticleYears() {
        // Newest year first.
        assertEquals(List.of("2024", "2023", "2010"), column(call("getArticleYears"), "year"));
    }

    @Test
    public void getArticlesByMonth() {
        // The fourth result set lists March 2024's articles, each preceded by a row naming its
        // category, here Nyheter, Skatt and then Internt.
        XmlNode result = call("getArticlesByMonth", "2024", "3");
        assertEquals("<result-set nbr=\"4\"><row nbr=\"1\"><category id=\"1\">Nyheter</category></row><row nbr=\"2\">"
                + "<id>3002</id><number>24:02</number><created>2024-03-20</created><title>Löneskatt</title>"
                + "<summary>Om lön</summary><introduction>Lönen</introduction></row><row nbr=\"3\"><category id=\"2\">"
                + "Skatt</category></row><row nbr=\"4\"><id>3001</id><number>24:01</number><created>2024-03-05</created>"
                + "<title>Moms på &quot;tjänster&quot;</title><summary>Om moms</summary><introduction>Momsen</introduction>"
                + "</row><row nbr=\"5\"><category id=\"7\">Internt</category></row><row nbr=\"6\"><id>3006</id>"
                + "<number>24:05</number><created>2024-03-28</created><title>Internt</title><summary>Intern</summary>"
                + "<introduction></introduction></row></result-set>", result.getChildren("result-set").get(3).toString());
    }

    /**
     * No value: the last month of the last year; one or two characters: a month of the last year; more: a year and
     * its last month; two values: year and month. The header, the selected year and the selected month follow.
     */
    @Test
    public void monthAndYearParametersOfGetArticlesByMonth() {
        // Calls and expected strings pair by index: no value gives March 2024, "1" January 2024,
        // "2023" that year's last month November, and 2024 with 1 January 2024.
        String[][] calls = {{}, {"1"}, {"2023"}, {"2024", "1"}};
        String[] expected = {"mars 2024 2024 3", "januari 2024 2024 1", "november 2023 2023 11", "januari 2024 2024 1"};
        for (int i = 0; i < calls.length; i++) {
            List<XmlNode> sets = call("getArticlesByMonth", calls[i]).getChildren("result-set");
            // The first result set's label starts the string; the year set (1) and then the month
            // set (2) each add the entry marked selected="true".
            StringBuilder selected = new StringBuilder(sets.get(0).getXmlNode("label").getText());
            for (int set = 1; set <= 2; set++) {
                for (XmlNode row : sets.get(set).getChildren("row")) {
                    XmlNode node = row.getChild(set == 1 ? "year" : "month");
                    if (node.getAttribute("selected").equals("true")) {
                        selected.append(" ").append(node.getText());
                    }
                }
            }
            assertEquals(expected[i], selected.toString());
        }
    }

    @Test
    public void getArticles() {
        // Not 3004 (used in a book update), 3006 (category 7), 3007 (L) nor the facts articles (id 3000 or less).
        assertEquals(List.of("3001", "3002", "3003", "3005"), column(call("getArticles"), "id"));
    }

    @Test
    public void getLatestArticles() {
        // Three articles asked for, newest first; 3004 appears here although getArticles leaves it
        // out.
        assertEquals(List.of("3004", "3001", "142"), column(call("getLatestArticles", "3", "exclude-1-7"), "id"));
    }

    @Test
    public void getMostVisitedArticles() throws Exception {
        // Three visits to 3002 now; for 3003, one a day ago and three nine days ago.
        update("INSERT INTO article_visit_log (article_id, visited) VALUES (3002, NOW()), (3002, NOW()), (3002, NOW()), "
                + "(3003, DATE_SUB(NOW(), INTERVAL 1 DAY)), (3003, DATE_SUB(NOW(), INTERVAL 9 DAY)), "
                + "(3003, DATE_SUB(NOW(), INTERVAL 9 DAY)), (3003, DATE_SUB(NOW(), INTERVAL 9 DAY))");
        // The expected 1 for 3003 counts only the visit a day ago and not the three of nine days
        // ago, so the argument 7 bounds the visits counted; 3002's three put it first.
        XmlNode result = call("getMostVisitedArticles", "7");
        XmlNode first = result.getChildren("row").get(0);
        // Joined with spaces so one assertion checks the top row's id, visit count and category
        // label.
        assertEquals("3002 3 Nyheter", first.getChild("id").getText() + " " + first.getChild("visits").getText() + " "
                + first.getChild("category-label").getText());
        assertEquals("1", row(result, "id", "3003").getChild("visits").getText());
    }

    @Test
    public void getQuestionOfTheDay() {
        XmlNode row = call("getQuestionOfTheDay").getChild("row");
        // One assertion checks the single row's id, title and body div, joined by spaces.
        assertEquals("3002 Löneskatt <div id=\"article-body-3002\" class=\"article-body\"><p>Lön</p></div>",
                row.getChild("id").getText() + " " + row.getChild("title").getText() + " "
                + row.getChild("article-body").getChild("div"));
    }

    @Test
    public void getFactArticles() {
        List<XmlNode> sets = call("getFactArticles").getChildren("result-set");
        // The first result set lists initial letters, starting with A.
        assertEquals("<row nbr=\"1\"><letter>A</letter></row>", sets.get(0).getChildren("row").get(0).toString());
        XmlNode linkList = row(sets.get(1), "title", "Bilar och löner");
        // The list's own id comes first, then its linked articles' ids in order.
        assertEquals("3007 3003 3002", linkList.getChild("id").getText() + " "
                + String.join(" ", column(linkList.getChild("linked-articles"), "id")));
        // The linked articles keep their own category, not the list's.
        for (XmlNode article : linkList.getChild("linked-articles").getChildren("article")) {
            assertEquals("<category id=\"1\">Nyheter</category>", article.getChild("category").toString());
        }
    }
}
