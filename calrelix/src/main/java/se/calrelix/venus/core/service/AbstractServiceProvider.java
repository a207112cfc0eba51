/*
 * Hands out service objects, creating each one the first time its interface type is asked for and
 * keeping it in a per-provider map. Subclasses decide how each object is built
 * (createServiceObject) and how the licence key is checked (checkLicenceKey). The organisation and
 * user getters run that check before the lookup; every other getter goes straight to the cache.
 * The key set through setLicenceKey is kept here and read back by subclasses through
 * getLicenceKey.
 */
package se.calrelix.venus.core.service;

import java.util.HashMap;
import java.util.Map;

import se.calrelix.venus.core.service.invoicing.ArticleService;
import se.calrelix.venus.core.service.invoicing.CustomerService;
import se.calrelix.venus.core.service.invoicing.InvoiceService;
import se.calrelix.venus.core.service.timeline.TimelineEventService;

/**
 * Abstract implementation of the ServiceProvider interface.
 *
 */
public abstract class AbstractServiceProvider implements ServiceProvider {

    // The services are kept here to make sure there's only one instance of each at the same time.
    private final Map<Class,Object> servicesCache = new HashMap<Class, Object>();
    
    /**
     * Stays null until setLicenceKey is called; nothing in this class checks it.
     */
    private String licenceKey = null;
    
    /**
     * The first call for a type builds the object and stores it under that Class key, and later
     * calls return the stored object. A null result is stored too, because containsKey is true
     * after the put, so createServiceObject is not retried for that type.
     */
    protected <T> T getService(Class<T> type) {

        if (!servicesCache.containsKey(type)) {
            servicesCache.put(type, createServiceObject(type));
        }
        // The cast is unchecked and holds only if createServiceObject returned an instance of the
        // requested type for this key.
        return (T) servicesCache.get(type);
    }
    
    
    /**
     * Called from getService only when the type has no entry yet, so its result becomes the shared
     * instance for that type.
     */
    protected abstract <T> T createServiceObject(Class<T> type);
    
    protected abstract void checkLicenceKey();
  
    
    @Override
    public AccountService getAccountService() {
        return getService(AccountService.class);
    }
    
    @Override
    public FinancialYearService getFinancialYearService() {
        return getService(FinancialYearService.class);
    }
    
    @Override
    public MetaInfoService getMetaInfoService() {
        return getService(MetaInfoService.class);
    }
    
    @Override
    public OrganisationService getOrganisationService() {
        // The check runs on every call, even when the service is already cached, so a key change
        // is seen before the cached object is returned.
        checkLicenceKey();
        return getService(OrganisationService.class);
    }

    @Override
    public UserService getUserService() {
        checkLicenceKey();
        return getService(UserService.class);
    }
    
    @Override
    public VoucherService getVoucherService() {
        return getService(VoucherService.class);
    }

    @Override
    public TaxAccountService getTaxAccountService() {
        return getService(TaxAccountService.class);
    }

    @Override
    public TimelineEventService getTimelineEventService() {
        return getService(TimelineEventService.class);
    }

    @Override
    public LicenceService getLicenceService() {
        return getService(LicenceService.class);
    }
    
    @Override
    public InvoiceService getInvoiceService() {
        return getService(InvoiceService.class);
    }
    
    @Override
    public ArticleService getArticleService() {
        return getService(ArticleService.class);
    }
    
    @Override
    public CustomerService getCustomerService() {
        return getService(CustomerService.class);
    }
    
    @Override
    public DocumentService getDocumentService() {
        return getService(DocumentService.class);
    }
    
    protected String getLicenceKey() {
        return licenceKey;
    }
    
    @Override
    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
    }

}
