/*
 * Login action that schedules user setup on the event thread. It is enabled only with a remote
 * licence and while no user is present in the user handler's lookup.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.LookupEvent;

import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.UserSetupProcessor;
import se.calrelix.venus.core.domain.meta.VenusUser;

public final class LoginAction extends LookupDependantAction<VenusUser> {

    public LoginAction() {
        super(HandlerFactory.getUserHandler().getLookup(), VenusUser.class);
        // This licence-only state replaces the one the superclass computed, and it holds until the
        // lookup next changes.
        setEnabled(LicencePanel.isRemoteLicence());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new UserSetupProcessor());
    }

    @Override
    protected String getIconName() {
        return "user_go";
    }
    
    @Override
    public void resultChanged(LookupEvent le) {
        setEnabled(LicencePanel.isRemoteLicence() && getDependencyObjects().isEmpty());
    }

}
