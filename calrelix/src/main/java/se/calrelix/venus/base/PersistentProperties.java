/*
 * Singleton wrapper around this module's NetBeans preferences node, holding the fingerprint of the
 * last active organisation and a stack-trace flag. Each accessor fetches the node anew and reads
 * or writes it directly, and flush pushes pending writes to the backing store.
 */
package se.calrelix.venus.base;

import java.util.prefs.BackingStoreException;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.session.HandlerFactory;

public class PersistentProperties {

    private static final PersistentProperties INSTANCE = new PersistentProperties();
    public static final String LAST_ACTIVE_FINGERPRINT = "LAST_ACTIVE_FINGERPRINT";
    public static final String FLUSH_STACKTRACE = "FLUSH_STACKTRACE";

    public static PersistentProperties getInstance() {
        return INSTANCE;
    }

    public String getLastActiveFingerprint() {
        return NbPreferences.forModule(PersistentProperties.class).get(LAST_ACTIVE_FINGERPRINT, "");
    }

    public void setLastActiveFingerprint(String fingerprint) {
        NbPreferences.forModule(PersistentProperties.class).put(LAST_ACTIVE_FINGERPRINT, fingerprint);
    }

    public boolean isFlushStacktrace() {
        // Returns false when the key has never been written.
        return NbPreferences.forModule(PersistentProperties.class).getBoolean(FLUSH_STACKTRACE, Boolean.FALSE);
    }

    public void setFlushStacktrace(boolean flushStacktrace) {
        NbPreferences.forModule(PersistentProperties.class).putBoolean(FLUSH_STACKTRACE, flushStacktrace);
    }

    public void flush() {
        try {
            NbPreferences.forModule(PersistentProperties.class).flush();
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void persistActiveOrganisation() {
        if (HandlerFactory.getSessionHandler().getActiveSession() != null) {
            setLastActiveFingerprint(HandlerFactory.getSessionHandler().getActiveSession().getFingerprint());
        } else {
            // With no open session an empty string is stored, which matches the default returned
            // by getLastActiveFingerprint.
            setLastActiveFingerprint("");
        }
    }

}
