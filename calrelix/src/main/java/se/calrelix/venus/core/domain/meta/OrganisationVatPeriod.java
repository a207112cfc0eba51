/*
 * Names how often an organisation reports VAT, with a Swedish label that toString also returns.
 * getByIndex and getIndexOfVatPeriod convert between a constant and its position in values(); both
 * fall back to index 0, MONTH_VAT, for an out-of-range index or a missing constant. getByString
 * resolves text through correspondsTo, which has no code form.
 */
package se.calrelix.venus.core.domain.meta;

public enum OrganisationVatPeriod {

    MONTH_VAT("Månadsmoms"),
    THREE_MONTH_VAT("Tremånadersmoms"),
    TWELVE_MONTH_VAT("Ettårsmoms");

    private String label;

    private OrganisationVatPeriod(String label) {
        this.label = label;
    }

    /**
     * An index below 0 or at least 3 gives MONTH_VAT instead of an error.
     */
    public static OrganisationVatPeriod getByIndex(int index) {
        if (index >= 0 && index < values().length)
            return values()[index];
        else
            return OrganisationVatPeriod.MONTH_VAT;
    }

    /**
     * Ignores the case. Also checks with - instead of _
     *
     * @return true if the label or name of this organisation vat period corresponds to the supplied string
     */
    public boolean correspondsTo(String string) {
        // Matches the label or the name ignoring case, the name also with dashes:
        // "three-month-vat" gives THREE_MONTH_VAT.
        return this.getLabel().equalsIgnoreCase(string) ||
                this.name().equals(string) ||
                this.name().replaceAll("_", "-").equalsIgnoreCase(string);
    }

    public static OrganisationVatPeriod getByString(String string) {
        for (OrganisationVatPeriod ovp : OrganisationVatPeriod.values())
            if (ovp.correspondsTo(string))
                return ovp;
        // Unlike getByIndex, an unmatched string gives null rather than a default.
        return null;
    }

    public static int getIndexOfVatPeriod(OrganisationVatPeriod vatPeriod) {
        for (int i = 0; i < OrganisationVatPeriod.values().length; i++)
            if (OrganisationVatPeriod.values()[i] == vatPeriod)
                return i;
        // A null or unmatched period gives 0, the same index as MONTH_VAT.
        return 0;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return this.getLabel();
    }
}
