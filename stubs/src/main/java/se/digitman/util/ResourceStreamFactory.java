/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.util; it has only the members the project calls.
 */
package se.digitman.util;

import java.io.InputStream;

/**
 * Opens resources that lie in the package of the subclass (or below it).
 */
public abstract class ResourceStreamFactory {

    /**
     * @param name a resource name relative to the subclass's package, e.g. "journal.xsl"
     * @return the opened stream, or null when there is no such resource
     */
    public InputStream getStream(String name) {
        return getClass().getResourceAsStream(name);
    }
}
