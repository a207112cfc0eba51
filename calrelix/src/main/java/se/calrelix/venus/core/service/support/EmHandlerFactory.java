/*
 * Keeps one EmHandler per database name in a static map and creates a ThreadSafeEmHandler on the
 * first request for a name. Meta databases are keyed by "meta_" plus the upper-cased licence key.
 * The licence database uses a fixed name, and operative databases use "org_" plus a fingerprint.
 * kill closes and drops an operative handler, so the next get builds a fresh one.
 */
package se.calrelix.venus.core.service.support;

import java.util.HashMap;
import java.util.Map;

public class EmHandlerFactory {
	public static final String DATABASE_PREFIX = "org_";
	public static final String METADATABASE = "meta_";
	public static final String LICENCEDATABASE = "licences";

	/**
	 * Read and written only inside synchronized static methods, which guard it with the class
	 * lock.
	 */
	private static final Map<String, EmHandler> cache = new HashMap<String, EmHandler>();

	public static EmHandler getMetaHandler(String licenceKey) {
        // The key is upper-cased first, so "abc" and "ABC" share the handler "meta_ABC".
        return getCachedHandler(EmHandler.Type.META, METADATABASE + licenceKey.toUpperCase());
    }

    public static EmHandler getLicenceHandler() {
        return getCachedHandler(EmHandler.Type.LICENCE, LICENCEDATABASE);
    }

    public static EmHandler get(String fingerprint) {
		return getCachedHandler(EmHandler.Type.OPERATIVE, DATABASE_PREFIX + fingerprint);
	}

    /**
     * Does nothing if the fingerprint has no cached handler. Only operative handlers can be
     * removed here.
     */
    public static synchronized void kill(String fingerprint) {
        if (cache.containsKey(DATABASE_PREFIX + fingerprint)) {
            cache.get(DATABASE_PREFIX + fingerprint).close();
            cache.remove(DATABASE_PREFIX + fingerprint); 
		} 
	}

    private static synchronized EmHandler getCachedHandler(EmHandler.Type type, String databaseName) {
        if (!cache.containsKey(databaseName)) {
			cache.put(databaseName, new ThreadSafeEmHandler(type, databaseName));
		}
		return cache.get(databaseName);
	}
}
