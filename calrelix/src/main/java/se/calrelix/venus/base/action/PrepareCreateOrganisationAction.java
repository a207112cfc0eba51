/*
 * Starts creating an organisation. With a logged-in user and room left on the licence, it closes
 * the open session and opens the organisation info window; otherwise it tells the user why it
 * cannot go on.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class PrepareCreateOrganisationAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        if(HandlerFactory.getUserHandler().getCurrentUser() != null) {
            // A blank Organisation is checked to ask whether the licence allows one more
            // organisation.
            if(HandlerFactory.getLicenceHandler().isSaveable(new Organisation())) {
                HandlerFactory.getSessionHandler().closeActiveSession();
                TopComponent tc = WindowManager.getDefault().findTopComponent("OrganisationInfoTopComponent");
                tc.open();
                tc.requestActive();
            } else {
                VenusDialog.showMessageDialog("Du har redan maximalt antal företag. Kontakta oss för att utöka din licens.");
            }
        } else {
            VenusDialog.showMessageDialog("Du måste logga in innan en organisation kan skapas.");
        }
    }
    
}
