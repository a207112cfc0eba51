/*
 * Stores and reads financial years and their voucher number series through an EmHandler looked up
 * from EmHandlerFactory for each fingerprint. Reads fetch through the handler's manager, mostly
 * close it again, and stamp the fingerprint onto the years they return. Writes run inside
 * TransactionManager subclasses: executeImpl does the entity work, and the value passed to
 * setResult is what execute returns. Deleting a year and the plain save of a year synchronize on a
 * LockHandler object for the fingerprint, and updateStatus sends its change through that save. The
 * ordering questions (first year, previous year, opening-balance rules) all work on the list from
 * getSortedFinancialYears.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.core.service.support.EmHandler;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.LockHandler;
import se.calrelix.venus.core.service.support.SaveFinancialYearManager;
import se.calrelix.venus.core.service.support.TransactionManager;

@Service("financialYearService")
public class FinancialYearServiceImpl implements FinancialYearService {

    /**
     * Static, so one handler is shared by every instance of this service.
     */
    private static final LockHandler LOCK_HANDLER = new LockHandler();

    @Override
    public FinancialYear find(String fingerprint, Long id) {
        ServiceLogger.log();
        // Returns null when no year has this id. The manager is closed before the fingerprint is
        // set, so the stamp goes onto the entity after the manager is gone.
        FinancialYear result = getEmHandler(fingerprint).getManager().find(FinancialYear.class, id);
        getEmHandler(fingerprint).closeManager();
        if (result != null) {
            populateFingerprint(Collections.singletonList(result), fingerprint);
        }    
        return result;
    }
 
    private FinancialYear findByDates(String fingerprint, Date startDate, Date stopDate) {
       ServiceLogger.log();
        Query q = getEmHandler(fingerprint).getManager().createNamedQuery("FinancialYear.findByDates");
        // Both dates are bound as DATE, so any time-of-day part is ignored in the match.
        // getSingleResult throws when no year or more than one year matches.
        return (FinancialYear) q.setParameter("startDate", startDate, TemporalType.DATE).setParameter("stopDate", stopDate, TemporalType.DATE).getSingleResult();
    }

    @Override
    public void delete(String fingerprint, final Long id) {
        ServiceLogger.log();
        // Runs under the same lock as save, so a delete and a save that share the fingerprint's
        // lock object do not overlap. A missing id is ignored.
        synchronized(LOCK_HANDLER.getLockObject(fingerprint)) {
            new TransactionManager<Long>(getEmHandler(fingerprint), id) {

                @Override
                public void executeImpl() {
                    FinancialYear objectToDelete = getEntityManager().find(FinancialYear.class, getInputData());
                    if (objectToDelete != null) {
                        getEntityManager().remove(objectToDelete);
                    }
                }
            }.execute();
        }
    }
    
    @Override
    public void deleteVoucherNumberSeries(String fingerprint, final Long id) {
        ServiceLogger.log();
        new TransactionManager<Long>(getEmHandler(fingerprint), id) {

            @Override
            public void executeImpl() {
                VoucherNumberSeries objectToDelete = getEntityManager().find(VoucherNumberSeries.class, getInputData());
                if (objectToDelete != null) {
                    // The series is taken out of its year's list before the remove, so the owning
                    // year no longer holds the series being deleted.
                    objectToDelete.getFinancialYear().getVoucherNumberSeriesList().remove(objectToDelete);                    
                    getEntityManager().remove(objectToDelete);
                }
            }
        }.execute();
    }

    @Override
    public Long save(String fingerprint, FinancialYear financialYear) {
        ServiceLogger.log();
        FinancialYear result;
        synchronized(LOCK_HANDLER.getLockObject(fingerprint)) {
            // SaveFinancialYearManager does the work under the fingerprint's lock, and the id is
            // read from the year it returns.
            result = new SaveFinancialYearManager(getEmHandler(fingerprint), financialYear).execute();
        }
        return result.getId();
    }
    
    @Override
    public Long saveImported(String fingerprint, FinancialYear financialYear) {
        ServiceLogger.log();

        FinancialYear result = new TransactionManager<FinancialYear>(getEmHandler(fingerprint), financialYear) {
            @Override
            public void executeImpl() {
                getEntityManager().persist(getInputData());
                // The flush forces the insert inside the transaction, so the generated id is set
                // before getId is read after execute.
                getEntityManager().flush();
                setResult(getInputData());
            }
            
        }.execute();
        
        return result.getId();
    }
    
    @Override
    public Long save(String fingerprint, VoucherNumberSeries voucherNumberSeries) {
        ServiceLogger.log();

        VoucherNumberSeries result = new TransactionManager<VoucherNumberSeries>(getEmHandler(fingerprint), voucherNumberSeries) {
            @Override
            public void executeImpl() {
                getEntityManager().persist(getInputData());
                getEntityManager().flush();
                setResult(getInputData());
            }
        }.execute();
        return result.getId();
    }

    @Override
    public Long replace(String fingerprint, FinancialYear financialYear) {
        ServiceLogger.log();

        FinancialYear result = new TransactionManager<FinancialYear>(getEmHandler(fingerprint), financialYear) {

            @Override
            protected void executeImpl() {
                // The stored year is found by the argument's start and stop dates, not by id. It
                // is that stored year, with its own id, that gets updated and returned.
                FinancialYear existingYear = findByDates(fingerprint, getInputData().getStartDate(), getInputData().getStopDate());

                // The stored year's old accounting plan is removed, and the argument's plan is
                // then attached to the stored year on both sides of the link.
                getEntityManager().remove(existingYear.getAccountingPlan());

                getInputData().getAccountingPlan().setFinancialYear(existingYear);
                existingYear.setAccountingPlan(getInputData().getAccountingPlan());

                // Old series are removed and unlinked before the argument's series are pointed at
                // the stored year and installed as its list. Their vouchers go first, from a copy:
                // a removed voucher takes itself out of its series' list, which the cascade from the
                // series would be iterating (skipping vouchers, whose rows then keep the old
                // accounts, or failing).
                for (VoucherNumberSeries serie : existingYear.getVoucherNumberSeriesList()) {
                    for (Voucher voucher : new ArrayList<Voucher>(serie.getVouchers())) {
                        getEntityManager().remove(voucher);
                    }
                    getEntityManager().remove(serie);
                    serie.setFinancialYear(null);
                }
                
                for (VoucherNumberSeries serie : getInputData().getVoucherNumberSeriesList()) {
                    // The argument's series are pointed at the stored year before the list is
                    // handed over, so each series and its year refer to each other.
                    serie.setFinancialYear(existingYear);
                }
                existingYear.setVoucherNumberSeriesList(getInputData().getVoucherNumberSeriesList());
                
                existingYear.setStatus(getInputData().getStatus());
                getEntityManager().persist(existingYear);
                setResult(existingYear);
            }
            
        }.execute();
        
        return result.getId();
    } 

    @Override
    public List<FinancialYear> findAll(String fingerprint) {
        ServiceLogger.log();
        // The results are copied into a new list while the manager is open, then every year is
        // stamped with the fingerprint.
        List<FinancialYear> result = new ArrayList<FinancialYear>(getEmHandler(fingerprint).getManager().createNamedQuery("FinancialYear.findAll").getResultList());
        getEmHandler(fingerprint).closeManager();
        populateFingerprint(result, fingerprint);
        return result;
    }

    @Override
    public List<TransactionRecord> getTransactions(String fingerprint, Long id) {
        ServiceLogger.log();
        Voucher voucher = getEmHandler(fingerprint).getManager().find(Voucher.class, id);
        // The records are copied while the manager is still open, so the returned list is filled
        // before the manager closes. An unknown voucher id makes voucher null here.
        List<TransactionRecord> result = new ArrayList<TransactionRecord>(voucher.getTransactionRecords());
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public List<VoucherNumberSeries> getVoucherNumberSeries(String fingerprint, Long financialYearId) {
        ServiceLogger.log();
        // The manager is not closed on this path, and the returned list is the year's own series
        // list, not a copy. An unknown id gives an empty list.
        FinancialYear result = getEmHandler(fingerprint).getManager().find(FinancialYear.class, financialYearId);
        
        if (result != null) {
            populateFingerprint(Collections.singletonList(result), fingerprint);
            return result.getVoucherNumberSeriesList();
        }
        return new ArrayList<VoucherNumberSeries>();          
    }
    
    @Override
    public VoucherNumberSeries findVoucherNumberSeriesById(String fingerprint, Long id) {
        ServiceLogger.log();
        VoucherNumberSeries result = getEmHandler(fingerprint).getManager().find(VoucherNumberSeries.class, id);
        getEmHandler(fingerprint).closeManager();
        return result;
    }

 
    @Override
    public void updateStatus(String fingerprint, Long financialYearId, FinancialYear.Status newStatus) {
        ServiceLogger.log();
        // A null status does nothing at all. An unchanged status only closes the manager. A real
        // change closes the manager and then calls save, which takes the lock.
        if (newStatus != null) {
            FinancialYear fy = getEmHandler(fingerprint).getManager().find(FinancialYear.class, financialYearId);
            if ( fy != null && fy.getStatus() != newStatus){
                fy.setStatus(newStatus);
                getEmHandler(fingerprint).closeManager();
                save(fingerprint, fy);
            } else {
                getEmHandler(fingerprint).closeManager();
            }
        }
    }
    
    /**
     * Looks up the handler from the factory on every call, using whichever key string it is given;
     * this class passes the fingerprint.
     */
    private EmHandler getEmHandler(String licenceKey) {
        return EmHandlerFactory.get(licenceKey);
    }
    
    private void populateFingerprint(List<FinancialYear> financialYears, String fingerprint) {
        for (FinancialYear fy : financialYears) {
            fy.setFingerprint(fingerprint);            
        }
        
    }

    @Override
    public boolean isFirstFinancialYear(String fingerprint, Long id) {
        List<FinancialYear> sortedList = getSortedFinancialYears(fingerprint);
        // With no years stored the answer is false. Otherwise only the year that sorts first
        // counts as first.
        return (sortedList.isEmpty() ? false : sortedList.get(0).getId().equals(id));
    }

    // Sorts the financial years by their string representation
    List<FinancialYear> getSortedFinancialYears(String fingerprint) {
        List<FinancialYear> unsortedList = findAll(fingerprint);
        
        Map<String, FinancialYear> sortedMap = new TreeMap<String, FinancialYear>();
        for (FinancialYear year : unsortedList) {
            sortedMap.put(year.toString(), year);
        }
        return new ArrayList<FinancialYear>(sortedMap.values());
    }

    @Override
    public FinancialYear getPreviousFinancialYear(String fingerprint, FinancialYear financialYear) {
        // This early return matters: without it the loop below would return the first year itself,
        // because result starts out as years.get(0).
        if (isFirstFinancialYear(fingerprint, financialYear.getId())) {
            return null;
        }
        FinancialYear result;
        
        List<FinancialYear> years = getSortedFinancialYears(fingerprint);
        
        if (years.isEmpty()) {
            return null;
        }
        result = years.get(0);
        // result trails one step behind the loop. For a sorted list [Y1, Y2, Y3] and argument Y3,
        // result becomes Y1 and then Y2, and Y2 is returned when Y3 matches. An id that is not in
        // the list gives null.
        for (FinancialYear yearToCheck : years)
        {
            if (yearToCheck.getId().equals(financialYear.getId()))
            {
                // Reload the previous year from the EntityManager
                return getEmHandler(fingerprint).getManager().find(FinancialYear.class, result.getId());
            }
            result = yearToCheck;
        }
        return null;
    }
    
    /**
     * @param fingerprint
     * @param fin year id for which would like to take a look for available voucher number series labels
     * @return a list of available voucher number series
     */   
    @Override
    public List<String> getUnusedVoucherNumberSeriesLabels(String fingerprint, Long financialYearId) {
        // The fixed candidate labels are listed in the order they are returned.
        String[] availableSeries = {"A", "B", "C", "D", "E", "F", "G", "H", 
                "I", "J", "K", "L", "M", "N", "O", "P", 
                "Q", "R", "S", "T", "U", "V", "X", "Y", "Z", "\u00c5", "\u00c4", "\u00d6"};
        
        List<VoucherNumberSeries> voucherNumberSeries = getVoucherNumberSeries(fingerprint, financialYearId);
        List<String> availableLabels = new ArrayList<String>();
        
        for (String serieLabel : availableSeries) {
            boolean includeLabel = true;
            for (VoucherNumberSeries serie : voucherNumberSeries) {
                // The comparison ignores case. If the year has series "a" and "C", the result
                // begins "B", "D", and so on. The order of availableSeries is kept.
                if (serie.getLabel().equalsIgnoreCase(serieLabel)) {
                    includeLabel = false;
                }
            }
            if (includeLabel) {
                availableLabels.add(serieLabel);
            }
        }
        return availableLabels;

    }
    
    /**
     * @param fingerprint
     * @param financial year id for which would take a look for empty voucher number series
     * @return a list of voucher number series that have no vouchers
     */   
    @Override
    public List<VoucherNumberSeries> getEmptyVoucherNumberSeries(String fingerprint, Long fiancialYearId){
        FinancialYear fy = getEmHandler(fingerprint).getManager().find(FinancialYear.class, fiancialYearId);
        // The filter works on a copy of the year's series list, so the year's own list is left
        // untouched. Series that have vouchers are dropped, leaving only the empty ones.
        List<VoucherNumberSeries> result = new ArrayList<VoucherNumberSeries>(fy.getVoucherNumberSeriesList());
        
        Iterator<VoucherNumberSeries> iter = result.iterator();
        while (iter.hasNext()) {
            VoucherNumberSeries series = iter.next();
            if (series.hasVouchers()) {
                iter.remove();
            }
        }
        
        return result;

    }

    @Override
    public Boolean mayGetOpeningBalance(String fingerprint, Long id) {
        // This throws if no year has this id, because find returns null and getStatus is called on
        // it.
        FinancialYear financialYear = find(fingerprint, id);
        // If it is closed, you cannot get anything from it.
        if (financialYear.getStatus().equals(FinancialYear.Status.CLOSED)) {
            return false;
        }

        List<FinancialYear> allYears = getSortedFinancialYears(fingerprint);

        // If there's only one year, there is no previous year
        if (allYears.size() < 2) {
            return false;
        }

        // Ensure that the previous financial year is closed
        for (int i = 1; i < allYears.size(); i++) {
            if (allYears.get(i).getId().equals(financialYear.getId()) && allYears.get(i - 1).getStatus().equals(FinancialYear.Status.CLOSED)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Boolean maySetOpeningBalance(String fingerprint, Long id) {
        FinancialYear financialYear = find(fingerprint, id);
        // Only a closed year can set opening balances.
        if (!financialYear.getStatus().equals(FinancialYear.Status.CLOSED)) {
            return false;
        }

        List<FinancialYear> allYears = getSortedFinancialYears(fingerprint);

        // If there's only one year, there is no next year
        if (allYears.size() < 2) {
            return false;
        }

        // Ensure that the next financial year is open
        for (int i = 0; i < allYears.size() - 1; i++) {
            if (allYears.get(i).getId().equals(financialYear.getId()) && !allYears.get(i + 1).getStatus().equals(FinancialYear.Status.CLOSED)) {
                return true;
            }
        }

        return false;
    }
}
