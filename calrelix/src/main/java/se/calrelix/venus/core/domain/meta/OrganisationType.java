/*
 * Lists the Swedish legal forms an organisation can have, each with a Swedish label and a short
 * code. getByString resolves free text to a constant by testing each one in declaration order with
 * correspondsTo, which accepts the label, the code or the constant name. getLabelArray returns the
 * labels in declaration order, so an array position equals the constant's ordinal.
 */
package se.calrelix.venus.core.domain.meta;

import java.util.ArrayList;
import java.util.List;

public enum OrganisationType {

    SOLE_PROPRIETORSHIP("Enskild firma", "E"),
    LIMITED_COMPANY("Aktiebolag", "AB"),
    PARTNERSHIP("Handelsbolag", "HB"),
    LIMITED_PARTNERSHIP("Kommanditbolag", "KB"),
    ECONOMIC_ASSOCIATION("Ekonomisk förening", "EK"),
    NON_PROFIT_ASSOCIATION("Ideell förening", "I"),
    COOPERATIVE_RIGHT_OF_TENANCY_ASSOCIATION("Kooperativ hyresrättsförening", "KHF"),
    TENANT_OWNERS_ASSOCIATION("Bostadsrättsförening", "BRF"),
    HOUSING_ASSOCIATION("Bostadsförening", "BF"),
    COOPERATIVE_USE_ASSOCIATION("Sambruksförening", "SF"),
    FOUNDATION("Stiftelse som bedriver näring", "S"),
    BRANCH_OF_NON_SWEDISH_ENTERPRISE("Filial till utländskt bolag", "FL"),
    LIMITED_BANK_COMPANY("Bankaktiebolag", "BAB"),
    MEMBERSHIP_BANK("Medlemsbank", "MB"),
    SAVINGS_BANK("Sparbank", "SB"),
    BRANCH_OF_NON_SWEDISH_BANK("Utländsk banks filial", "BFL"),
    LIMITED_INSURANCE_COMPANY("Försäkringsaktiebolag", "FAB"),
    MUTUAL_INSURANCE_COMPANY("Ömsesidigt försäkringsbolag", "OFB"),
    SOCIETAS_EUROPAEA("Europabolag", "SE"),
    SOCIETAS_COOPERATIVA_EUROPAEA("Europakooperativ", "SCE"),
    RELIGIOUS_COMMUNITY("Trossamfund", "TSF"),
    OTHER_CORPORATE_FORM("Annan företagsform", "X");

    /**
     * Swedish display text, returned by getLabel and getLabelArray.
     */
    private String label;
    /**
     * Short form, matched case-insensitively by correspondsTo; "ab" resolves to LIMITED_COMPANY.
     */
    private String code;

    private OrganisationType(String label, String code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    /**
     * Check if one OrganisationType matches a string.
     *
     * @return the corresponding OrganisationType or null
     */
    public static OrganisationType getByString(String string) {
        // The first constant that corresponds wins; a null string matches none and yields null.
        for (OrganisationType orgType : OrganisationType.values()) {
            if (orgType.correspondsTo(string))
                return orgType;
        }
        return null;
    }

    /**
     * Ignores the case. Also checks with - instead of _
     *
     * @return true if the label, code or name of this organisation type
     *         corresponds to the supplied string
     */
    public boolean correspondsTo(String string) {
        // The exact-name test is covered by the last test, which for names without underscores
        // compares the unchanged name ignoring case; "limited-company" and "Aktiebolag" both match
        // LIMITED_COMPANY.
        return this.getLabel().equalsIgnoreCase(string) ||
                this.getCode().equalsIgnoreCase(string) ||
                this.name().equals(string) ||
                this.name().replaceAll("_", "-").equalsIgnoreCase(string);
    }

    private static List<String> getLabels() {
        List<String> result = new ArrayList<String>();
        for (OrganisationType organisationType : OrganisationType.values()) {
            result.add(organisationType.getLabel());
        }
        return result;
    }

    /**
     * Index i holds the label of values()[i], e.g. index 0 is "Enskild firma".
     */
    public static String[] getLabelArray() {
        List<String> result = getLabels();
        return result.toArray(new String[result.size()]);
    }
}
