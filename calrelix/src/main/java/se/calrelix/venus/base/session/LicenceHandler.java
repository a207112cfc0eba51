/*
 * Chooses the service backend from the licence settings and watches the remote licence link.
 * Construction reads host, port, protocol and key from LicencePanel and always builds a remote
 * ServiceProvider. It picks the local provider only for NONE or DEVELOPMENT licences. Data proxies
 * use the selected provider, but the licence proxy always uses the remote one. Limits and expiry
 * come from the licence service for remote licences and from constants otherwise.
 * ReconnectionManager counts down on a SwingWorker, then verifies the key, sets the status icon
 * and reschedules itself while the server is unreachable.
 */
package se.calrelix.venus.base.session;

import java.awt.EventQueue;
import java.util.Date;
import java.util.List;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.openide.LifecycleManager;
import org.springframework.remoting.RemoteConnectFailureException;

import se.calrelix.venus.base.gui.BalloonMessageLookup;
import se.calrelix.venus.base.gui.dialog.LicenceSubscriptionDialog;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.service.LicenceServiceProxy;
import se.calrelix.venus.base.service.MetaInfoServiceProxy;
import se.calrelix.venus.base.service.OfflineLicenceServiceProxy;
import se.calrelix.venus.base.service.OrganisationServiceProxy;
import se.calrelix.venus.base.service.UserServiceProxy;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.LicenceService;
import se.calrelix.venus.core.service.ServiceProvider;
import se.calrelix.venus.core.service.ServiceProviderFactory;
import se.calrelix.venus.core.service.exception.LicenceException;
import se.calrelix.venus.core.service.exception.NetworkException;
import se.calrelix.venus.core.service.remote.ServicePropertiesConfigurer;
import se.calrelix.venus.support.gui.StatusIconGroup;
import se.calrelix.venus.support.gui.StatusIconPanel;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.util.DateUtilities;

/**
 *
 * Handles the licence logic in the application. The handler determines whether the user is using
 * "local" or "remote" licence keys in the firt hand. For local mode it is possible to add up to 42
 * organisations into the system. For the support of a remote service infrastructure, this handler
 * delivers access to the necessary service objects and manages the availability of the connection
 * and it's underlying mechanisms.
 */
public class LicenceHandler {

    public static final int MAX_ORGANISATIONS_LOCAL = 42;
    public static final int MAX_USERS_LOCAL = 1;
    /**
     * Provider for data services: the local provider or the very same object as
     * remoteServiceProvider, fixed in initialise and left null if setup fails before assignment.
     */
    private ServiceProvider selectedServiceProvider = null;
    private UserServiceProxy userService;
    private OrganisationServiceProxy organisationService;
    private MetaInfoServiceProxy metaInfoService;
    private LicenceServiceProxy licenceService;
    /**
     * Built whenever initialise succeeds, even in local mode, because the licence proxy and its
     * checks run on it.
     */
    private ServiceProvider remoteServiceProvider;

    /**
     * Package-private, so HandlerFactory's static field holds the instance; the provider choice is
     * fixed here even though the licence type and key getters read LicencePanel live on each call.
     */
    LicenceHandler() {
        initialise();
    }

    public ServiceProvider getServiceProvider() {
        return selectedServiceProvider;
    }

    private void initialise() {
        String host = LicencePanel.getHostname();
        String port = LicencePanel.getHostPort();
        ServicePropertiesConfigurer spc = new ServicePropertiesConfigurer();
        spc.setProperty("host", host);
        spc.setProperty("port", port);
        try {
            // The upper-cased protocol must match a ServiceType constant name, or valueOf throws;
            // the catch below then leaves all proxies null.
            remoteServiceProvider = ServiceProviderFactory.getServiceProvider(
                    ServiceProviderFactory.ServiceType.valueOf(LicencePanel.getProtocol().toUpperCase()));
            getRemoteServiceProvider().setLicenceKey(getLicenceKey());

            // NONE and DEVELOPMENT use the local provider; every other type, UNSPECIFIED included,
            // uses the remote one.
            if (getLicenceType() == LicenceType.NONE || getLicenceType() == LicenceType.DEVELOPMENT) {
                selectedServiceProvider = ServiceProviderFactory.getServiceProvider(ServiceProviderFactory.ServiceType.LOCAL);
            } else {
                selectedServiceProvider = remoteServiceProvider;
            }

            // Data proxies get the selected provider and the used key, which is "local" when the
            // licence is not remote.
            organisationService = new OrganisationServiceProxy(getServiceProvider(), getUsedLicenceKey());
            metaInfoService = new MetaInfoServiceProxy(getServiceProvider());
            userService = new UserServiceProxy(getServiceProvider(), getUsedLicenceKey());
            // Because this proxy always sits on the remote provider, isConnectedToServer and
            // getLicenceService reflect the remote link in either mode.
            licenceService = new LicenceServiceProxy(getRemoteServiceProvider());

            if (getLicenceType() == LicenceType.NONE || getLicenceType() == LicenceType.DEVELOPMENT) {
                getMetaInfoService().setConnector(getLicenceType().getDatabaseType());
                StatusIconPanel.setIcon(StatusIconGroup.DATA_SOURCE, "local",
                        "Lokal datakälla (" + getLicenceType().getDatabaseType() + ")");
            } else {
                // A zero-second countdown means done runs almost at once, verifying the key and
                // setting the status icon.
                new ReconnectionManager(0).execute();
            }
        } catch (final Exception ex) {
            // Setup failures are shown on the EDT; any field not yet assigned stays null, so later
            // getters may return null.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    VenusDialog.showErrorDialog(ex);
                }
            });
        }
    }

    public String getLicenceKey() {
        return LicencePanel.getLicenceKey();
    }

    public String getUsedLicenceKey() {
        return LicencePanel.isRemoteLicence() ? getLicenceKey() : "local";
    }

    public int getMaxNbrOfUsers() {
        // Remote limits are fetched per key from the licence service; locally the constants give 1
        // user and 42 organisations.
        return LicencePanel.isRemoteLicence() ? getLicenceService().getMaxNbrOfUsers(getLicenceKey()) : MAX_USERS_LOCAL;
    }

    public int getMaxNbrOfOrganisations() {
        return LicencePanel.isRemoteLicence() ? getLicenceService().getMaxNbrOfOrganisations(getLicenceKey())
                : MAX_ORGANISATIONS_LOCAL;
    }

    /**
     * Null for non-remote licences.
     */
    public Date getExpirationDate() {
        return LicencePanel.isRemoteLicence() ? getLicenceService().getExpirationDate(getLicenceKey()) : null;
    }

    private String getCustomerIdText() {
        String customerId = LicencePanel.isRemoteLicence() ? getLicenceService().getCustomerId(getLicenceKey()) : null;

        // Yields "" when there is no remote licence or the id is empty, otherwise "Kundnummer:
        // <id> - ", which is embedded in the status icon text.
        return customerId == null || customerId.equals("") ? "" : "Kundnummer: " + customerId + " - ";
    }

    /**
     * Organisations with a non-null id always pass; a new one passes only while the count is below
     * the limit, e.g. locally 41 existing allows it and 42 refuses.
     */
    public boolean isSaveable(Organisation organisation) {
        return organisation.getId() != null
                || HandlerFactory.getSessionHandler().getAllOrganisations().size() < getMaxNbrOfOrganisations();
    }

    public void checkSaveable(Organisation organisation) {
        if (!isSaveable(organisation)) {
            // The limit is fetched again for the message, a second service call in remote mode.
            throw new LicenceException("Licensierat antal organisationer" + " är uppnått ("
                    + getMaxNbrOfOrganisations() + " st)", null);
        }
    }

    public LicenceType getLicenceType() {
        return LicencePanel.getLicenceType();
    }

    public boolean isUninitialised() {
        // UNSPECIFIED means no licence type has been chosen yet.
        return LicencePanel.getLicenceType().equals(LicenceType.UNSPECIFIED);
    }

    public UserServiceProxy getUserService() {
        return userService;
    }

    public UserServiceProxy getUserServiceByLicenceKey(String licenceKey) {
        // A fresh proxy for any key on the selected provider, unlike the cached getUserService,
        // which is bound to getUsedLicenceKey.
        return new UserServiceProxy(getServiceProvider(), licenceKey);
    }

    public OrganisationServiceProxy getOrganisationService() {
        return organisationService;
    }

    public MetaInfoServiceProxy getMetaInfoService() {
        return metaInfoService;
    }

    public LicenceService getLicenceService() {
        // Once the licence proxy has recorded an exception, callers get an
        // OfflineLicenceServiceProxy wrapping it; the state is rechecked on each call, so the
        // result can change between calls.
        return licenceService.getExceptionState() == null
                ? licenceService
                : new OfflineLicenceServiceProxy(licenceService);
    }

    public boolean isConnectedToServer() {
        // Reflects the exception state left by earlier licence calls; nothing is probed here.
        return licenceService.getExceptionState() == null;
    }

    public void addObserver(Observer observer) {
        // Observers register on the licence proxy, not on this handler.
        licenceService.addObserver(observer);
    }

    ServiceProvider getRemoteServiceProvider() {
        return remoteServiceProvider;
    }
    /**
     * Static, so the expiry and block checks below run once per JVM rather than once per handler.
     */
    private static boolean successfulCheckExecuted = false;

    void checkConnection() {
        try {
            // Both lookups run before the lock; a connect failure here leaves the flag unset, so a
            // later call retries.
            boolean validLicense = getLicenceService().verifyLicence(getLicenceKey());
            final Date expires = getExpirationDate();

            // The LicenceHandler class monitor guards the static flag, so concurrent callers
            // cannot both run the checks.
            synchronized (getClass()) {

                if (!successfulCheckExecuted) {
                    successfulCheckExecuted = true;

                    if (validLicense) {
                        // Valid licence: warn when fewer than 20 days remain and it is not a
                        // subscription.
                        if (willExpireWithin(20)
                                && !getLicenceService().isSubscription(getLicenceKey())) {
                            EventQueue.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // The check-and-clear runs on the EDT, so across both branches
                                    // the dialog opens at most once per JVM.
                                    if (showLicenceSubscriptionDialog) {
                                        showLicenceSubscriptionDialog = false;
                                        new LicenceSubscriptionDialog(expires, true).setVisible(true);
                                    }
                                }
                            });
                        }
                    } else {
                        // Invalid and blocked: show the message, then shut the application down
                        // through the platform lifecycle manager.
                        if (expires != null && getLicenceService().isBlocked(getLicenceKey())) {
                            VenusDialog.showMessageDialog(
                                    "Denna licens är blockerad. Kontakta kundservice 0123 - 45 67 89");
                            LifecycleManager.getDefault().exit();
                        } else {
                            // Invalid but not blocked: willExpireWithin(0) is true only once
                            // expiry has passed; the dialog gets false here and true in the
                            // near-expiry case.
                            if (expires != null && willExpireWithin(0)
                                    && !getLicenceService().isSubscription(getLicenceKey())) {
                                EventQueue.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (showLicenceSubscriptionDialog) {
                                            showLicenceSubscriptionDialog = false;
                                            new LicenceSubscriptionDialog(expires, false).setVisible(true);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (RemoteConnectFailureException ex) {
            // Only connect failures are translated; other runtime exceptions from the licence
            // service propagate unchanged.
            throw new NetworkException("Kan ej kontakta BLe-servern", ex);
        }
    }

    private boolean willExpireWithin(int days) {
        // Compares milliseconds to expiry with days*86,400,000. For days=20 the bound is
        // 1,728,000,000, so an expiry 10 days away (864,000,000) gives true. Expects a non-null
        // expiration date.
        return getExpirationDate().getTime() - new Date().getTime() < (24L * 60 * 60 * 1000) * days;
    }

    /**
     * Each call starts its own worker with a 10-second countdown, independent of any already
     * running.
     */
    public void tryReconnection() {
        (new ReconnectionManager()).execute();
    }

    /**
     * Counts down in the background, shows the remaining seconds in a balloon, then checks the
     * licence on the EDT and may start another instance.
     */
    public class ReconnectionManager extends SwingWorker<Void, Void> implements Runnable {

        /**
         * Decremented on the worker thread and read by process on the EDT.
         */
        private long countdown;

        public ReconnectionManager() {
            this(10);
        }

        public ReconnectionManager(long seconds) {
            countdown = seconds;
        }

        @Override
        public void done() {
            BalloonMessageLookup.getInstance().publish("");

            try {
                if (getLicenceService().verifyLicence(getLicenceKey())) {
                    StatusIconPanel.setIcon(StatusIconGroup.DATA_SOURCE, "license", getLicenceKey()
                            + " (" + getCustomerIdText()
                            + new DateUtilities(getExpirationDate()) + ")");
                } else {
                    // No recorded exception means the server answered and rejected the key, so no
                    // retry is scheduled.
                    if (isConnectedToServer()) {
                        StatusIconPanel.setIcon(StatusIconGroup.DATA_SOURCE, "error", "Felaktig licensnyckel");
                    } else {
                        StatusIconPanel.setIcon(StatusIconGroup.DATA_SOURCE, "error", "Ingen kontakt med fjärrtjänsten");
                        (new ReconnectionManager()).execute();
                    }
                }
            } catch (Exception ex) {
                StatusIconPanel.setIcon(StatusIconGroup.DATA_SOURCE, "error", "Ingen kontakt med fjärrtjänsten");
                (new ReconnectionManager()).execute();
            }
        }

        @Override
        protected Void doInBackground() throws Exception {
            // With countdown 0 the loop is skipped and done follows at once; otherwise there is
            // one publish and one second's sleep per remaining second.
            while (countdown > 0) {
                publish();
                try {
                    // Interruption is swallowed, so the countdown keeps going.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                countdown--;
            }
            return null;
        }

        @Override
        protected void process(List<Void> chunks) {
            BalloonMessageLookup.getInstance().publish("Försöker återansluta om " + countdown + " sekunder");
        }
    }
    /**
     * Shared by both dialog runnables in checkConnection; once cleared it stays false for the JVM.
     */
    private static boolean showLicenceSubscriptionDialog = true;
}
