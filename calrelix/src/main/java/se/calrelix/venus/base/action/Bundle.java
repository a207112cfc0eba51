/*
 * Typed accessors for this package's localised labels. Each method returns the NbBundle message
 * whose key equals the method's name, looked up relative to this class's package.
 */
package se.calrelix.venus.base.action;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * If the key is missing from the bundle, NbBundle throws MissingResourceException.
     */
    static String CTL_LoginAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_LoginAction");
    }

    static String CTL_LogoutAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_LogoutAction");
    }

    static String CTL_OpenFinancialYearDialogAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenFinancialYearDialogAction");
    }

    static String CTL_PrepareCreateOrganisationAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_PrepareCreateOrganisationAction");
    }

    static String CTL_PrepareDeleteOrganisationAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_PrepareDeleteOrganisationAction");
    }

    static String CTL_SelectFinancialYearAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SelectFinancialYearAction");
    }

    private void Bundle() {
    }
}
