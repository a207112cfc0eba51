/*
 * Logs out by clearing the current user. The base class enables it only while a user is in the
 * user handler's lookup, and this class also requires a remote licence.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;

import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.VenusUser;

public final class LogoutAction extends LookupDependantAction<VenusUser> {

    public LogoutAction() {
        super(HandlerFactory.getUserHandler().getLookup(), VenusUser.class);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        HandlerFactory.getUserHandler().setUser(null);
    }

    @Override
    protected String getIconName() {
        return "door_in";
    }
    
     @Override
    protected boolean getSpecialisedEnableState() {
        return LicencePanel.isRemoteLicence();
    }

}
