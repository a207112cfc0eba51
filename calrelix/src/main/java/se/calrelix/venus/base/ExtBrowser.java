package se.calrelix.venus.base;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Utilities;

import se.calrelix.venus.extbrowser.WindowsDllException;

/**
 * Loads the native helper that lets Windows hand pages to the external browser. It does nothing on
 * other systems.
 */
public class ExtBrowser {

    private static final String LIBRARY = "extbrowser";

    public static void load() {
        if (Utilities.isWindows()) {
            try {
                System.loadLibrary(LIBRARY);
            } catch (UnsatisfiedLinkError ex) {
                // The program runs on without it; the system browser is then started without help.
                Logger.getLogger(ExtBrowser.class.getName()).log(Level.INFO, null,
                        new WindowsDllException("Kan ej ladda " + LIBRARY + ": " + ex.getMessage()));
            }
        }
    }
}
