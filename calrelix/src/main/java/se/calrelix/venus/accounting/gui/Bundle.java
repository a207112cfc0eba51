/*
 * Static accessors that look up the registration guide's localized action name, window title and
 * hint through NbBundle, each using the key that matches its method name.
 */
package se.calrelix.venus.accounting.gui;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_RegistrationGuideAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RegistrationGuideAction");
    }

    static String CTL_RegistrationGuideTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_RegistrationGuideTopComponent");
    }

    static String HINT_RegistrationGuideTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_RegistrationGuideTopComponent");
    }

    private void Bundle() {
    }
}
