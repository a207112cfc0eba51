/*
 * Forwards financial-year and voucher-number-series requests to the financial-year service with
 * this proxy's fingerprint. Writes notify through the inherited notifyFromDispatchThread, and most
 * of them read the affected FinancialYear back with find before notifying, so the payload is the
 * year as the service now holds it rather than the id or the object passed in; each such write
 * costs a second service call. The two deletes instead look the object up first and skip both the
 * delete and the notification when the lookup returns null.
 */
package se.calrelix.venus.base.service;

import java.util.List;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.core.service.ServiceProvider;

public class FinancialYearServiceProxy extends ObservableServiceProxy {

	private final ServiceProvider serviceProvider;
	private final String fingerprint;

	public FinancialYearServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
		this.serviceProvider = serviceProvider;
		this.fingerprint = fingerprint;
	}

	public void delete(Long financialYearId) {

		// Fetched before deletion so that the notification can carry the object; a null result
		// means the delete call is never made.
		FinancialYear objectToDelete = find(financialYearId);

		if (objectToDelete != null) {
			serviceProvider.getFinancialYearService().delete(fingerprint, financialYearId);
			notifyFromDispatchThread(objectToDelete);
		}
	}

	public void deleteVoucherNumberSeries(Long financialYearId) {

		// The argument goes to findVoucherNumberSeriesById and then to deleteVoucherNumberSeries;
		// when the lookup returns null neither the delete nor the notification happens.
		VoucherNumberSeries objectToDelete = findVoucherNumberSeriesById(financialYearId);

		if (objectToDelete != null) {
			serviceProvider.getFinancialYearService().deleteVoucherNumberSeries(fingerprint, financialYearId);
			notifyFromDispatchThread(objectToDelete);
		}
	}

	public FinancialYear find(Long financialYearId) {
		return serviceProvider.getFinancialYearService().find(
				fingerprint, financialYearId);
	}

	public List<FinancialYear> findAll() {
		return serviceProvider.getFinancialYearService().findAll(fingerprint);
	}

	public VoucherNumberSeries findVoucherNumberSeriesById(Long id) {
		return serviceProvider.getFinancialYearService().findVoucherNumberSeriesById(fingerprint, id);
	}

	public List<TransactionRecord> getTransactions(Long vouchersId) {
		return serviceProvider.getFinancialYearService().getTransactions(
				fingerprint, vouchersId);
	}

	public List<VoucherNumberSeries> getVoucherNumberSeries(Long financialYearId) {
		return serviceProvider.getFinancialYearService().getVoucherNumberSeries(
				fingerprint, financialYearId);
	}

	public Long save(FinancialYear financialYear) {
		Long result = serviceProvider.getFinancialYearService().save(fingerprint, financialYear);
        // The year is read back by the returned id, so listeners receive the stored FinancialYear,
        // not the argument.
        notifyFromDispatchThread(find(result));
        return result;
	}

	/**
	 * Saves an imported financial year.
	 *
	 * @param financialYear The financial year to save
	 * @return The financial year id
	 */
	public Long saveImported(FinancialYear financialYear) {
		Long result = serviceProvider.getFinancialYearService().saveImported(fingerprint, financialYear);
		notifyFromDispatchThread(find(result));
		return result;
	}

	public Long save(VoucherNumberSeries voucherNumberSeries) {
		Long result = serviceProvider.getFinancialYearService().save(fingerprint, voucherNumberSeries);
		// Notifies with the owning FinancialYear read back by id, not with the series or the
		// returned id; a series without a financial year makes this line throw a
		// NullPointerException after the save has already been done.
		notifyFromDispatchThread(find(voucherNumberSeries.getFinancialYear().getId()));
        return result;
	}

	/**
	 * This method replaces the server side's version of
	 * the incoming business object.
	 *
	 * @param financialYear
	 * @return id of saved
	 *         object
	 */
    public Long replace(FinancialYear financialYear) {
    	Long result = serviceProvider.getFinancialYearService().replace(fingerprint, financialYear);
		notifyFromDispatchThread(find(result));
        return result;
    }

	/**
	 * Updates the status of an existing financial year.
	 *
	 * @param financialYearId The financial year id
	 * @param newStatus
	 */
	public void updateStatus(Long financialYearId, FinancialYear.Status newStatus) {
		serviceProvider.getFinancialYearService().updateStatus(fingerprint, financialYearId, newStatus);

		// Runs after the status update and reads the year back, so the payload carries the status
		// as the service holds it after the update.
		notifyFromDispatchThread(find(financialYearId));
	}

	public boolean isFirstFinancialYear(Long financialYearId) {
		return serviceProvider.getFinancialYearService().isFirstFinancialYear(
				fingerprint, financialYearId);
	}

	public FinancialYear getPreviousFinancialYear(FinancialYear financialYear) {
		return serviceProvider.getFinancialYearService().getPreviousFinancialYear(
				fingerprint, financialYear);
	}

	public List<String> getUnusedVoucherNumberSeriesLabels(Long financialYearId) {
		return serviceProvider.getFinancialYearService().getUnusedVoucherNumberSeriesLabels(
				fingerprint, financialYearId);
	}

	public List<VoucherNumberSeries> getEmptyVoucherNumberSeries(Long financialYearId) {
		return serviceProvider.getFinancialYearService().getEmptyVoucherNumberSeries(
				fingerprint, financialYearId);
	}

	public Boolean mayGetOpeningBalance(Long financialYearId) {
		return serviceProvider.getFinancialYearService().mayGetOpeningBalance(
				fingerprint, financialYearId);
	}

	public Boolean maySetOpeningBalance(Long financialYearId) {
		return serviceProvider.getFinancialYearService().maySetOpeningBalance(
				fingerprint, financialYearId);
	}
}
