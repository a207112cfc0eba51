/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.util; it has only the members the project calls.
 */
package se.digitman.util.resource;

import java.io.InputStream;

/**
 * Opens resources by absolute path.
 */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * @param path an absolute resource path, e.g. "/se/calrelix/venus/core/defaults.xml"
     * @return the opened stream, or null when there is no such resource
     */
    public static InputStream getResourceAsStream(String path) {
        return ResourceLoader.class.getResourceAsStream(path);
    }
}
