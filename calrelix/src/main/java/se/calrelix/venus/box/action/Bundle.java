/*
 * Returns localized display strings for the two action keys from the package's resource bundle
 * through NbBundle.
 */
package se.calrelix.venus.box.action;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_ExportOrganisationAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ExportOrganisationAction");
    }
    static String CTL_PreviewOrganisationAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_PreviewOrganisationAction");
    }
    private void Bundle() {
    }
}
