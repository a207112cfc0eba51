package se.calrelix.venus.base.options;

/**
 * The kinds of licence the program runs under. NONE and DEVELOPMENT run against a local data
 * source, named by the display name of its DatabaseConnector; the others use the remote services.
 */
public enum LicenceType {

    UNSPECIFIED(null),
    NONE("Apache Derby"),
    DEVELOPMENT("MySQL"),
    FULL(null),
    CUSTOM(null);

    private final String databaseType;

    private LicenceType(String databaseType) {
        this.databaseType = databaseType;
    }

    /**
     * @return the display name of the local database connector, or null for remote licences.
     */
    public String getDatabaseType() {
        return databaseType;
    }
}
