/*
 * Pairs a series label with a voucher number, turning null inputs into an empty label and zero so
 * that compareTo, equals and hashCode never meet null. Equality follows the ordering exactly.
 */
package se.calrelix.venus.core.domain;

import java.io.Serializable;

/**
 * Series label and number of a voucher, e.g. "A12". Sorted by label, then by number.
 */
public class VoucherNumber implements Serializable, Comparable<VoucherNumber> {

    private static final long serialVersionUID = 1L;

    private final String seriesLabel;
    private final Integer number;

    public VoucherNumber(String seriesLabel, Integer number) {
        this.seriesLabel = seriesLabel != null ? seriesLabel : "";
        this.number = number != null ? number : 0;
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public Integer getNumber() {
        return number;
    }

    @Override
    public int compareTo(VoucherNumber other) {
        // Labels compare as strings first, so B1 sorts after A12. Within one label, numbers
        // compare numerically, so A2 precedes A10.
        int result = seriesLabel.compareTo(other.seriesLabel);
        return result != 0 ? result : number.compareTo(other.number);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VoucherNumber && compareTo((VoucherNumber) obj) == 0;
    }

    @Override
    public int hashCode() {
        // This is consistent with equals, since equal objects have the same label and number.
        return 31 * seriesLabel.hashCode() + number.hashCode();
    }

    @Override
    public String toString() {
        return seriesLabel + number;
    }
}
