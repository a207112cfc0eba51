package se.calrelix.skalman;

import se.digitman.lightxml.XmlNode;

/**
 * A class implementing this interface is able as its one important function to
 * invoke one or more service (over some web service protocol).
 */
public interface ServiceCaller {

    /**
     * Invokes the named function with the given arguments; the reply comes back as an XmlNode.
     */
    XmlNode callService(String function, String... args);
}
