package se.calrelix.venus.base.session;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.service.AccountServiceProxy;
import se.calrelix.venus.base.service.ArticleServiceProxy;
import se.calrelix.venus.base.service.CustomerServiceProxy;
import se.calrelix.venus.base.service.DocumentServiceProxy;
import se.calrelix.venus.base.service.FinancialYearServiceProxy;
import se.calrelix.venus.base.service.InvoiceServiceProxy;
import se.calrelix.venus.base.service.OrganisationServiceProxy;
import se.calrelix.venus.base.service.TaxAccountServiceProxy;
import se.calrelix.venus.base.service.TimelineEventServiceProxy;
import se.calrelix.venus.base.service.UserServiceProxy;
import se.calrelix.venus.base.service.VoucherServiceProxy;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.ServiceProvider;

/**
 * 
 * Session contains the basic information about a user session.
 */
public final class Session {

    /**
     * Static, so both proxies are fetched once when Session loads and are shared by all sessions.
     */
    private static final OrganisationServiceProxy organisationService =
            HandlerFactory.getSessionHandler().getOrganisationService();
    private static final UserServiceProxy userService =
            HandlerFactory.getSessionHandler().getUserService();
    private Organisation organisation;
    private FinancialYear financialYear;
    private AccountServiceProxy accountService;
    private FinancialYearServiceProxy financialYearService;
    private VoucherServiceProxy voucherService;
    private TaxAccountServiceProxy taxAccountService;
    private TimelineEventServiceProxy timelineEventService;
    private InvoiceServiceProxy invoiceService;
    private ArticleServiceProxy articleService;
    private CustomerServiceProxy customerService;
    private DocumentServiceProxy documentService;
    /**
     * Null means not loaded; the observer below resets it on every change.
     */
    private List<FinancialYear> financialYears = null;

    /**
     *
     * @param fingerprint the ident of this session and the organisation table
     */
    public Session(String fingerprint) {
        // Retrieve the Organisation object correlated to this fingerprint
        setupOrganisation(fingerprint);

        // Setup the various service objects related to this session
        setupServiceObjects(fingerprint);

        // Default FinancialYear
        selectDefaultFinancialYear();
    }

    /**
     * Retrieves the organisation to be used whenever the user is in this session.
     *
     * @param fingerprint the ident of this session and the organisation table
     */
    private void setupOrganisation(String fingerprint) {

        // Verify that this user still has access to this organisation
        organisation = organisationService.findByFingerprintAndUserId(
                fingerprint, HandlerFactory.getUserHandler().getCurrentUser().getId());

        // Null means the fingerprint is unknown or the current user has lost access. The
        // constructor then fails before any services are built.
        if (organisation == null) {
            throw new SessionException("Organisation kunde inte hittas ("
                    + fingerprint + ")", null);
        }
    }

    /**
     * Sets up other needed components for this session
     *
     * @param fingerprint the ident of this session and the organisation table
     */
    private void setupServiceObjects(String fingerprint) {
        // NOTE: these service objects are bound to the organisation designated by
        // "fingerprint", and the active licence key is transferred to the provider.

        ServiceProvider serviceProvider = HandlerFactory.getLicenceHandler().getServiceProvider();
        // Sets the key on the licence handler's shared provider, so it also applies outside this
        // session. It must happen before the proxies below are built.
        serviceProvider.setLicenceKey(LicencePanel.getLicenceKey());

        accountService = new AccountServiceProxy(serviceProvider, fingerprint);
        financialYearService = new FinancialYearServiceProxy(serviceProvider, fingerprint);
        // Any change clears the cached list. If the changed year is the active one, a REPLACE
        // event tells listeners their copy is stale.
        financialYearService.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Erase local cached list of FinancialYear objects
                financialYears = null;

                // Determine if this update operation involves the active FinancialYear
                // instance for this session.
                if (arg != null && arg instanceof FinancialYear) {
                    FinancialYear year = (FinancialYear) arg;

                    // A year without an id cannot match, even when no year is active and the
                    // active id is null.
                    if (year.getId() != null && year.getId().equals(getFinancialYearId())) {
                        // This update operation involved the current FinancialYear instance
                        // of this session. Thus it is no longer valid: it is replaced and we
                        // must notify all players.
                        financialYear = year;
                        HandlerFactory.getSessionHandler().fireFinancialYearChange(
                                new FinancialYearEvent(year, FinancialYearOperation.REPLACE));
                    }
                }
            }
        });
        voucherService = new VoucherServiceProxy(serviceProvider, fingerprint);
        taxAccountService = new TaxAccountServiceProxy(serviceProvider, fingerprint);
        timelineEventService = new TimelineEventServiceProxy(serviceProvider, fingerprint);
        invoiceService = new InvoiceServiceProxy(serviceProvider, fingerprint);
        articleService = new ArticleServiceProxy(serviceProvider, fingerprint);
        customerService = new CustomerServiceProxy(serviceProvider, fingerprint);
        documentService = new DocumentServiceProxy(serviceProvider, fingerprint);
    }

    /**
     * Selects the default FinancialYear used in this user session
     *
     * If no current FinancialYear is stored for the user, or it cannot be
     * retrieved, the last FinancialYear in the list is used.
     */
    private void selectDefaultFinancialYear() {
        try {
            Long financialYearStartId = userService.getCurrentFinancialYearId(
                    getUserId(), getOrganisation().getId());

            if (financialYearStartId != null) {
                // Assigns the field directly, so no CHANGE event fires during construction. A null
                // result falls back to the latest year.
                financialYear = financialYearService.find(financialYearStartId);
                if (financialYear == null) {
                    setLatestFinancialYear();
                }
            } else {
                setLatestFinancialYear();
            }
        } catch (Exception ex) {
            // Any failure reading the stored year falls back to the latest year.
            setLatestFinancialYear();
        }
    }

    private void setLatestFinancialYear() {
        List<FinancialYear> years = getFinancialYears();

        // An empty list leaves no year selected.
        if (years.size() > 0) {
            // Takes the last element of findAll's list as the latest year.
            setFinancialYearId(years.get(years.size() - 1).getId());
        }
    }

    private Long getUserId() {
        return HandlerFactory.getUserHandler().getCurrentUser().getId();
    }

    public Organisation getOrganisation() {
        return organisation;
    }

    public String getFingerprint() {
        // The fingerprint is the organisation's database name.
        return organisation.getDatabaseName();
    }

    /**
     * Fires CHANGE only when the selection really changes. Passing the current id does nothing,
     * and null clears the selection, firing an event with a null year.
     */
    public void setFinancialYearId(Long id) {
        boolean change = false;

        if (id == null) {
            if (financialYear != null) {
                financialYear = null;
                change = true;
            }
        } else if (financialYear == null || !id.equals(financialYear.getId())) {
            // The find result is stored as is, even if it is null.
            financialYear = financialYearService.find(id);
            change = true;
        }

        if (change) {
            HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(financialYear,
                    FinancialYearOperation.CHANGE));
        }
    }

    public Long getFinancialYearId() {
        return financialYear != null ? financialYear.getId() : null;
    }

    public FinancialYear getFinancialYear() {
        return financialYear;
    }

    public FinancialYearServiceProxy getFinancialYearService() {
        return financialYearService;
    }

    public VoucherServiceProxy getVoucherService() {
        return voucherService;
    }

    public AccountServiceProxy getAccountService() {
        return accountService;
    }

    public TaxAccountServiceProxy getTaxAccountService() {
        return taxAccountService;
    }

    public TimelineEventServiceProxy getTimelineEventService() {
        return timelineEventService;
    }

    public InvoiceServiceProxy getInvoiceService() {
        return invoiceService;
    }

    public ArticleServiceProxy getArticleService() {
        return articleService;
    }

    public CustomerServiceProxy getCustomerService() {
        return customerService;
    }

    public DocumentServiceProxy getDocumentService() {
        return documentService;
    }

    public List<FinancialYear> getFinancialYears() {
        // Loaded lazily and cached until the observer clears it; callers receive the cached list
        // itself.
        if (financialYears == null) {
            financialYears = financialYearService.findAll();
        }
        return financialYears;
    }
}
