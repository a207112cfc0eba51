package se.calrelix.venus.core.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * MySqlConnector is responsible for managing database connections and
 * related functionality for MySQL (or MariaDB).</p>
 *
 * <p>The server, user and password come from the system properties venus.mysql.host,
 * venus.mysql.user and venus.mysql.password (default localhost, venus and no password).</p>
 *
 * @see DatabaseConnector
 * @see ConnectorFactory
 * @see DerbyConnector
 */
public class MySqlConnector implements DatabaseConnector {

    /**
     * The database is created on first connect, through createDatabaseIfNotExist in the url.
     */
    public void create(String databaseName) {
    }

    public String getJdbcDriverClassName() {
        return "com.mysql.jdbc.Driver";
    }

    public String getDatabaseUrl(String databaseName) {
        // An empty name falls back to the tmp database, as for Derby.
        if (databaseName.length() == 0) {
            databaseName = "tmp";
        }
        return getServerUrl() + databaseName + "?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=UTF-8";
    }

    public String getDisplayName() {
        return "MySQL";
    }

    public String getHibernateDialectClassName() {
        return "org.hibernate.dialect.MySQL5InnoDBDialect";
    }

    /**
     * Database names are made of letters, digits and underscores only; any other name is left.
     */
    public void drop(String databaseName) {
        if (!databaseName.matches("[A-Za-z0-9_]+")) {
            return;
        }
        try (Connection connection = DriverManager.getConnection(getServerUrl(), getUser(), getPassword());
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP DATABASE IF EXISTS `" + databaseName + "`");
        } catch (SQLException ex) {
            throw new IllegalStateException("Databasen kunde inte tas bort (" + databaseName + ")", ex);
        }
    }

    /**
     * Sets <code>hibernate.hbm2ddl.auto</code> to update, and the user and password.
     */
    public Map getFlavoredProperties() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("hibernate.hbm2ddl.auto", "update");
        result.put("javax.persistence.jdbc.user", getUser());
        result.put("javax.persistence.jdbc.password", getPassword());
        return result;
    }

    private String getServerUrl() {
        return "jdbc:mysql://" + System.getProperty("venus.mysql.host", "localhost") + "/";
    }

    private String getUser() {
        return System.getProperty("venus.mysql.user", "venus");
    }

    private String getPassword() {
        return System.getProperty("venus.mysql.password", "");
    }
}
