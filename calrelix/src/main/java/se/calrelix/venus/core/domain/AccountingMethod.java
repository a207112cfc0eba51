/*
 * Two accounting methods, each carrying a fixed Swedish label that getDescription returns.
 */
package se.calrelix.venus.core.domain;

public enum AccountingMethod {
    CASH("Kontantmetoden"),
    INVOICE("Fakturametoden");
    private String description;
    AccountingMethod(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }
}
