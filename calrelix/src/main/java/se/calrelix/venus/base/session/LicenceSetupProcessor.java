package se.calrelix.venus.base.session;

import org.netbeans.api.options.OptionsDisplayer;

import se.calrelix.venus.base.gui.dialog.WelcomeDialog;

/**
 *
 * This object handles licence key setup: it shows the welcome dialog and
 * then opens the NetBeans licence options.
 */
public class LicenceSetupProcessor implements Runnable {

    @Override
    public void run() {
        new WelcomeDialog(null, true).setVisible(true);
        // The string must match the id of a registered options category.
        OptionsDisplayer.getDefault().open("LicenceOptions");
    }
}
