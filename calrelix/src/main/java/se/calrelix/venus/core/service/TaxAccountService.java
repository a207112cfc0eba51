/*
 * Declares the tax account operations, each scoped by a licence key: lookup by name or in full,
 * seeding from defaults, a single update that returns an id, and whole-set replacement from a
 * name-to-accounts map or from a list.
 */
package se.calrelix.venus.core.service;

import java.util.List;
import java.util.Map;

import se.calrelix.venus.core.domain.TaxAccount;

public interface TaxAccountService {

    public TaxAccount findByName(String licenceKey, String name);

    public List<TaxAccount> findAll(String licenceKey);

    public void populateTaxAccounts(String licenceKey);

    public Long update(String licenceKey, TaxAccount vatAccount);

    public Map<String, String> getAllTaxAccountsAsMap(String licenceKey);

    public void saveAllAccountsFromMap(String licenceKey, Map<String, String> accounts);
    
    public void saveAllAccountsFromList(String licenceKey, List<TaxAccount> accounts);
}
