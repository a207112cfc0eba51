package se.calrelix.skalman.blio.dbaccess;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import se.calrelix.skalman.blio.BlioTestDatabase;

/**
 * The rules of getXmlResult that the services rest on.
 */
public class AccessHelperTest {

    private final AccessHelper accessHelper = new AccessHelper();

    @BeforeClass
    public static void load() throws Exception {
        BlioTestDatabase.load();
    }

    /**
     * One row element a row, numbered from 1, with one child a column named by its label; dates as yyyy-MM-dd; NULL
     * as an empty element; the article body as parsed xml.
     */
    @Test
    public void rowAndColumnNaming() {
        assertEquals("<result><row nbr=\"1\"><id>3002</id><category-id>1</category-id><created>2024-03-20</created>"
                + "<updated/><body><p>Lön</p></body></row><row nbr=\"2\"><id>3003</id><category-id>1</category-id>"
                + "<created>2024-01-10</created><updated/><body><p>Bil</p></body></row></result>",
                accessHelper.getXmlResult("SELECT id, kategori AS 'category-id', DATE_ADD(datum, INTERVAL 0 SECOND) AS created, "
                        + "updated, brodtext AS body FROM artikel WHERE kategori = ? AND nummer LIKE ? ORDER BY id", 1, "24:%")
                        .toString());
    }

    /** A single value is also the text of the result; more columns, more rows or none give "". */
    @Test
    public void singleValueAsText() {
        assertEquals("24:01", accessHelper.getXmlResult("SELECT nummer FROM artikel WHERE id = ?", 3001).getText());
        assertEquals("", accessHelper.getXmlResult("SELECT nummer FROM artikel WHERE id = ?", 1).getText());
        assertEquals("", accessHelper.getXmlResult("SELECT nummer, titel FROM artikel WHERE id = ?", 3001).getText());
        assertEquals("", accessHelper.getXmlResult("SELECT nummer FROM artikel WHERE id IN (?, ?)", 3001, 3002).getText());
    }
}
