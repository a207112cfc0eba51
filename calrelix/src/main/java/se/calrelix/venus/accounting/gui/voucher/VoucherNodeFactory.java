/*
 * Keeps the voucher list behind a NetBeans node tree in step with several lookups: the session's
 * financial year, the save, delete and account filtering lookups, and the voucher search and VAT
 * control lookups. Listeners registered in the constructor do one of three things: reload the
 * whole list, replace it with a modified copy, or set the account or found-voucher filter. Every
 * such change ends in refresh(false), which makes createKeys rebuild the visible rows from
 * vouchers, account and foundVouchers. Saves and deletes go to the voucher service on SwingWorker
 * threads, and their done() methods either apply the outcome to the list or show an error dialog.
 */
package se.calrelix.venus.accounting.gui.voucher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

import se.calrelix.venus.accounting.lookup.AccountNumberContexts;
import se.calrelix.venus.accounting.lookup.VatTransactionControlVoucherContext;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.accounting.lookup.VoucherSearchContexts;
import se.calrelix.venus.base.service.VoucherServiceProxy;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * VoucherNodeFactory, hanterar listan med bokframlägg.
 * Skapar de underliggande nodeable.
 * 
 * Lyssnar efter ändringar i våra lookup contexter:
 *      FinancialYear, VoucherContexts, AccountNumberContexts, VoucherSearchContexts och VatTransactionControlVoucherContext
 * 
 */
public class VoucherNodeFactory extends ChildFactory<Voucher> {
    
    /**
     * Filter set through setAccount; null lets every voucher pass the account test in createKeys.
     */
    private Account account;
    /**
     * Null means no search is active; a non-null list lets its members through createKeys whatever
     * the account filter says.
     */
    private List<Voucher> foundVouchers;     /* list of vouchers resulting from search action */
    /**
     * Null until setupChildNodes first runs, which the constructor does not call, so createKeys
     * yields no rows until then; every change assigns a new list instead of editing this one in
     * place.
     */
    private List<Voucher> vouchers;          /* Lista med vouchers */
    /**
     * Built in the field initializer, before the constructor body registers listeners; passing
     * true to Children.create makes the nodes API call createKeys on a background thread rather
     * than the event thread.
     */
    private final Node rootNode = new AbstractNode(Children.create(this, true));
    
    /**
     * Lookup results are kept in fields so that they, and the listeners attached to them, stay
     * reachable for as long as the factory does.
     */
    private Lookup.Result<FinancialYear> financialYearResult;
    private Lookup.Result<Voucher> vouchersToSaveResult;
    private Lookup.Result<Account> accountToFilterByResult;
    private Lookup.Result<Voucher> vouchersToDeleteResult;
    private Lookup.Result<Voucher> searchVoucherResult;
    private Lookup.Result<Voucher> vatTransactionControlVoucherResult;
    
    
    /**
     * Konstruktor, bygger upp lyssnarna
     */
    public VoucherNodeFactory() {
        // None of these calls loads vouchers; each listener only reacts to later lookup changes.
        setupFinancialYearLookupListener();
        setupVouchersToSaveLookupListener();
        setupVouchersToDeleteLookupListener();
        setupAccountFilteringLookupListener(); 
        setupVoucherSearchLookupListener();
        setupvatTransactionControlVoucherLookupListener();
    }
    
    /**
     * setupFinancialYearLookupListener, lookup för lyssnare efter val av räkenskapsår
     */
    private void setupFinancialYearLookupListener() {
        // Any change in the session's FinancialYear instances, including removal of the selected
        // year, reloads the whole list.
        this.financialYearResult = HandlerFactory.getSessionHandler().getLookup().lookupResult(FinancialYear.class);
        this.financialYearResult.addLookupListener(
                new LookupListener() {
                    @Override
                    public void resultChanged(LookupEvent le) {
                        setupChildNodes();
                    }
                }
        );
    }
    
    /**
     * setupChildNodes, läser in bokframlägg för valt räkenskapsår
     */
    public void setupChildNodes() {
        // Only the first financial year in the result is used; with none, the list becomes an
        // immutable empty list, and later add and update calls still work because they copy it
        // into a new ArrayList before changing it.
        Collection<? extends FinancialYear> coll = this.financialYearResult.allInstances();        
        if (coll.size() > 0) {
            FinancialYear fy = coll.iterator().next();
            // The fetched list replaces the current one entirely, on whichever thread delivered
            // the lookup event.
            List<Voucher> newVouchers = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findByFinancialYearId(fy.getId());
            setVouchers(newVouchers);
            
        } else {
            setVouchers(Collections.EMPTY_LIST);
        }        
    }
     
    /**
     * updateVoucher, uppdaterar/lagrar ett Voucher objekt.
     * @param voucherToUpdate, Voucher objektet som uppdaterats. Objektet ersätter det existerande med samma UnicityStamp.  
     */
    private void updateVoucher(Voucher voucherToUpdate) {
        // Matching is by UnicityStamp, not id: a saved voucher whose stamp matches an existing one
        // takes its place at the same index, otherwise it is appended; the copy is what
        // setVouchers receives.
        List<Voucher> newVouchers = new ArrayList(vouchers);
        boolean isContained = false;
        for (Voucher voucher : newVouchers) {
            if (voucher.getUnicityStamp().equals(voucherToUpdate.getUnicityStamp())) {
                // Only the first voucher with a matching stamp is replaced; the break stops the
                // search there.
                newVouchers.set(newVouchers.indexOf(voucher), voucherToUpdate);
                isContained = true;
                break;
            }
        }
        if (!isContained) {
            newVouchers.add(voucherToUpdate);
        }
        setVouchers(newVouchers);
    }
    
    /**
     * deleteVoucher, raderar ett existerande Voucher
     * @param voucherToDelete, det Voucher objekt som ska raderas ut ur listan
     */
    private void deleteVoucher(Voucher voucherToDelete) {
        // When the voucher is not in the list by equals, nothing changes and no refresh happens.
        if (vouchers.contains(voucherToDelete)) {
            List<Voucher> newVouchers = new ArrayList(vouchers);
            newVouchers.remove(voucherToDelete);
            setVouchers(newVouchers);
        }
    }
    
    /**
     * setupVouchersToDeleteLookupListener, setup för Lookup för VoucherContexts
     * Hanterar rader som ska raderas
     */
    private void setupVouchersToDeleteLookupListener() {
        final VoucherContexts controller = VoucherContexts.getInstance();
        this.vouchersToDeleteResult = controller.getVouchersToDeleteLookup().lookupResult(Voucher.class);
        this.vouchersToDeleteResult.addLookupListener(
                new LookupListener() {
                    @Override
                    public void resultChanged(LookupEvent le) {
                        // The event source is the result this listener was added to, so
                        // allInstances returns the vouchers currently in the delete lookup.
                        Lookup.Result res = (Lookup.Result) le.getSource();
                        Collection<Voucher> vouchersToDelete = res.allInstances();
                        if (vouchersToDelete.size() > 0) {
                            for (Voucher voucher : vouchersToDelete) {
                                // Each voucher is removed through the controller and handed to its
                                // own worker, so several queued vouchers are deleted by separate
                                // workers that may run at the same time.
                                controller.removeVoucherToDelete(voucher);
                                (new VoucherNodeFactory.PendingDeleteHandler(voucher)).execute();
                            }
                        }
                    }
                }
        );
    }
    
    /**
     * setupVouchersToSaveLookupListener, setup för Lookup för VoucherContexts
     * Hanterar rader som ska sparas
     */
    private void setupVouchersToSaveLookupListener() {
        final VoucherContexts controller = VoucherContexts.getInstance();
        this.vouchersToSaveResult = controller.getVouchersToSaveLookup().lookupResult(Voucher.class);
        this.vouchersToSaveResult.addLookupListener(
                new LookupListener() {
                    @Override
                    public void resultChanged(LookupEvent le) {
                        Lookup.Result res = (Lookup.Result) le.getSource();
                        Collection<Voucher> vouchersToSave = res.allInstances();
                        if (vouchersToSave.size() > 0) {                            
                            for (Voucher voucher : vouchersToSave) {
                                // As with deletes, each voucher gets its own worker, and the list
                                // changes only when that worker's done() runs.
                                controller.removeVoucherToSave(voucher);
                                (new VoucherNodeFactory.PendingSaveHandler(voucher)).execute();
                            }
                        }
                    }
                }
        );
    }
    
    /**
     * setupAccountFilteringLookupListener, setup för Lookup för AccountNumberContexts
     */
    private void setupAccountFilteringLookupListener() {
        // The first Account in the filtering lookup becomes the filter; an empty lookup sets null,
        // which shows vouchers of any account.
        this.accountToFilterByResult = AccountNumberContexts.getInstance().getAccountFilteringLookup().lookupResult(Account.class);
        this.accountToFilterByResult.addLookupListener(
            new LookupListener() {
                @Override
                public void resultChanged(LookupEvent le) {
                    Lookup.Result res = (Lookup.Result) le.getSource();
                    Collection<Account> accounts = res.allInstances();
                    if (accounts.size() > 0) {
                        setAccount(accounts.iterator().next());
                    } else {
                        setAccount(null);
                    }                    
                }                
            }
        );                
    }

    
    /**
     * setupVoucherSearchLookupListener, setup för Lookup för VoucherSearchContexts
     */
    private void setupVoucherSearchLookupListener() {
        // Reads the account inspection lookup of VoucherSearchContexts; a non-empty result is
        // copied into a new list, an empty one sets null, which switches the search filter off.
        this.searchVoucherResult = VoucherSearchContexts.getInstance().getAccountInspectionLookup().lookupResult(Voucher.class);
        this.searchVoucherResult.addLookupListener(
            new LookupListener() {
                @Override
                public void resultChanged(LookupEvent le) {
                    Lookup.Result res = (Lookup.Result) le.getSource();
                    Collection<Voucher> vouchers = res.allInstances();
                    if (vouchers.size() > 0) {
                        setFoundVouchers(new ArrayList(vouchers));
                    } else {
                        setFoundVouchers(null);
                    }                    
                }                
            }
        );                
    }


    /**
     * setupvatTransactionControlVoucherLookupListener, setup för Lookup för VatTransactionControlVoucherContext
     */
    private void setupvatTransactionControlVoucherLookupListener() {
        // Writes the same foundVouchers field as the search listener, so whichever of the two
        // lookups changed last decides the found set.
        this.vatTransactionControlVoucherResult= VatTransactionControlVoucherContext.getInstance().getVatTransactionControlLookup().lookupResult(Voucher.class);
        this.vatTransactionControlVoucherResult.addLookupListener(
            new LookupListener() {
                @Override
                public void resultChanged(LookupEvent le) {
                    Lookup.Result res = (Lookup.Result) le.getSource();
                    Collection<Voucher> vouchers = res.allInstances();
                    if (vouchers.size() > 0) {
                        setFoundVouchers(new ArrayList(vouchers));
                    } else {
                        setFoundVouchers(null);
                    }                    
                }                
            }
        );                
        
    }
    
    /**
     * setFoundVouchers, sätterlistan med sökta Vouchers
     * @param vouchers 
     */
    private void setFoundVouchers(List<Voucher> vouchers) {        
        foundVouchers = vouchers;
        refresh(false);
    }
    
    /**
     * getRootNode, rodnoden
     * @return 
     */
    public Node getRootNode() {
        return rootNode;
    }

    /**
     * isDeleteable, kollar om en rad är deletebar
     * @param voucher, Voucher objektet som kontrolleras
     * @return 
     */
    public boolean isDeleteable(Voucher voucher) {
        // Maps each series label to the highest number among the loaded vouchers and passes only a
        // voucher holding that number. Example: series A with 1, 2 and 3 and series B with 7 give
        // A→3 and B→7, so A3 and B7 pass and A2 does not.
        Map<String, Integer> comparisonMap = new HashMap<>();
        // Bygg upp en mapp med serie labels och högsta nummer per label
        for (Voucher comparedVoucher : vouchers) {
            if (!comparisonMap.containsKey(comparedVoucher.getVoucherNumberSeries().getLabel())
                    || (comparedVoucher.getNumber() > comparisonMap.get(comparedVoucher.getVoucherNumberSeries().getLabel()))) {
                comparisonMap.put(comparedVoucher.getVoucherNumberSeries().getLabel(), comparedVoucher.getNumber());
            }
        }
        return comparisonMap.get(voucher.getVoucherNumberSeries().getLabel()).equals(voucher.getNumber());
    }

    /**
     * setAccount, set the account with hich the vouchers whould be filtered by
     * @param account 
     */
    public void setAccount(Account account) {
        // Refreshes even when the same account is set again.
        this.account = account;
        refresh(false);
    }
    
    /**
     * Sätter listan med vouchers
     * @param vouchers
     */
    private void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
        refresh(false);
    }

    /**
     * addVoucher, tar emot ett nytt Voucher objekt som ska med i listan
     * @param voucherToAdd 
     */
    public void addVoucher(Voucher voucherToAdd) {
        // Duplicates are detected by id here, unlike updateVoucher, which matches UnicityStamp;
        // refresh runs even when the voucher was already present.
        if (!containsVoucher(voucherToAdd)) {
            List<Voucher> newVouchers = new ArrayList(vouchers);
            newVouchers.add(voucherToAdd);
            vouchers = newVouchers;
        }
        refresh(false);        
    }
    
    /**
     * containsVoucher, kollar om ett Voucher id existerar i listan
     * @param voucherToCheck
     * @return 
     */
    private boolean containsVoucher(Voucher voucherToCheck) {
        for (Voucher voucher : vouchers) {
            if (voucher.getId().equals(voucherToCheck.getId())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * createNodeForKey, skapar den underliggande nodeable (rader).
     * @param key
     * @return 
     */
    @Override
    protected Node createNodeForKey(Voucher key) {
        // Each key becomes its own VoucherNode, the same node type VoucherTableNodeFactory
        // creates.
        return new VoucherNode(key);
    }
    
    /**
     * createKeys, skapar listan med det som ska visas
     * @param list
     * @return 
     */
    @Override
    protected boolean createKeys(List<Voucher> list) {
        // With vouchers still null no keys are produced; returning true tells ChildFactory the key
        // list is complete in one pass.
        if (vouchers != null) {
            for (Voucher voucher : vouchers) {
                // Because && binds tighter than ||, a voucher is kept when it passes the account
                // filter while no search is active, or when its id is in foundVouchers whatever
                // its account. Example: with account X set and a found list holding voucher 5,
                // which lacks X, voucher 5 is shown and every voucher not in the found list is
                // dropped.
                if ((account == null || voucher.hasAccount(account)) && foundVouchers == null || includedInFoundVouchers(voucher)) {
                    list.add(voucher);
                }
            }
        }
        return true;
    }
    
    /**
     * includedInFoundVouchers, kolla om ett Voucher finns med i den sökta listan.
     * @param voucher
     * @return 
     */
    private boolean includedInFoundVouchers(Voucher voucher) {
        // With no search active nothing counts as found; null entries and null ids in the found
        // list are skipped, and matching is by id.
        if (foundVouchers == null) {
            return false;
        }        
        for (Voucher foundVoucher : foundVouchers) {
            if (foundVoucher != null && foundVoucher.getId() != null && foundVoucher.getId().equals(voucher.getId())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * PendingSaveHandler, klass som hanterar sparandet av ett Voucher objeket i en seperat tråd och ev. handteringen vid exception
     */
    private class PendingSaveHandler extends SwingWorker<Void, Void> {

        private final Voucher voucher;
        /**
         * Filled by doInBackground; done() reads it only when no exception was recorded.
         */
        private Voucher savedVoucher;
        private Exception workerException = null;
        
        public PendingSaveHandler(Voucher voucher) {
            this.voucher = voucher;
        }
        
        @Override
        protected Void doInBackground() throws Exception {            
            try {
                VoucherServiceProxy service = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService();
                // The value returned by save is passed straight to find, and the voucher find
                // returns, not the one queued, is what replaces or joins the list.
                savedVoucher = service.find(service.save(voucher));
            } catch (ServiceException ex) {
                // A ServiceException is kept for done(), which shows it in a dialog. Any other
                // exception is logged and also kept for done().
                workerException = ex;
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                workerException = ex;
            }
            return null;
        }

        
        @Override
        protected void done() {            
            // done() runs on the event thread after doInBackground finishes, so the list change
            // and the dialog both happen there.
            if (workerException == null) {
                updateVoucher(savedVoucher);
            } else {
                // A failed service call leaves the list as it was and only shows the exception.
                VenusDialog.showErrorDialog(workerException);
            }
        }        
    }
    
    /**
     * PendingDeleteHandler, klass som hanterar raderandet av ett Voucher objeket i en seperat tråd och ev. handteringen vid exception
     */
    private class PendingDeleteHandler extends SwingWorker<Void, Void> {

        private final Voucher voucher;
        private Voucher deletedVoucher;
        private Exception workerException = null;
        
        public PendingDeleteHandler(Voucher voucher) {
            this.voucher = voucher;
            // The queued voucher is flagged dirty as soon as its worker is created, before the
            // service call runs.
            this.voucher.setDirty(true);
        }
        
        @Override
        protected Void doInBackground() throws Exception {            
            try {
                // Starts as the queued voucher and becomes null if the service still finds it by
                // id after delete, so a delete that left the voucher in place removes nothing from
                // the list.
                deletedVoucher = voucher;
                VoucherServiceProxy service = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService();
                service.delete(voucher.getId());                
                if ( service.find( voucher.getId() ) != null ) {
                    deletedVoucher = null;
                }
            } catch (ServiceException ex) {
                workerException = ex;
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                workerException = ex;
            }

            
            return null;
        }

        
        @Override
        protected void done() {            
            if (workerException == null) {
                // With deletedVoucher null, deleteVoucher finds no match as long as the list holds
                // no null entries, and makes no change.
                deleteVoucher(deletedVoucher);
            } else {
                VenusDialog.showErrorDialog(workerException);
            }
        }        
    }
    
}
