/*
 * main fills the shared static database properties and base address before starting the server, so
 * both are set before any handler runs. Each request opens its own JDBC connection. The search
 * handler appends one LIKE clause per whitespace-separated word of q and binds "%word%" to the
 * placeholders in order. A blank q returns an empty result element without reading any rows. Hit
 * URLs point back to this server's article handler. Any exception in either handler becomes a 500
 * reply whose body is the exception's text.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the web search service of the product's online content (the outside host behind
 * se.calrelix.skalman.websearch.ServiceCaller): it searches the published articles of the article services' database
 * and serves a page for each. Started by tools/services.sh:
 * java -cp MYSQL-DRIVER WebSearchServer.java PORT DBPROPERTIES.XML
 *
 * GET /search?q=WORDS&site=SITE (WORDS percent-encoded in ISO-8859-1) answers
 * &lt;result&gt;&lt;hit url="..." header="..."/&gt;...&lt;/result&gt;, the articles holding every word in their title,
 * summary or body text, newest first; GET /artikel?id=ID answers the article's page.
 */
public class WebSearchServer {

    private static final String SEARCH = "SELECT id, titel FROM artikel WHERE nummer != 'L' AND tillgang >= 0";
    private static final String WORD =
            " AND CONCAT_WS(' ', titel, beskrivning, REGEXP_REPLACE(brodtext, '<[^>]*>', ' ')) LIKE ?";
    private static final String ARTICLE =
            "SELECT titel, beskrivning, brodtext FROM artikel WHERE id = ? AND tillgang >= 0";

    private static Properties db = new Properties();
    private static String address;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        try (InputStream in = new FileInputStream(args[1])) {
            db.loadFromXML(in);
        }
        address = "http://localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/search", WebSearchServer::search);
        server.createContext("/artikel", WebSearchServer::article);
        server.start();
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + db.getProperty("blio.host") + ":3306/"
                + db.getProperty("blio.database") + "?useUnicode=true&characterEncoding=UTF-8",
                db.getProperty("blio.user"), db.getProperty("blio.password"));
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.ISO_8859_1);
            }
        }
        return "";
    }

    private static void search(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder("<result>");
        List<String> words = new ArrayList<>();
        for (String word : parameter(exchange, "q").trim().split("\\s+")) {
            if (!word.isEmpty()) {
                words.add("%" + word + "%");
            }
        }
        StringBuilder sql = new StringBuilder(SEARCH);
        words.forEach(word -> sql.append(WORD));
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(
                sql + " ORDER BY datum DESC LIMIT 20")) {
            for (int i = 0; i < words.size(); i++) {
                stmt.setString(i + 1, words.get(i));
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (!words.isEmpty() && rs.next()) {
                    xml.append("<hit url=\"").append(escape(address + "/artikel?id=" + rs.getInt(1)))
                            .append("\" header=\"").append(escape(rs.getString(2))).append("\"/>");
                }
            }
        } catch (Exception ex) {
            answer(exchange, 500, "text/plain", String.valueOf(ex));
            return;
        }
        answer(exchange, 200, "text/xml; charset=UTF-8", xml.append("</result>").toString());
    }

    private static void article(HttpExchange exchange) throws IOException {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(ARTICLE)) {
            stmt.setString(1, parameter(exchange, "id"));
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    answer(exchange, 404, "text/plain", "Artikeln finns inte");
                    return;
                }
                answer(exchange, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>"
                        + escape(rs.getString(1)) + "</title></head><body><h1>" + escape(rs.getString(1))
                        + "</h1><p><i>" + escape(rs.getString(2)) + "</i></p>" + rs.getString(3) + "</body></html>");
            }
        } catch (Exception ex) {
            answer(exchange, 500, "text/plain", String.valueOf(ex));
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
