/*
 * Forwards voucher queries, counts and writes to the voucher service from the ServiceProvider,
 * with the fingerprint fixed at construction as the first argument of every call. Only delete and
 * save notify observers, and each queues its notification on the event dispatch thread after the
 * service call returns. The service is fetched from the provider anew on every call.
 */
package se.calrelix.venus.base.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.service.ServiceProvider;

public class VoucherServiceProxy extends ObservableServiceProxy {

    private final ServiceProvider serviceProvider;
    private final String fingerprint;

    public VoucherServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
        this.serviceProvider = serviceProvider;
        this.fingerprint = fingerprint;
    }

    public Voucher find(Long id) {
        return serviceProvider.getVoucherService().find(fingerprint, id);
    }

    public boolean isDeleteable(Voucher voucher) {
        return serviceProvider.getVoucherService().isDeleteable(fingerprint, voucher);
    }

    public void delete(Long id) {
        serviceProvider.getVoucherService().delete(fingerprint, id);
        // Observers receive the deleted id. If the service delete throws, no notification is
        // queued.
        notifyFromDispatchThread(id);
    }

    public List<Voucher> findAll() {
        return serviceProvider.getVoucherService().findAll(fingerprint);
    }

    /**
     * This form leaves ordering to the service. The overload below passes orderByDate on as given,
     * including null.
     */
    public List<Voucher> findByAccountNumberAndFinancialYearId(String accountNumber,
            Long financialYearId) {
        return serviceProvider.getVoucherService().findByAccountNumberAndFinancialYearId(fingerprint, accountNumber, financialYearId);
    }

    public List<Voucher> findByAccountNumberAndFinancialYearId(String accountNumber, Long financialYearId, Boolean orderByDate) {
        return serviceProvider.getVoucherService().findByAccountNumberAndFinancialYearId(fingerprint, accountNumber, financialYearId, orderByDate);
    }

    /**
     * Takes account ids as Longs and forwards the same list object. It requires an ArrayList
     * rather than any List.
     */
    public List<Voucher> findByAccountNumbersAndFinancialYearId(ArrayList<Long> accountIds, Long financialYearId) {
        return serviceProvider.getVoucherService().findByAccountNumbersAndFinancialYearId(fingerprint, accountIds, financialYearId);
    }

    public List<Voucher> findByFinancialYearId(Long financialYearId) {
        return serviceProvider.getVoucherService().findByFinancialYearId(fingerprint, financialYearId);
    }

    /**
     * Delegates to the service method findTopNByFinancialYearIdAndTextContains, whose name has
     * Text where this proxy's does not. The limit, year and search string go through unchanged.
     */
    public List<Voucher> findTopNByFinancialYearIdAndContains(Integer limit,
            Long financialYearId, String contains) {
        return serviceProvider.getVoucherService().findTopNByFinancialYearIdAndTextContains(fingerprint, limit, financialYearId, contains);
    }

    public List<Voucher> findTopNByFinancialYearIdAndTransactionTextContains(Integer limit, Long financialYearId, String contains) {
        return serviceProvider.getVoucherService().findTopNByFinancialYearIdAndTransactionTextContains(fingerprint, limit, financialYearId, contains);
    }

    /**
     * The amount is passed on as a boxed Double, and the proxy does no rounding.
     */
    public List<Voucher> findTopNByFinancialYearIdAndTransactionAmount(Integer limit, Long financialYearId, Double amount) {
        return serviceProvider.getVoucherService().findTopNByFinancialYearIdAndTransactionAmount(fingerprint, limit, financialYearId, amount);
    }

    public Voucher findByNumber(Integer voucherNumber, Long voucherNumberSeriesId) {
        return serviceProvider.getVoucherService().findByNumber(fingerprint, voucherNumber, voucherNumberSeriesId);
    }

    public List<TransactionRecord> getTransactionRecordsForVatReport(Date fromDate, Date toDate) {
        return serviceProvider.getVoucherService().getTransactionRecordsForVatReport(fingerprint, fromDate, toDate);
    }

    public Date getLastRegistrationDate(Long voucherNumberSeriesId) {
        return serviceProvider.getVoucherService().getLastRegistrationDate(fingerprint, voucherNumberSeriesId);
    }

    public List<Voucher> getVouchers(Long financialYearId, String voucherNumberSeriesLabel) {
        return serviceProvider.getVoucherService().getVouchers(fingerprint, financialYearId, voucherNumberSeriesLabel);
    }

    /**
     * Observers and the caller both receive the id the service returned.
     */
    public Long save(Voucher voucher) {
        Long result = serviceProvider.getVoucherService().save(fingerprint, voucher);
        notifyFromDispatchThread(result);

        return result;
    }

    /**
     * Both counts take an account number string, unlike findByAccountNumbersAndFinancialYearId,
     * which takes ids.
     */
    public int getNumberOfVouchers(String accountNumber, Long financialYearId) {
        return serviceProvider.getVoucherService().getNumberOfVouchers(fingerprint, accountNumber, financialYearId);
    }

    public int getNumberOfTransactions(String accountNumber, Long financialYearId) {
        return serviceProvider.getVoucherService().getNumberOfTransactions(fingerprint, accountNumber, financialYearId);
    }

    /**
     * The service's boxed Double is returned as is, so a null from the service reaches the caller.
     */
    public Double getSumUpTo(TransactionRecord transactionRecord) {
        return serviceProvider.getVoucherService().getSumUpTo(fingerprint, transactionRecord);
    }

    public Boolean isFromFinancialYear(Voucher voucherToCheck, FinancialYear financialYear) {
        return serviceProvider.getVoucherService().isFromFinancialYear(fingerprint, voucherToCheck, financialYear);
    }

    /**
     * Both dates pass through unchanged, and whether the bounds are inclusive is decided by the
     * service.
     */
    public Boolean hasVatVoucherBetweenDates(Date startDate, Date endDate) {
        return serviceProvider.getVoucherService().hasVatVoucherBetweenDates(fingerprint, startDate, endDate);
    }
}
