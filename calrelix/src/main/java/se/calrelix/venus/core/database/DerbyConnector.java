package se.calrelix.venus.core.database;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * DerbyConnector is responsible for managing database connections and
 * related functionality for Apache Derby.</p>
 * 
 * <p>The connector is initialized by ConnectorFactory.</p>
 *
 * @see DatabaseConnector
 * @see ConnectorFactory
 * @see MySqlConnector
 * 
 */
public class DerbyConnector implements DatabaseConnector {

    /**
     * Derby's implementation does nothing; the database is created on connect.
     */
    public void create(String databaseName) {
    }
    

    /**
     * This is the embedded driver, so the database runs inside this JVM rather than on a server.
     */
    public String getJdbcDriverClassName() {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    /**
     * Retrieves Derby's url for a database under the user's venus directory.
     * An empty name falls back to the tmp database.
     */
    public String getDatabaseUrl(String databaseName) {
        // databaseName must not be null. An empty name maps to the database directory "tmp".
        if(databaseName.length() == 0) {
            databaseName = "tmp";
        }
        
        // create=true makes Derby create the database on first connect, which is why create() can
        // do nothing.
        return "jdbc:derby:" + getDatabasePath(databaseName) + ";create=true";
    }

    /**
     * Retrieves user friendly name/title for the database connector
     */
    public String getDisplayName() {
        return "Apache Derby";
    }

    public String getHibernateDialectClassName() {
        return "org.hibernate.dialect.DerbyDialect";
    }

    /**
     * Unlike getDatabaseUrl, this does not map an empty name to tmp.
     */
    public void drop(String databaseName) {
        File databaseFile = new File(getDatabasePath(databaseName));
        deleteDirectory(databaseFile);
    }
    
    
    private String getDatabasePath(String databaseName) {
        // Databases are plain directories under the user's home, one per name, e.g.
        // "<home>/venus/tmp".
        return System.getProperty("user.home") + "/venus/" + databaseName;
    }
    
    
    /**
     * Files go depth first, so each directory is empty before its own delete. The result comes
     * only from deleting path itself, and it is false when path did not exist.
     */
    private boolean deleteDirectory(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        
        return(path.delete());
    }

    /**
     * Sets the property <code>hibernate.hbm2ddl.auto</code> to update.
     */
    public Map getFlavoredProperties() {
        // With "update", Hibernate adjusts the schema to the mappings on startup. The map returned
        // cannot be modified.
        return Collections.singletonMap("hibernate.hbm2ddl.auto", "update");
    }

}
