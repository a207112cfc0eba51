package se.calrelix.venus.core.domain.licence;

/**
 * Public enum for expressing the status for the licence.
 * 
 */
public enum SubscriptionStatus {

    /**
     * New licence that is not confirmed.
     */
    UNCONFIRMED("Obekr\u00e4ftad"),
    /**
     * LicenceKey stores these by name, so renaming a constant breaks existing rows, while
     * reordering them does not.
     */
    DEMO("Demo"),
    SUBSCRIPTION("Abonnemang"),
    BLOCKED("Blockerad");
    private String description;

    SubscriptionStatus(String description) {
        this.description = description;
    }

    /**
     * Get description.
     * 
     * @return description for enum.
     */
    public String getDescription() {
        return description;
    }
}
