/*
 * Declares voucher operations that each take the licence key first. They cover lookups by id,
 * number, account and financial year, text or amount, plus counts, running sums, transaction
 * records for the VAT report, and saving and deleting with a deletability check.
 */
package se.calrelix.venus.core.service;

import java.util.Date;
import java.util.List;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;

public interface VoucherService {

    public Voucher find(String licenceKey, Long id);

    public boolean isDeleteable(String licenceKey, Voucher voucher);

    public void delete(String licenceKey, Long id);

    public List<Voucher> findAll(String licenceKey);

    public List<Voucher> findByAccountNumberAndFinancialYearId(String licenceKey, String accountNumber, Long financialYearId);

    /**
     * Takes the same parameters as the overload above plus a trailing Boolean, so callers set that
     * flag explicitly.
     */
    public List<Voucher> findByAccountNumberAndFinancialYearId(String licenceKey, String accountNumber, Long financialYearId, Boolean includeTransactionWithClearAccountNumbers);

    /**
     * Takes account numbers as Long values, unlike the single-account lookups, which take a
     * String.
     */
    public List<Voucher> findByAccountNumbersAndFinancialYearId(String licenceKey, List<Long> accountNumbers, Long financialYearId);

    public List<Voucher> findByFinancialYearId(String licenceKey, Long financialYearId);

    public List<Voucher> findTopNByFinancialYearIdAndTextContains(String licenceKey, Integer n, Long financialYearId, String textPart);

    public List<Voucher> findTopNByFinancialYearIdAndTransactionTextContains(String licenceKey, Integer n, Long financialYearId, String textPart);

    public List<Voucher> findTopNByFinancialYearIdAndTransactionAmount(String licenceKey, Integer n, Long financialYearId, Double amount);

    public Voucher findByNumber(String licenceKey, Integer number, Long financialYearId);

    public Date getLastRegistrationDate(String licenceKey, Long financialYearId);

    /**
     * Unlike the other lookups, this one takes no financial year, only a starting voucher number
     * and an ordering string.
     */
    public List<Voucher> getVouchers(String licenceKey, Long fromVoucherNumber, String orderBy);

    public List<TransactionRecord> getTransactionRecordsForVatReport(String licenceKey, Date dateRangeFrom, Date dateRangeTo);

    public Long save(String licenceKey, Voucher voucher);

    public int getNumberOfVouchers(String licenceKey, String accountNumber, Long financialYearId);

    public int getNumberOfTransactions(String licenceKey, String accountNumber, Long financialYearId);

    /**
     * Takes the whole transaction record rather than ids.
     */
    public Double getSumUpTo(String licenceKey, TransactionRecord transactionRecord);

    public Boolean isFromFinancialYear(String licenceKey, Voucher voucherToBook, FinancialYear incomingBalanceYear);

    public Boolean hasVatVoucherBetweenDates(String licenceKey, Date fromDate, Date toDate);
}
