package se.calrelix.venus.core.database;

import java.util.Map;

/**
 * DatabaseConnector is an interface that handles database connections.
 * ConnectorFactory is responsible for managing and initiating database 
 * related functionality. The class initializes the DataBaseConnector by looking
 * up the database-connector element in defaults.xml.</p>
 *
 * @see ConnectorFactory
 * @see DerbyConnector
 * @see MySqlConnector
 */
public interface DatabaseConnector {
    
    /**
     * <p>Retrieves the driver class name used to communicate with the database.
     * Used by Hibernate.</p>
     * 
     * <p>Example:</p>
     * <pre>
     * return "org.apache.derby.jdbc.EmbeddedDriver";
     * </pre>
     * @return a driver class name
     */
    public String getJdbcDriverClassName();

    
    /**
     * <p>Retrieves the hibernate dialect class name for the database used by this connector.</p>
     * 
     * <p>Example:</p>
     * <pre>
     * return "org.hibernate.dialect.MySQLInnoDBDialect";
     * </pre>
     * @return a name of the hibernate dialect
     */
    public String getHibernateDialectClassName();
    
    
    /**
     * Gets a user friendly name for this connector/database
     * @return name of the database
     */
    public String getDisplayName();
    

    /**
     * Creates a new database
     */
    public void create(String databaseName);
    

    /**
     * Drops/deletes a database
     */
    public void drop(String databaseName);


    /**
     * Returns a url for communication with the database
     * @return an url
     */
    public String getDatabaseUrl(String databaseName);


    /**
     * Retrieves properties that will be flavored into 
     * Venus persistence configuration
     * @return properties
     */
    public Map getFlavoredProperties();
    
}
