/*
 * Holds the logged-in user, shows it in the status bar and publishes it as the sole item of a
 * lookup that SessionHandler listens to. getCurrentUser starts setup when no user is set. For an
 * uninitialised installation it queues the licence setup, and for a server connection with a real
 * licence it queues the login flow. For NONE and DEVELOPMENT licences it takes the server's
 * default user. Saves and deletes pass the current user to the user service.
 */
package se.calrelix.venus.base.session;

import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

import se.calrelix.venus.base.PersistentProperties;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.support.gui.StatusIconGroup;
import se.calrelix.venus.support.gui.StatusIconPanel;

public class UserHandler {

    private VenusUser user;
    private InstanceContent userInstanceContent = new InstanceContent();
    private Lookup userLookup = new AbstractLookup(userInstanceContent);
    /**
     * Preference keys under which the remembered login is stored and read back by
     * UserSetupProcessor.
     */
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";

    UserHandler() {
    }
        
    public VenusUser getCurrentUser() {
        // The class-wide lock keeps concurrent callers from each starting setup or fetching the
        // default user. Setup runs later on the event thread, so a first call usually returns null
        // while login is pending.
        synchronized(UserHandler.class) {
            // A new installation is set up whether or not the licence server answers: its licence
            // options are where a local data source or another server is chosen.
            if (user == null && HandlerFactory.getLicenceHandler().isUninitialised()) {
                SwingUtilities.invokeLater(new LicenceSetupProcessor());
            } else if (user == null && HandlerFactory.getLicenceHandler().isConnectedToServer()) {
                if (HandlerFactory.getLicenceHandler().getLicenceType() != LicenceType.NONE && HandlerFactory.getLicenceHandler().getLicenceType() != LicenceType.DEVELOPMENT) {
                    SwingUtilities.invokeLater(new UserSetupProcessor());
                } else {
                    setUser(HandlerFactory.getLicenceHandler().getUserService().getDefaultUser());
                }
            }
            return user;
        }
    }
    
    public List<VenusUser> getUsers() {
        List<VenusUser> result = new ServerCaller<List<VenusUser>>() {

            @Override protected List<VenusUser> processByNetwork() {
                return  HandlerFactory.getLicenceHandler().getUserService().getUsers();
            }
        }.execute();
        // A null result from the ServerCaller becomes an empty list, so callers can test isEmpty
        // without a null check.
        return result != null ? result : Collections.EMPTY_LIST;
    }
    
    private void setupUserStatus() {
        if (user != null) {
            StatusIconPanel.setIcon(StatusIconGroup.USER, "user", user.getName());
            // set replaces the whole content, so the lookup holds exactly the current user or
            // nothing, and each change reaches SessionHandler's listener.
            userInstanceContent.set(Collections.singletonList(user), null);
        } else {
            StatusIconPanel.setIcon(StatusIconGroup.USER, "no_user", "Ingen inloggad");
            userInstanceContent.set(Collections.EMPTY_LIST, null);
        }
        
    }
    
    public void setUser(VenusUser user) {
        // Logging out stores the active organisation and clears the remembered login, so the next
        // start asks for credentials again.
        if (user == null) {
            PersistentProperties.getInstance().persistActiveOrganisation();
            NbPreferences.forModule(UserHandler.class).put("USERNAME", "");
            NbPreferences.forModule(UserHandler.class).put("PASSWORD", "");
        }
        this.user = user;
        setupUserStatus();
    }

    public Lookup getLookup() {
        return userLookup;
    }
    
    public Long saveUser(VenusUser user) {
        return HandlerFactory.getLicenceHandler().getUserService().save(user, getCurrentUser());
    }

    VenusUser getUserByLoginAttempt(String username, String password) {
        return HandlerFactory.getLicenceHandler().getUserService().getUserByLoginAttempt(username, password);
    }
    
    public void updateCurrentUser(VenusUser user) {
        // The id returned by the save is written back before the user becomes current, so a newly
        // created user carries its id.
        user.setId(saveUser(user));
        setUser(user);
    }
    
    public void deleteUser(VenusUser user) {
        HandlerFactory.getLicenceHandler().getUserService().delete(user, getCurrentUser());
    }
}
