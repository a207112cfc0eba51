package se.calrelix.venus.core;

import java.io.InputStream;

import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

/**
 * ModeResolver is used to determine whether Venus should run in local, Desktop mode 
 * or in server mode. Venus determines this by searching the file 
 * <i>defaults.xml</i>. If the file does exist, Venus assumes that it is installed 
 * on a server.
 * 
 */
public abstract class ModeResolver {
    /**
     * Parsed once when the class loads and shared by every caller. A missing defaults.xml leaves
     * this null, which is what selects local mode.
     */
    private static XmlNode defaultsDoc = null;
    
    
    static {
        InputStream defaultsStream = new ResourceLoader().getStream("defaults.xml");
        
        if(defaultsStream != null) {
            defaultsDoc = new DocumentToXmlNodeParser(defaultsStream).parse();            
        }
    }
    

    public static boolean isLocalMode() {
        return defaultsDoc == null;        
    }
    
    
    public static XmlNode getDefaultsDoc() {
        return defaultsDoc;
    }
    
    /**
     * Retrieves a setting from the parsed defaults.xml file.
     * @param path unix-like file path (ex. "venus.url" will retrieve 
     * the contents of the element venus.url)
     * @return the contents of the searched element
     */
    public static String getSetting(String path) {        
        // In local mode every setting reads as an empty string and the document is never
        // consulted.
        return isLocalMode() ? "" : defaultsDoc.getXmlNodeByPath(path).getText();
    }
    
}
