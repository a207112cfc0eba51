package se.calrelix.skalman.blio;

import static org.junit.Assert.assertEquals;
import static se.calrelix.skalman.blio.ArticleServicesTest.column;
import static se.calrelix.skalman.blio.BlioTestDatabase.call;
import static se.calrelix.skalman.blio.BlioTestDatabase.value;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import se.calrelix.skalman.blio.search.ArticleIndexer;
import se.calrelix.skalman.blio.search.Server;
import se.digitman.lightxml.XmlNode;

/**
 * The article search services on Solr (tools/services.sh starts it on this machine), on the rows of
 * blio-testdata.sql. Each test starts from an empty index.
 */
public class ArticleSearchTest {

    @BeforeClass
    public static void load() throws Exception {
        BlioTestDatabase.load();
        Server.getSolrServer().ping();
    }

    @Before
    public void emptyIndex() {
        new ArticleIndexer().deleteIndex();
    }

    /** The hits (rows of result set 2) of a search. */
    private static XmlNode hits(XmlNode result) {
        return result.getChildren("result-set").get(1);
    }

    @Test
    public void indexAndSearch() {
        // By id and by number.
        assertEquals(List.of("3001", "24:02", "24:03"), column(call("indexArticle", "3001", "24:02", "24:03"), "id"));

        // Newest first, numbered from the offset; the hit count is over all pages.
        XmlNode result = call("articleSearch", "om", "1", "5");
        assertEquals("<row nbr=\"1\"><search-terms>om</search-terms><number-found>3</number-found><offset>1</offset>"
                + "<number-of-rows>5</number-of-rows></row>", result.getChild("result-set").getChild("row").toString());
        assertEquals("<row nbr=\"2\"><id>3001</id><number>24:01</number><author>ANNA</author>"
                + "<title>Moms på \"tjänster\"</title><created>2024-03-05</created><updated>2024-04-01</updated>"
                + "<category>Skatt</category><subjects><subject>Moms</subject><subject>Skatt</subject></subjects>"
                + "<summary>Om moms</summary></row>", hits(result).getChildren().get(0).toString().replace("&quot;", "\""));
        assertEquals(List.of("3001", "3003"), column(hits(result), "id"));
        assertEquals(List.of("3002", "3001"), column(hits(call("articleSearch", "om", "0", "2")), "id"));

        // The terms hit the title, summary and text of the body, all of them.
        assertEquals(List.of("3001"), column(hits(call("articleSearch", "procent")), "id"));
        assertEquals(List.of("3002"), column(hits(call("articleSearch", "om lön")), "id"));
    }

    @Test
    public void removeArticleIndex() {
        call("indexArticle", "3001", "3002");
        assertEquals(List.of("3001"), column(call("removeArticleIndex", "3001"), "id"));
        assertEquals(List.of("3002"), column(hits(call("articleSearch", "om")), "id"));
    }

    @Test
    public void createIndex() throws Exception {
        // Every published article but the link lists, and no draft.
        new ArticleIndexer().createIndex();
        assertEquals(value("SELECT COUNT(*) FROM artikel WHERE nummer != 'L' AND tillgang >= 0"),
                call("articleSearch", "*:*").getXmlNode("number-found").getText());
        assertEquals("0", call("articleSearch", "utkast").getXmlNode("number-found").getText());
        assertEquals(List.of("3006"), column(hits(call("articleSearch", "internt")), "id"));
    }

    @Test
    public void searchWithWrongNumberOfParameters() {
        call("indexArticle", "3001");
        assertEquals("<empty-result-set/>", call("articleSearch", "moms", "0", "20", "x").toString());
    }
}
