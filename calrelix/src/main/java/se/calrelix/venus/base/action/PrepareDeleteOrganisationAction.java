/*
 * For a logged-in user, hands a delete action with no fixed fingerprint to the organisation
 * dialog, so the fingerprint must arrive as params[0] when that action runs.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;

import se.calrelix.venus.base.gui.dialog.OrganisationDialog;
import se.calrelix.venus.base.session.HandlerFactory;

public class PrepareDeleteOrganisationAction extends AbstractConditionalAction {

    @Override
    protected String getIconName() {
        // The icon name is read during construction to build both the 16 and 24 pixel icons.
        return "building_delete";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(HandlerFactory.getUserHandler().getCurrentUser() != null) {
            OrganisationDialog.getInstance().operate(new DeleteOrganisationAction());
        }
    }
}
