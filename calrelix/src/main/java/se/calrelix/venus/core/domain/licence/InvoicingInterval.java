/*
 * Pairs each invoicing interval with the Swedish label shown to users, which is read through
 * getDisplayName.
 */
package se.calrelix.venus.core.domain.licence;

/**
 * How often a subscription is invoiced.
 */
public enum InvoicingInterval {
    NONE("Ingen"),
    THREE_MONTHS("Var tredje månad"),
    SIX_MONTHS("Var sjätte månad"),
    TWELVE_MONTHS("Var tolfte månad");

    private final String displayName;

    InvoicingInterval(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
