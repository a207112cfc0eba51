/*
 * Forwards tax account lookups and writes to the service from the ServiceProvider and passes the
 * fingerprint given at construction as the first argument. Unlike the other proxies, it never
 * notifies observers, not even for update, populate or the two bulk saves. Observers registered on
 * it therefore receive nothing from these writes.
 */
package se.calrelix.venus.base.service;

import java.util.List;
import java.util.Map;

import se.calrelix.venus.core.domain.TaxAccount;
import se.calrelix.venus.core.service.ServiceProvider;

public class TaxAccountServiceProxy extends ObservableServiceProxy {
    private final ServiceProvider serviceProvider;
    private final String fingerprint;

    public TaxAccountServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
        this.serviceProvider = serviceProvider;
        this.fingerprint = fingerprint;
    }

    public TaxAccount findByName(String name) {
        return serviceProvider.getTaxAccountService().findByName(fingerprint, name);
    }

    public List<TaxAccount> findAll() {
        return serviceProvider.getTaxAccountService().findAll(fingerprint);
    }

    public Long update(TaxAccount taxAccount) {
        return serviceProvider.getTaxAccountService().update(fingerprint, taxAccount);
    }

    /**
     * Nothing is passed in but the fingerprint and nothing comes back. Any result exists only on
     * the service side.
     */
    public void populateTaxAccounts() {
        serviceProvider.getTaxAccountService().populateTaxAccounts(fingerprint);
    }

    public Map<String, String> getAllTaxAccountsAsMap() {
        return serviceProvider.getTaxAccountService().getAllTaxAccountsAsMap(fingerprint);
    }

    /**
     * The map is handed on unchanged. What its keys and values mean is decided by the service.
     */
    public void saveAllAccountsFromMap(Map<String, String> theMap) {
        serviceProvider.getTaxAccountService().saveAllAccountsFromMap(fingerprint, theMap);
    }

    public void saveAllAccountsFromList(List<TaxAccount> accounts) {
        serviceProvider.getTaxAccountService().saveAllAccountsFromList(fingerprint, accounts);
    }
}
