/*
 * Calls the note, logging and book-update services through BlioTestDatabase.call and, for the ones
 * that write, reads the stored rows back with value, which runs an SQL query and returns one value
 * as text. The database is loaded once for the class and written rows stay for later tests, which
 * is why counts such as 1 then 2 can only be trusted on keys no other test touches. unknownService
 * checks that a name with no service behind it throws SkalmanException.
 */
package se.calrelix.skalman.blio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static se.calrelix.skalman.blio.ArticleServicesTest.column;
import static se.calrelix.skalman.blio.BlioTestDatabase.call;
import static se.calrelix.skalman.blio.BlioTestDatabase.value;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import se.calrelix.skalman.SkalmanException;
import se.digitman.lightxml.XmlNode;

/**
 * The services of a customer's notes, the logs and the book updates; each test uses keys of its own.
 */
public class UserServicesTest {

    @BeforeClass
    public static void load() throws Exception {
        // Once per class, not per test, so writes made by one test are still present in the next.
        BlioTestDatabase.load();
    }

    @Test
    public void getUserArticleNote() {
        // The quotes in the stored title come back escaped as &quot; in the serialized row.
        String note = "<row><id>1</id><user-id>1001</user-id><description>Läs igen</description><created>2024-03-06</created>"
                + "<last-visited>2024-03-07</last-visited><is-updated>1</is-updated><article><id>3001</id>"
                + "<number>24:01</number><created>2024-03-05</created><category id=\"2\">Skatt</category>"
                + "<title>Moms på &quot;tjänster&quot;</title><summary>Om moms</summary><introduction>Momsen</introduction>"
                + "</article></row>";
        assertEquals(note, call("getUserArticleNote", "3001", "1001").getChild("row").toString());
        // A single argument is the note id; two are the article id and the customer, and both lead
        // to the same row.
        assertEquals(note, call("getUserArticleNote", "1").getChild("row").toString());
        // No note of this customer: id 0 and the article only.
        assertEquals("0 3003", call("getUserArticleNote", "3003", "1001").getXmlNode("id").getText() + " "
                + call("getUserArticleNote", "3003", "1001").getXmlNode("article").getChild("id").getText());
    }

    @Test
    public void getUserArticles() {
        XmlNode result = call("getUserArticles", "1001");
        // Both notes of customer 1001 are listed, in id order.
        assertEquals(List.of("1", "2"), column(result, "id"));
        // The article was updated after the first note's last visit only.
        assertEquals(List.of("1", "0"), column(result, "is-updated"));
        assertEquals(List.of("Läs igen", "Viktig"), column(result, "description"));
    }

    /** Note id 0 inserts a new note, another id updates that note. */
    @Test
    public void saveUserArticleNoteNewOrUpdate() throws Exception {
        assertEquals("<result>true</result>", call("saveUserArticleNote", "0", "3003", "2002", " Ny anteckning ").toString());
        // The generated id is read back, so the update below does not depend on how many notes
        // exist.
        String id = value("SELECT id FROM artikel_lista_kund WHERE kundnr = '2002' AND artikel_id = 3003");
        assertEquals("Ny anteckning", call("getUserArticleNote", "3003", "2002").getXmlNode("description").getText());
        // A non-zero id updates that note in place.
        call("saveUserArticleNote", id, "3003", "2002", "Ändrad");
        assertEquals("Ändrad", call("getUserArticleNote", id).getXmlNode("description").getText());
        // A count of 1 proves the second save updated the note rather than adding a row.
        assertEquals("1", value("SELECT COUNT(*) FROM artikel_lista_kund WHERE kundnr = '2002'"));
    }

    /** The first sign-in of a key inserts a row, later ones count in it. */
    @Test
    public void logSignIn() throws Exception {
        assertEquals("<result>true</result>", call("logSignIn", "5001").toString());
        assertEquals("1", value("SELECT count FROM loginlog WHERE kundnr = '5001'"));
        // The second sign-in of the same key increments the stored count instead of inserting.
        call("logSignIn", "5001");
        assertEquals("2", value("SELECT count FROM loginlog WHERE kundnr = '5001'"));
    }

    @Test
    public void logArticleSignIn() throws Exception {
        // The count is kept per key and article number pair.
        assertEquals("<result>true</result>", call("logArticleSignIn", "5002", "24:01").toString());
        assertEquals("1", value("SELECT count FROM loginlog_artikel WHERE name = '5002' AND nummer = '24:01'"));
        call("logArticleSignIn", "5002", "24:01");
        assertEquals("2", value("SELECT count FROM loginlog_artikel WHERE name = '5002' AND nummer = '24:01'"));
    }

    @Test
    public void signInLog() throws Exception {
        // The result names the branch taken: insert on the first call, update on the second, after
        // which counter is 2.
        assertEquals("<result><row>insert</row></result>", call("signInLog", "5003", "ref", "/a", "24:01").toString());
        assertEquals("<result><row>update</row></result>", call("signInLog", "5003", "ref", "/a", "24:01").toString());
        assertEquals("2", value("SELECT counter FROM sign_in_log WHERE customer_id = '5003'"));
    }

    @Test
    public void logGetArticle() throws Exception {
        // An id and a number, each logged as a visit of 3004.
        assertEquals("<result/>", call("logGetArticle", "3004", "23:10").toString());
        // Each logged visit is its own row, so this counts rows rather than reading a counter.
        assertEquals("2", value("SELECT COUNT(*) FROM article_visit_log WHERE article_id = 3004"));
    }

    @Test
    public void logSearch() {
        // Unlike the other log services, logSearch returns no result node at all.
        assertNull(call("logSearch", "5004", "3", "moms"));
    }

    @Test
    public void searchLog() throws Exception {
        // The query text and the hit count are stored as given.
        assertEquals("<result><insert>true</insert></result>", call("searchLog", "5005", "moms", "4").toString());
        assertEquals("moms 4", value("SELECT CONCAT(query_string, ' ', number_of_hits) FROM search_query_log "
                + "WHERE customer_id = '5005'"));
    }

    @Test
    public void updateBookUpdates() throws Exception {
        // The result lists the id of the row stored for product P7, compared here with the id read
        // straight from the table.
        XmlNode result = call("updateBookUpdates", "3002", "P7", "3");
        assertEquals(List.of(value("SELECT id FROM book_plus_calrelix WHERE prodnr = 'P7'")), column(result, "id"));
    }

    @Test
    public void updateUsedArticles() throws Exception {
        XmlNode result = call("updateUsedArticles", "3006");
        // This result keeps the underscore column name article_id rather than a hyphenated one.
        assertEquals(List.of("3006"), column(result, "article_id"));
        assertEquals(List.of(value("SELECT id FROM book_updates_used_articles WHERE article_id = 3006")),
                column(result, "id"));
    }

    @Test(expected = SkalmanException.class)
    public void unknownService() {
        // A name with no service throws instead of returning an empty result.
        call("getNothing");
    }
}
