/*
 * Fills and reaches the test database for the blio service tests. load empties every table, runs
 * the SQL script, and adds one facts article per BlioProperties entry with the body from factBody,
 * plus one new-car price link. A static flag makes later load calls return after connecting,
 * without emptying or refilling. update and value each run one parameterized statement on a fresh
 * connection, and call sends string arguments to a blio service and returns its XML.
 */
package se.calrelix.skalman.blio;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import se.calrelix.skalman.ServiceCallerFactory;
import se.calrelix.skalman.blio.dbaccess.BlioConnectionFactory;
import se.calrelix.skalman.blio.properties.BlioProperties;
import se.digitman.lightxml.XmlNode;

/**
 * The test rows: every table of the database of dbproperties.xml is emptied once per run and filled from
 * blio-testdata.sql, plus one facts article for each entry of BlioProperties, whose body holds the elements (mostly
 * tables) that the facts DAOs fill. A test that needs the database is skipped when it cannot be reached.
 */
public class BlioTestDatabase {

    /**
     * Each id becomes one empty table in factBody, in this order, after the texts.
     */
    private static final String[] FACT_BODY_IDS = {"select-year", "years-container", "traktamenten-ar-land",
        "traktamenten", "traktamentsreduceringar", "euro-lander-bokslut", "valutakurser-bokslut", "diskonto",
        "schablonavdrag-1", "schablonavdrag-2", "schablonavdrag-3", "schablonavdrag-4", "drivmedelsforman-info",
        "prisbasbelopp-info", "sexarsbilar", "sexarsbilar-info",
        "skatteverket-lank", "max-100-inkomstbasbelopp", "gransbeloppstabell", "loneunderlagstabell",
        "schablonregeltabell", "sparregeltabell", "upprakningsrantetabell", "utdelningsberakning", "schablonavdrag",
        "arbetsgivaravgifter", "arbetsgivaravgifter-specifikation", "statslaneranta", "statslaneranta-snitt",
        "sjukforsakringsavgifter", "rantefordelning", "lan-med-rorlig-ranta", "basranta", "rantor", "drojsmalsranta",
        "hogsta-pensionsgrunande-inkomst", "maxmimal-pensionsgrundande-inkomst",
        "maxmimal-pensionsgrundande-inkomst-fore-avdrag", "minsta-inkomst-for-atp", "minsta-inkomst-for-systemet",
        "allman-pensionsavgift", "skattereduktion", "villkor-for-fortidsaterbetalning", "forhojt-prisbasbelopp-tabell",
        "inkomstbasbelopp-paverkan", "inkomstbasbelopp-tabell", "prisbasbelopp-paverkan", "prisbasbelopp-tabell",
        "inkomstskatt-tabeller", "no-and-reduced-fee", "referensranta", "info-inkomst", "info-tillagg",
        "tjanstepensionsforsakring", "hogsta-sjukpenninggrundande-inkomst", "undantag-2006",
        "schablonavdrag-egenavgifter", "kontrollupgift-exempel", "kontrolluppgifter-info", "schablonrantor",
        "brytpunkter", "formansvarden", "skv-ref", "euro-lander-moms", "valutakurser-moms"};

    /** Elements that some facts DAOs fill in their own way, some with placeholders to replace. */
    private static final String FACT_BODY_TEXTS = "<ul id=\"regler\">[belopp1] [ar1] [belopp2] [ar2]<li/></ul>"
            + "<p id=\"levnadskostnader\"><span/></p>"
            + "<p id=\"info\">[belopp1] [ar1] [belopp2] [ar2]</p><p id=\"arbetsgivaravgifter-info\">[inkar]</p>"
            + "<p id=\"info-schablonavdrag-egenavgifter\">[inkar] [taxar] [egenavg]</p>"
            + "<p id=\"basranta-info\">[aktuell]</p>";

    /**
     * Read and set only inside the synchronized load, so the filling finishes at most once while
     * the class stays loaded; a failed attempt leaves it false.
     */
    private static boolean loaded;

    public static synchronized void load() throws Exception {
        Connection conn = connect();
        // The check sits inside the try so that finally closes the connection on the early return
        // too.
        try (Statement stmt = conn.createStatement()) {
            if (loaded) {
                return;
            }
            List<String> tables = new ArrayList<>();
            // Names are collected first and this result set is closed, because running TRUNCATE on
            // the same Statement would close a result set still being read.
            try (ResultSet rs = stmt.executeQuery("SHOW TABLES")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                // Table names cannot be bound as parameters, so each name from SHOW TABLES goes
                // straight into the statement.
                stmt.executeUpdate("TRUNCATE TABLE " + table);
            }
            try (InputStream in = BlioTestDatabase.class.getResourceAsStream("blio-testdata.sql")) {
                // Whole-line -- comments are removed first ((?m) makes ^ and $ match at each
                // line), so a semicolon in a comment cannot split a statement.
                String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
                // A statement ends at a semicolon followed by optional whitespace and a newline,
                // so a semicolon with text after it on the same line stays in the statement; blank
                // pieces, such as the tail after the last statement, are skipped.
                for (String sql : script.split(";\\s*\n")) {
                    if (!sql.isBlank()) {
                        stmt.executeUpdate(sql);
                    }
                }
            }
            for (Map.Entry<Object, Object> fact : new BlioProperties().entrySet()) {
                // The key becomes the id and CONCAT builds the number from that id, so key 5 gives
                // F5; every facts article gets the same date, category 9 and body.
                update("INSERT INTO artikel SET id = ?, nummer = CONCAT('F', id), datum = '2010-01-04', titel = ?, "
                        + "kategori = 9, brodtext = ?", fact.getKey(), fact.getValue(), factBody());
            }
            update("INSERT INTO nybilspriser_lankar SET ar = 2024, url = ?",
                    BlioTestDatabase.class.getResource("new-car-prices.xml").toString());
            // Set only after every step has succeeded; if one throws, the next load starts over
            // from the truncation.
            loaded = true;
        } finally {
            conn.close();
        }
    }

    /**
     * The stored body of every facts article.
     */
    public static String factBody() {
        // The texts come first, then one table per id with one empty header row and one empty body
        // row; each call builds a new string.
        StringBuilder body = new StringBuilder(FACT_BODY_TEXTS);
        for (String id : FACT_BODY_IDS) {
            body.append("<table id=\"").append(id).append("\"><thead><tr/></thead><tbody><tr/></tbody></table>");
        }
        return body.toString();
    }

    /**
     * The database of dbproperties.xml must be up: .ci/services starts it.
     */
    public static Connection connect() {
        return new BlioConnectionFactory().getConnection();
    }

    public static int update(String sql, Object... params) throws Exception {
        // Parameters bind by position from 1 in the order given; the result is executeUpdate's
        // count of affected rows.
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            return stmt.executeUpdate();
        }
    }

    /**
     * The first column of the first row, or null.
     */
    public static String value(String sql, Object... params) throws Exception {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    public static XmlNode call(String service, String... args) {
        // Each call fetches the blio service caller and passes the arguments unchanged, so a wrong
        // argument count reaches the service itself.
        return ServiceCallerFactory.getServiceCaller("blio").callService(service, args);
    }
}
