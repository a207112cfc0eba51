/*
 * Stores and reads tax accounts in the persistence store that the licence key selects; each
 * account is a name paired with an account-numbers string. Reads run a named query and close the
 * manager afterwards. Every write goes through the private save, which runs inside a
 * TransactionManager and either overwrites the row matching the input's id or creates a new one.
 * Both saveAll methods first remove every account in one transaction and then save each entry in
 * its own, while populateTaxAccounts adds accounts parsed from a bundled XML resource without
 * removing any.
 */
package se.calrelix.venus.core.service;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.TaxAccount;
import se.calrelix.venus.core.service.support.EmHandler;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

@Service("taxAccountService")
public class TaxAccountServiceImpl implements TaxAccountService {

    private EmHandler getEmHandler(String licenceKey) {
        return EmHandlerFactory.get(licenceKey);
    }

    @Override
    public TaxAccount findByName(String licenceKey, String accountName) {
        ServiceLogger.log();
        TaxAccount result = null;
        try {
            Query query = getEmHandler(licenceKey).getManager()
                    .createNamedQuery("TaxAccount.findByName");
            // getSingleResult throws when no account, or more than one, has the name; the
            // exception reaches the caller after the finally block has closed the manager.
            result = (TaxAccount) query.setParameter("name", accountName).getSingleResult();
        } finally {
            getEmHandler(licenceKey).closeManager();
        }
        return result;
    }

    @Override
    public List<TaxAccount> findAll(String licenceKey) {
        ServiceLogger.log();
        List<TaxAccount> result = Collections.EMPTY_LIST;

        try {
            Query query = getEmHandler(licenceKey).getManager().createNamedQuery("TaxAccount.findAll");
            result = query.getResultList();
        } finally {
            getEmHandler(licenceKey).closeManager();
        }
        return result;
    }

    @Override
    public Long update(String licenceKey, TaxAccount taxAccount) {
        // Creating and updating share one path: whether a row is inserted or overwritten depends
        // only on whether the given account carries an id.
        return save(licenceKey, taxAccount);
    }

    private Long save(String licenceKey, TaxAccount taxAccount) {
        ServiceLogger.log();
        TaxAccount result = new TransactionManager<TaxAccount>(getEmHandler(licenceKey), taxAccount) {

            @Override
            public void executeImpl() {
                TaxAccount taxAccountToSave;
                // With an id the stored entity is loaded and overwritten; without one a fresh
                // entity is filled, so the caller's own object is never persisted.
                if (getInputData().getId() != null) {
                    taxAccountToSave = getEntityManager().find(TaxAccount.class, getInputData().getId());
                } else {
                    taxAccountToSave = new TaxAccount();
                }
                copy(getInputData(), taxAccountToSave);
                getEntityManager().persist(taxAccountToSave);
                // Flushing writes the row before the transaction ends, so an id assigned by the
                // database is on the entity when the caller reads it.
                getEntityManager().flush();
                setResult(taxAccountToSave);
            }
        }.execute();
        return result.getId();
    }

    /**
     * Only the name and account numbers are copied; the id stays as loaded or as generated.
     */
    private void copy(TaxAccount source, TaxAccount destination) {
        destination.setName(source.getName());
        destination.setAccountNumbers(source.getAccountNumbers());
    }

    @Override
    public void populateTaxAccounts(String licenceKey) {
        ServiceLogger.log();
        XmlNode vatAccounts;
        try {
            vatAccounts = new DocumentToXmlNodeParser(new InputStreamReader(getClass().getResourceAsStream("/se/calrelix/venus/core/resource/tax-accounts.xml"), "UTF-8")).parse();
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(TaxAccountServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            // If InputStreamReader rejects the charset name, the error is logged and no accounts
            // are saved.
            return;
        }

        for (XmlNode vatAccountNode : vatAccounts.getChildren("tax-account")) {
            // The label attribute fills the name and the accounts attribute the account numbers,
            // in the same constructor order that saveAllAccountsFromMap uses.
            TaxAccount vatAccount = new TaxAccount(vatAccountNode.getAttribute("label"), vatAccountNode.getAttribute("accounts"));
            // Each account is saved in its own transaction, and existing accounts are not removed
            // first.
            save(licenceKey, vatAccount);
        }
    }

    @Override
    public Map<String, String> getAllTaxAccountsAsMap(String licenceKey) {
        Map<String, String> result = new HashMap<String, String>();
        List<TaxAccount> taxAccounts = new ArrayList<TaxAccount>(getEmHandler(licenceKey).getManager().createNamedQuery("TaxAccount.findAll").getResultList());
        for (TaxAccount taxAccount : taxAccounts) {
            // Names become keys, so when two accounts share a name the later one in the query
            // result wins; the HashMap keeps no order.
            result.put(taxAccount.getName(), taxAccount.getAccountNumbers());
        }
        getEmHandler(licenceKey).closeManager();
        return result;
    }

    @Override
    public void saveAllAccountsFromMap(final String licenceKey, Map<String, String> map) {
        // The delete and the saves are separate transactions: if a save fails partway, the old
        // accounts are already gone and only the entries saved before the failure remain.
        deleteAll(licenceKey);
        for (String name : map.keySet()) {
            // Each entry is built without an id, so every save inserts a new row.
            TaxAccount taxAccount = new TaxAccount(name, map.get(name));
            save(licenceKey, taxAccount);
        }
    }

    @Override
    public void saveAllAccountsFromList(String licenceKey, List<TaxAccount> list) {
        deleteAll(licenceKey);
        for (TaxAccount taxAccount : list) {
            save(licenceKey, taxAccount);
        }
    }

    private void deleteAll(final String licenceKey) {
        Long id = null;
        ServiceLogger.log();
        new TransactionManager<Long>(getEmHandler(licenceKey), id) {

            @Override
            public void executeImpl() {
                // Every account returned by findAll is removed within the single transaction that
                // execute runs.
                List<TaxAccount> taxAccounts = TaxAccountServiceImpl.this.getEmHandler(licenceKey).getManager().createNamedQuery("TaxAccount.findAll").getResultList();
                for (TaxAccount taxAccount : taxAccounts) {
                    getEntityManager().remove(taxAccount);
                }
            }
        }.execute();
    }
}
