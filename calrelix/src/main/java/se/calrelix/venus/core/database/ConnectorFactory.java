/*
 * Holds one instance of each database connector and tracks which one is in use. The static block
 * picks the first choice from the database-connector element of a bundled defaults.xml, and later
 * calls can switch it by display name.
 */
package se.calrelix.venus.core.database;

import java.io.InputStream;

import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.resource.ResourceLoader;

/**
 * ConnectorFactory is responsible for managing and initiating database 
 * related functionality. The class initializes the DataBaseConnector by looking
 * up the database-connector element in defaults.xml.</p>
 *
 * @see DatabaseConnector
 * @see DerbyConnector
 * @see MySqlConnector
 * 
 */
public class ConnectorFactory {
    private static final DatabaseConnector[] connectors = new DatabaseConnector[2];
    /**
     * Index into connectors. It stays 0, the Derby entry, when no defaults file is found or when
     * its name matches no connector.
     */
    private static int selected = 0;
    
    static {
        connectors[0] = new DerbyConnector();
        connectors[1] = new MySqlConnector();
        
        InputStream defaultData = ResourceLoader.getResourceAsStream("/se/calrelix/venus/core/defaults.xml");
        
        if(defaultData != null)  {
            XmlNode defaultsDoc = new DocumentToXmlNodeParser(defaultData).parse();
            setConnector( defaultsDoc.getXmlNodeByPath("database-connector").getText() );
        }
    }
    
    
    public static DatabaseConnector getConnector() {
        return connectors[selected];
    }

    
    /**
     * Matches by exact display name, so "Apache Derby" selects index 0. A name that matches
     * nothing leaves the current selection as it was.
     */
    public static void setConnector(String connectorName) {
        int count = 0;
        for(DatabaseConnector connector : connectors) {
            if(connector.getDisplayName().equals(connectorName)) {
                selected = count;
                break;
            }
            count++;
        }
    }
    
    
    public static DatabaseConnector[] getAvailableConnectors() {
        return connectors;
    }
    
}
