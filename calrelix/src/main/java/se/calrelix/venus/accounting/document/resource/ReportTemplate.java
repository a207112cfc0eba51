/*
 * Enumerates the XSLT stylesheets packaged as resources. Each constant pairs a base file name with
 * a Swedish display label, and getResourceAsStream wraps the opened resource in a StreamSource for
 * a javax.xml.transform transformer.
 */
package se.calrelix.venus.accounting.document.resource;

import javax.xml.transform.stream.StreamSource;

/**
 * Contains all report templates that are packaged as resources.
 */
public enum ReportTemplate {
    
    JOURNAL_PRELIMINARY("journal-preliminary", "Dagbok - F\u00f6rsta transformeringen"),
    JOURNAL("journal", "Dagbok"),
    GENERAL_LEDGER("general-ledger", "Huvudbok"),
    BALANCE_SHEET("balance-sheet", "Balansrapport"),
    INCOME_STATEMENT("income-statement", "Resultatrapport"),
    ELECTRONIC_VAT_RETURN("electronic-value-added-tax-return", "Elektronisk momsdeklaration"),
    CLEAN_UP("clean-up", "Rensar balans- och resultatrapport fr\u00e5n tomma noder"),
    ACCOUNTING_SCHEME("accounting-scheme", "Genererar r\u00e4kenskapsschema");
    
 
    /**
     * Base name without extension; ".xsl" is appended only when the stream is opened.
     */
    private String file;
    private String label;

    ReportTemplate(String file, String label) {
        this.file = file;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public StreamSource getResourceAsStream() {

        // A new factory is created on each call, and the base name gets its suffix, so JOURNAL
        // looks up "journal.xsl".
        return new StreamSource(new ResourceStreamFactory().getStream(file + ".xsl"));

    }

    private class ResourceStreamFactory extends se.digitman.util.ResourceStreamFactory {
    }
    
}
