/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.properties; it has only the members the project calls.
 */
package se.digitman.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties bound to a file by the subclass's name: a subclass a.b.FooProperties loads the
 * classpath resource a/b/FooProperties.properties (java.util.Properties format), looked up next
 * to the subclass. When there is no such file the properties stay empty.
 */
public abstract class FileBoundProperties extends Properties {

    protected FileBoundProperties() {
        try (InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".properties")) {
            if (in != null) {
                load(in);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Could not read the properties of " + getClass().getName(), ex);
        }
    }
}
