/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.util; it has only the members the project calls.
 */
package se.digitman.util.resource;

import java.io.InputStream;

/**
 * Opens resources by their full path through the subclass's class loader.
 */
public abstract class ResourceStreamFactory {

    /**
     * @param path a path from the classpath root, without a leading slash, e.g.
     * "se/calrelix/venus/accounting/sample/sample.box"
     * @return the opened stream, or null when there is no such resource
     */
    public InputStream getStream(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }
}
