package se.calrelix.skalman.blio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static se.calrelix.skalman.blio.BlioTestDatabase.call;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;

import se.calrelix.skalman.blio.properties.BlioProperties;
import se.digitman.lightxml.XmlNode;

/**
 * getArticle for the facts articles: each article of BlioProperties.properties is served by its facts DAO, which fills
 * its body from the facts tables of blio-testdata.sql.
 */
public class FactsArticlesTest {

    @BeforeClass
    public static void load() throws Exception {
        BlioTestDatabase.load();
    }

    @Test
    public void getArticleOfEachFactsDao() {
        for (Object id : new BlioProperties().keySet()) {
            XmlNode row = call("getArticle", id.toString()).getChild("row");
            assertEquals(id, row.getChild("id").getText());
            // Every facts DAO adds to or changes the stored body.
            assertNotEquals(id + " " + new BlioProperties().get(id),
                    "<div id=\"article-body-" + id + "\" class=\"article-body\">" + BlioTestDatabase.factBody() + "</div>",
                    row.getChild("article-body").getChild("div").toString());
        }
    }

    @Test
    public void factsComputedFromTheRows() {
        // TemporaryWork: half the full allowance of the two last price base amounts (52 500 and 51 500 kr).
        int year = LocalDate.now().getYear();
        assertEquals("130 kr/natt inkomståren " + (year - 1) + " och " + year,
                call("getArticle", "139").getXmlNode("span").getText());
        // NewCarPrice: the prices of the file that nybilspriser_lankar points at.
        XmlNode row = call("getArticle", "121").getChild("row");
        assertEquals("car-prices-2024", row.getChild("article-body").getChild("div").getChild("div").getAttribute("id"));
        assertEquals("2024-02-01", row.getChild("updated").getText());
        // DividendForCloseCompany: the wage basis table is replaced by the filled one, not followed by it.
        String body = call("getArticle", "112").getChild("row").getChild("article-body").toString();
        String table = body.substring(body.indexOf("id=\"loneunderlagstabell\""));
        assertEquals(table, 1, table.substring(0, table.indexOf("</table>")).split("<thead").length - 1);
    }
}
