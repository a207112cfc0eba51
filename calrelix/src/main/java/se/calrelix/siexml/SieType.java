package se.calrelix.siexml;

/**
 * Enum holding the different SIE file types
 *
 */
public enum SieType {
    SIE1("1"), SIE2("2"), SIE3("3"), SIE4E("4e"), SIE4I("4i");

    private String label;

    SieType(String label) {
        this.label = label;
    }

    /**
     * Retrieve a SIE type based on the supplied name
     *
     * @param typeName the name of the wanted type
     * @return a SIE type based on the supplied name, or null if none matches
     */
    public static SieType get(final String typeName) {
        // Labels match ignoring case, so "4E" and "4e" both give SIE4E. A null name matches
        // nothing and returns null.
        for (SieType sieType : values()) {
            if (sieType.getLabel().equalsIgnoreCase(typeName)) {
                return sieType;
            }
        }

        return null;
    }

    public String getLabel() {
        return label;
    }
}
