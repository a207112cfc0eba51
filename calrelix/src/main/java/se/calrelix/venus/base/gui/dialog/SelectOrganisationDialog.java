package se.calrelix.venus.base.gui.dialog;

/**
 * The organisation tree for callers that want the chosen organisation itself: show it, then ask
 * getResult() and getSelectedOrganisation().
 */
@SuppressWarnings("serial")
public class SelectOrganisationDialog extends OrganisationDialog {

    private static SelectOrganisationDialog INSTANCE;

    public static synchronized SelectOrganisationDialog getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SelectOrganisationDialog();
        }
        return INSTANCE;
    }

    private SelectOrganisationDialog() {
        super();
    }
}
