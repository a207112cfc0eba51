/*
 * Calls each listing service through BlioTestDatabase.call on a database filled once for the
 * class, then compares either whole row elements as XML strings or one column across all rows,
 * read with ArticleServicesTest.column. The full strings pin element order, nbr numbering from 1
 * within each parent and how empty or NULL columns are written, so any change to a service's query
 * or XML shape fails here. Both whole-row and column checks depend on the row order each service's
 * query gives.
 */
package se.calrelix.skalman.blio;

import static org.junit.Assert.assertEquals;
import static se.calrelix.skalman.blio.ArticleServicesTest.column;
import static se.calrelix.skalman.blio.BlioTestDatabase.call;

import java.time.LocalDate;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import se.digitman.lightxml.XmlNode;

/**
 * The services that list categories, subjects, forms, e-books, law acts and dates, on the rows of blio-testdata.sql.
 */
public class ListServicesTest {

    @BeforeClass
    public static void load() throws Exception {
        // Runs once before any test, so every call below reads the same rows.
        BlioTestDatabase.load();
    }

    @Test
    public void getCalculationForms() {
        XmlNode result = call("getCalculationForms");
        // A result set with no categories is written as an empty element with its nbr, id and
        // label attributes only.
        assertEquals("<result-set nbr=\"1\" id=\"2\" label=\"Mallar\"/>", result.getChildren("result-set").get(0).toString());
        // A category's rows come before its sub-categories, and numbering restarts at 1 inside
        // each parent, so the sub-category's row is nbr 1 again; empty columns stay as open and
        // close tags.
        assertEquals("<result-set nbr=\"2\" id=\"1\" label=\"Blanketter\"><category nbr=\"1\" id=\"3\" label=\"Moms__blankoch skatt\">"
                + "<row nbr=\"1\"><label>Momsdeklaration</label><url>/files/moms.pdf</url><target>_blank</target>"
                + "<comments>PDF</comments><tip>Tips</tip><type>pdf</type><source>SKV</source></row><row nbr=\"2\">"
                + "<label>Skattekonto</label><url>http://example.se/skatt</url><target>_blank</target><comments></comments>"
                + "<tip></tip><type>url</type><source>SKV</source></row><sub-category nbr=\"1\" id=\"5\" label=\"Äldre\">"
                + "<row nbr=\"1\"><label>Moms 2010</label><url>/files/moms2010.pdf</url><target></target><comments></comments>"
                + "<tip></tip><type>pdf</type><source></source></row></sub-category></category>"
                + "<category nbr=\"2\" id=\"4\" label=\"Lön\"/></result-set>", result.getChildren("result-set").get(1).toString());
    }

    @Test
    public void getDoctemplates() {
        // Both service names must give exactly the same XML, so they share one result.
        assertEquals(call("getCalculationForms").toString(), call("getDoctemplates").toString());
    }

    @Test
    public void getCategories() {
        XmlNode result = call("getCategories");
        // The column helper keeps row order, so this pins both which categories are listed and
        // their order.
        assertEquals(List.of("1", "2", "7", "9"), column(result, "id"));
        // The stored description is itself an XML fragment with its own description root, so it
        // appears as parsed elements inside the column element, not as escaped text.
        assertEquals("<row nbr=\"1\"><id>1</id><label>Nyheter</label><description><description><p>Nya <b>artiklar</b></p>"
                + "</description></description><sorting-order>1</sorting-order><weight>10</weight></row>",
                result.getChildren("row").get(0).toString());
    }

    @Test
    public void getEbooks() {
        // The first row is id 2, not 1, so the listing's ordering is part of what is checked.
        assertEquals("<row nbr=\"1\"><id>2</id><label>Bokslut steg för steg</label><article-number>B200</article-number>"
                + "<edition>1</edition><description>Guide</description><publication-date>2024-02-01</publication-date>"
                + "<is-published>false</is-published></row>", call("getEbooks").getChildren("row").get(0).toString());
        assertEquals(List.of("2", "1"), column(call("getEbooks"), "id"));
        // A string argument changes the set listed: with "seb" only id 3 comes back, with none ids
        // 2 and 1.
        assertEquals(List.of("3"), column(call("getEbooks", "seb"), "id"));
    }

    @Test
    public void getLawActs() {
        XmlNode byGroup = call("getLawActs");
        // The law group is written as one element with the group id as attribute and the group
        // label as text.
        assertEquals("<row nbr=\"2\"><id>3</id><label>Aktiebolagslag</label><act>Lag</act><sfs-number>2005:551</sfs-number>"
                + "<law-group id=\"2\">Associationsrätt</law-group><url>http://www.notisum.se/rnp/sls/lag/20050551.htm</url>"
                + "</row>", byGroup.getChildren("row").get(1).toString());
        // Two group labels for three acts, so group-label elements are written once per group, not
        // once per act.
        assertEquals(List.of("Associationsrätt", "Skatterätt"), column(byGroup, "group-label"));
        assertEquals(List.of("Aktiebolagslag", "Inkomstskattelag", "Mervärdesskattelag"), column(byGroup, "label"));
        XmlNode byLabel = call("getLawActs", "byLabel");
        assertEquals(List.of(), column(byLabel, "group-label"));
        // With "byLabel" no group-label elements are written and the ids follow the alphabetical
        // order of the labels: Aktiebolagslag is 3.
        assertEquals(List.of("3", "1", "2"), column(byLabel, "id"));
    }

    @Test
    public void getSubjects() {
        XmlNode result = call("getSubjects");
        assertEquals(11, result.getChildren("row").size());
        assertEquals("<row nbr=\"2\"><id>2</id><label>Lön</label></row>", result.getChildren("row").get(1).toString());
    }

    @Test
    public void getUpcomingDates() {
        // The expected dates are computed from today, so the check holds whatever day it runs;
        // both events, 2 and 10 days ahead, fall within the argument 14 and come in date order.
        XmlNode result = call("getUpcomingDates", "14");
        // Unlike the other services, this result's root is named upcoming-dates.
        assertEquals("upcoming-dates", result.getName());
        assertEquals(List.of(LocalDate.now().plusDays(2).toString(), LocalDate.now().plusDays(10).toString()),
                column(result, "date"));
        assertEquals(List.of("Momsdeklaration", "Arbetsgivardeklaration"), column(result, "event"));
    }
}
