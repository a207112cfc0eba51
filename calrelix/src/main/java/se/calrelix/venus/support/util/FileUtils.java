/*
 * Locates the working directory and reads single keys from nbproject/project.properties under it.
 */
package se.calrelix.venus.support.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class FileUtils {

    public static String getMainProjectPath() {

        // The trailing slash lets callers append relative paths directly.
        return System.getProperty("user.dir") +"/";

    }

    public static String getMainProjectProperty(String property) {
        Properties p = new Properties();
        try {
            // Reopened on every call and closed before returning; a missing key gives null, a read
            // failure a RuntimeException.
            try (FileInputStream in = new FileInputStream(getMainProjectPath()+"nbproject/project.properties")) {
                p.load(in);
            }

            return p.getProperty(property);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}

    }

}
