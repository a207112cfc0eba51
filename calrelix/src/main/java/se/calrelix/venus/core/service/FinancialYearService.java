package se.calrelix.venus.core.service;

import java.util.List;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.VoucherNumberSeries;

/**
 * This is the main service interface for all concerning financial years such as creating, removing and opening the year.
 */
public interface FinancialYearService {

    /**
     * Delete a financial year
     * @param fingerprint
     * @param id of the FinancialYear to delete
     */
    void delete(String fingerprint, Long id);
    
    /**
     * Delete a voucher number series
     * @param fingerprint
     * @param id of the VoucherNumberSeries to delete
     */
    void deleteVoucherNumberSeries(String fingerprint, Long id);
    
    /**
    *  Finds a FinancialYear
    * @param fingerprint
    * @param id of the FinancialYear to find
    * @return the FinancialYear with specified id
    */
   FinancialYear find(String fingerprint, Long id);
   
    /**
     * Fetch all financial years, both open and closed ones.
     * 
     * @param fingerprint
     * @return A list with all years processed. This could be used to let the user select which one
     *  to open in a GUI framework for example.
     */
    List<FinancialYear> findAll(String fingerprint);
 
    /**
     * @param fingerprint
     * @param financialYearId ID of the financial year that the voucher number series belong to
     * @return a list of VoucherNumberSeries
     */    
    List<VoucherNumberSeries> getVoucherNumberSeries(String fingerprint, Long financialYearId);
    
    /**
     * @param fingerprint
     * @param id ID of the voucher number series
     * @return a VoucherNumberSeries
     */   
    VoucherNumberSeries findVoucherNumberSeriesById(String fingerprint, Long id);
    
    /**
     * @param fingerprint
     * @param id id of the voucher of which to find transactions for
     * @return a list of transactions.
     */  
    List<TransactionRecord> getTransactions(String fingerprint, Long id);
    
    /**
     * This function is used to save both new and updated financial year objects.  
     *
     * @param fingerprint
     * @param financialYear A pre-loaded financial year object.
     * @return The ID that the saved financial year was assigned.
     */
    Long save(String fingerprint, FinancialYear financialYear);
    
    /**
     * This method is used when the year is intended to be saved as an opened year and with vouchers 
     * included (loaded from an other database)
     *
     * @param fingerprint
     * @param financialYear A pre-loaded financial year object.
     * @return The ID that the saved financial year was assigned.
     */
    Long saveImported(String fingerprint, FinancialYear financialYear);
    
    /**
     * This function is used to save new VoucherNumberSeries objects.  
     *
     * @param fingerprint
     * @param voucherNumberSeries The voucher number series to save.
     * @return The ID that the saved voucherNumberSeries was assigned.
     */
    Long save(String fingerprint, VoucherNumberSeries voucherNumberSeries);
    
    /**
     * Replaces the accounting plan, voucher number series and status of the stored financial year
     * having the same start/stop date as the given one.
     *
     * @param fingerprint
     * @param financialYear A pre-loaded financial year object.
     * @return The ID of the replaced financial year.
     */
    Long replace(String fingerprint, FinancialYear financialYear);
    
    /**
     * Update the status of a financial year
     * 
     * @param fingerprint
     * @param financialYearId
     * @param newStatus the new status
     */
    void updateStatus(String fingerprint, Long financialYearId, FinancialYear.Status newStatus);
    
    /**
     * Checks if the financial year with the given id is the first financial year. 
     * @param fingerprint
     * @param id
     */
    boolean isFirstFinancialYear(String fingerprint, Long id);
    
    
    /**
     * @param fingerprint
     * @param current financial year
     * @return the financial year previous to the argument on null if current is the first financial year
     */
    FinancialYear getPreviousFinancialYear(String fingerprint, FinancialYear currentYear);

    /**
     * @param fingerprint
     * @param fin year id for which would like to take a look for available voucher number series labels
     * @return a list of available voucher number series
     */
    List<String> getUnusedVoucherNumberSeriesLabels(String fingerprint, Long financialYearId);
    
    /**
     * @param fingerprint
     * @param fin year id for which would take a look for empty voucher number series
     * @return a list of voucher number series that have no vouchers
     */
    List<VoucherNumberSeries> getEmptyVoucherNumberSeries(String fingerprint, Long fiancialYearId);

    /**
     * @param fingerprint
     * @param financialYearId
     * @return true if a financial year may get opening balances, otherwise false
     */
    Boolean mayGetOpeningBalance(String fingerprint, Long id);
    
    /**
     * @param fingerprint
     * @param financialYearId
     * @return true if a financial year may set opening balances, otherwise false
     */
    Boolean maySetOpeningBalance(String fingerprint, Long id);
}
