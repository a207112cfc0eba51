package se.calrelix.venus.box.importing;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingWorker;

/**
 * Base of the import jobs: start() decides whether to run, and execute() then does the work in
 * the background.
 */
public abstract class AbstractImportInvoker extends SwingWorker<Void, Void> implements ImportInvoker {

    private final Map<String, String> properties = new HashMap<String, String>();

    @Override
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Null when the property was never set.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }
}
