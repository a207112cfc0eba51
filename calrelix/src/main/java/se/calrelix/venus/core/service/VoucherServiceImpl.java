/*
 * Reads, saves and deletes accounting vouchers and their transaction records through JPA, with
 * each call working against the entity manager that EmHandlerFactory supplies for the caller's
 * fingerprint. Most read methods run a named query, filter out substituted vouchers with the two
 * static helpers, stamp the fingerprint onto a financial year and then close the manager. Writes
 * go through TransactionManager subclasses, whose executeImpl runs inside execute. Saving either
 * assigns the next number in a voucher series or replaces an existing voucher, and the number
 * assignment is serialized per series through a shared LockHandler.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.calrelix.venus.core.service.support.EmHandler;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.LockHandler;
import se.calrelix.venus.core.service.support.TransactionManager;
import se.calrelix.venus.core.support.AccountSequencer;

@Service("voucherService")
public class VoucherServiceImpl implements VoucherService {

	/**
	 * Static, so every instance of this service shares one tax account service; the VAT report
	 * uses it to look up and, if needed, populate tax accounts.
	 */
	private static final TaxAccountService TAX_ACCOUNT_SERVICE = new TaxAccountServiceImpl();
	/**
	 * Static, so the per-series lock taken in save applies across all instances of this service in
	 * the JVM, not just within one.
	 */
	private static final LockHandler LOCK_HANDLER = new LockHandler();

	@Override
	public Voucher find(String fingerprint, Long id) {
		ServiceLogger.log();
		Voucher result = getEmHandler(fingerprint).getManager().find(Voucher.class, id);
		if (result != null) {
			// The fingerprint is copied onto the voucher's financial year before the manager is
			// closed, so later calls made from that object can find the right entity manager
			// handler.
			result.getVoucherNumberSeries().getFinancialYear().setFingerprint(fingerprint);

		}
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public boolean isDeleteable(String fingerprint, Voucher voucher) {
		ServiceLogger.log();
		return isDeleteable(getEmHandler(fingerprint).getManager(), voucher);
	}

	/**
	 * Only the last voucher in a series in an open year can be deleted. For voucher number 7, the
	 * query looks for number 8 in the same series, and the voucher is deletable only if none is
	 * found.
	 */
	private boolean isDeleteable(EntityManager entityManager, Voucher voucher) {
		// Its only allowed to delete the last voucher in a series, as well as to
		// avoid never used voucher numbers
		VoucherNumberSeries numberSeries = voucher.getVoucherNumberSeries();
		FinancialYear financialYear = numberSeries.getFinancialYear();

		// It's not allowed to delete a voucher if the financial year is closed
		if (financialYear.getStatus() == FinancialYear.Status.CLOSED) {
			return false;
		}

		return entityManager.createNamedQuery("Voucher.findBySeriesIdAndNumber")
				.setParameter("number", voucher.getNumber() + 1).setParameter("vnsId", numberSeries.getId())
				.getResultList().isEmpty();
	}

	@Override
	public void delete(final String fingerprint, Long id) {
		ServiceLogger.log();
		// The check is run once here to fail early, and again inside the transaction because
		// another save could add a higher number between the two checks.
		final Voucher objectToDelete = getEmHandler(fingerprint).getManager().find(Voucher.class, id);

		if (objectToDelete != null && isDeleteable(getEmHandler(fingerprint).getManager(), objectToDelete)) {
			new TransactionManager<Voucher>(getEmHandler(fingerprint), objectToDelete) {
				public void executeImpl() {
					if (getInputData() != null && isDeleteable(getEntityManager(), getInputData())) {
						getEntityManager().remove(getInputData());
					} else {
						throw new ServiceException("Verifikationen kan inte raderas", null);
					}
				}
			}.execute();
		} else {
			// On the rejection path no transaction is started, so the manager is closed here
			// before throwing.
			getEmHandler(fingerprint).closeManager();
			throw new ServiceException("Verifikationen kan inte raderas", null);
		}
	}

	@Override
	public List<Voucher> findAll(String fingerprint) {
		ServiceLogger.log();
		List<Voucher> result = new ArrayList<Voucher>(
				getEmHandler(fingerprint).getManager().createNamedQuery("Voucher.findAll").getResultList());
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public List<Voucher> findByFinancialYearId(String fingerprint, Long financialYearId) {
		ServiceLogger.log();

		// The query results are filtered in place, so substituted vouchers never reach callers.
		// The fingerprint is set only through the first voucher's financial year.
		List<Voucher> result = removeSubstitutedVouchers((List<Voucher>) getEmHandler(fingerprint).getManager()
				.createNamedQuery("Voucher.findByFinancialYearId").setParameter("id", financialYearId)
				.getResultList());
		storeFingerprint(result, fingerprint);
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public Voucher findByNumber(String fingerprint, Integer number, Long voucherNumberSeriesId) {
		ServiceLogger.log();
		// Several vouchers can share a number in a series when one has been substituted. After
		// filtering, get(0) returns the first remaining one, and it throws if none is left.
		Voucher result = removeSubstitutedVouchers(
				(List<Voucher>) getEmHandler(fingerprint).getManager()
						.createNamedQuery("Voucher.findBySeriesIdAndNumber")
						.setParameter("number", number).setParameter("vnsId", voucherNumberSeriesId).getResultList())
								.get(0);
		result.getVoucherNumberSeries().getFinancialYear().setFingerprint(fingerprint);
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public List<Voucher> findByAccountNumberAndFinancialYearId(String fingerprint, String accountNumber,
			Long financialYearId) {
		return findByAccountNumberAndFinancialYearId(fingerprint, accountNumber, financialYearId,
				"Voucher.findByAccountAndFinancialYearId");
	}

	@Override
	public List<Voucher> findByAccountNumberAndFinancialYearId(String fingerprint, String accountNumber,
			Long financialYearId, Boolean orderByDate) {
		// A true flag selects the date-ordered variant of the same query, and the other
		// two-argument overload always uses the unordered one.
		String query = orderByDate.booleanValue()
				? "Voucher.findByAccountAndFinancialYearIdOrderByDate"
				: "Voucher.findByAccountAndFinancialYearId";
		return findByAccountNumberAndFinancialYearId(fingerprint, accountNumber, financialYearId, query);
	}

	private List<Voucher> findByAccountNumberAndFinancialYearId(String fingerprint, String accountNumber,
			Long financialYearId, String query) {
		ServiceLogger.log();
		List<Voucher> result = removeSubstitutedVouchers((List<Voucher>) getEmHandler(fingerprint).getManager()
				.createNamedQuery(query).setParameter("number", accountNumber).setParameter("id", financialYearId)
				.getResultList());
		storeFingerprint(result, fingerprint);
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public Long save(String fingerprint, Voucher voucher) {
		ServiceLogger.log();

		final VoucherNumberSeries voucherNumberSeries = getEmHandler(fingerprint).getManager()
				.find(VoucherNumberSeries.class, voucher.getVoucherNumberSeries().getId());
		// Vouchers can't be added to or replaced in a closed financial year. The series is
		// reloaded from the manager so the status checked is the stored one, not the caller's
		// copy.
		if (voucherNumberSeries.getFinancialYear().getStatus() == FinancialYear.Status.CLOSED) {
			throw new ServiceException("Räkenskapsåret är stängt", null);
		}

		voucher.validate();
		Voucher savedVoucher;
		// Locking on the series object LockHandler returns keeps two concurrent saves in the same
		// series from reading the same next number before either has been flushed.
		synchronized (LOCK_HANDLER.getLockObject(voucherNumberSeries)) {
			savedVoucher = new TransactionManager<Voucher>(getEmHandler(fingerprint), voucher) {
				@Override
				public void executeImpl() {
					// A number of 0 marks a voucher that has never been saved. Any other number
					// means the caller is replacing an existing voucher with the same number.
					final boolean isNew = getInputData().getNumber() == 0;

					Voucher voucherToSave = getInputData();
					// Each record's back-reference is reset so the persisted records point at the
					// voucher being saved, whether it is new or a replacement.
					voucherToSave.setCreated(new Date());
					for (TransactionRecord transactionRecord : voucherToSave.getTransactionRecords()) {
						transactionRecord.setVoucher(voucherToSave);
					}

					if (isNew) {
						voucherToSave.setNumber(getNextVoucherNumber(getEntityManager(), voucherNumberSeries.getId()));
					} else { // substitution
						// The old voucher is loaded, taken out of its series and out of the
						// series' voucher list, so it no longer counts as the last voucher there.
						// Its transaction amounts are then reversed on their accounts.
						Voucher substitutedVoucher = getEntityManager().find(Voucher.class, getInputData().getId());
						substitutedVoucher.setVoucherNumberSeries(null); // detach it from its series
						voucherNumberSeries.getVouchers().remove(substitutedVoucher);
						updateTransactionRecords(getEntityManager(),
								new ArrayList<TransactionRecord>(substitutedVoucher.getTransactionRecords()));

						// Clearing the ids makes persist insert a new voucher and new records
						// rather than treat them as the old rows. The old voucher is kept and
						// linked as the substituted one.
						voucherToSave.setId(null); // to let the entity manager know it's a new one
						for (TransactionRecord transactionRecord : voucherToSave.getTransactionRecords()) {
							transactionRecord.setId(null); // to let the entity manager know it's a new one
						}

						voucherToSave.setSubstitutedVoucher(substitutedVoucher);
					}
					getEntityManager().persist(voucherToSave);
					// Flushing inside the transaction writes the insert before execute returns, so
					// database errors surface here and the id read after execute is set.
					getEntityManager().flush();

					setResult(voucherToSave);
				}
			}.execute();
		}
		return savedVoucher.getId();
	}

	private void updateTransactionRecords(EntityManager manager, ArrayList<TransactionRecord> transactions) {
		for (TransactionRecord transaction : transactions) {
			updateTransactionRecord(manager, transaction);
		}
	}

	/**
	 * Only records that already exist are reversed. The stored copy is reloaded so the amount used
	 * is the persisted one. For example, a stored amount of 250 calls updateBalance(-250) on its
	 * account, and a record with a null amount is left alone.
	 */
	private void updateTransactionRecord(EntityManager manager, TransactionRecord transaction) {
		if (transaction.getId() != null) {
			transaction = manager.find(TransactionRecord.class, transaction.getId());

			if (transaction.getAmount() != null) {
				transaction.getAccount().updateBalance(-transaction.getAmount());
			}
		}
	}

	/**
	 * The named query supplies the next number for the series. If it yields null, toString throws
	 * NullPointerException, and the caught exception starts numbering at 1.
	 */
	private int getNextVoucherNumber(EntityManager manager, Long voucherNumberSeriesId) {
		try {
			int result = new Integer(manager.createNamedQuery("VoucherNumberSeries.findNextNumberBySeriesId")
					.setParameter("id", voucherNumberSeriesId).getSingleResult().toString());
			return result;
		} catch (NullPointerException ex) {
			return 1;
		}
	}

	@Override
	public List<Voucher> getVouchers(String fingerprint, Long financialYearId, String seriesLabel) {
		ServiceLogger.log();
		FinancialYear fy = getEmHandler(fingerprint).getManager().find(FinancialYear.class, financialYearId);
		// The series' voucher collection is copied into a new list, so it still holds substituted
		// vouchers that the query-based finders would remove.
		ArrayList<Voucher> result = new ArrayList<Voucher>(fy.getVoucherNumberSeries(seriesLabel).getVouchers());
		storeFingerprint(result, fingerprint);
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public Date getLastRegistrationDate(String fingerprint, Long voucherNumberSeriesId) {
		ServiceLogger.log();
		Date resultDate;
		VoucherNumberSeries series = getEmHandler(fingerprint).getManager().find(VoucherNumberSeries.class,
				voucherNumberSeriesId);
		// An unknown series id gives the current date, not an exception.
		if (series == null) {
			getEmHandler(fingerprint).closeManager();
			return new Date();
		}
		// The last voucher in the series' list order gives the date. An empty series falls back to
		// the start date of its financial year.
		if (series.getVouchers().size() > 0) {
			resultDate = series.getVouchers().get(series.getVouchers().size() - 1).getDate();
		} else {
			resultDate = series.getFinancialYear().getStartDate();
		}
		getEmHandler(fingerprint).closeManager();
		return resultDate;
	}

	/**
	 * Returnerar samtliga verifikat som skall belastas/krediteras de konten inom
	 * det precisa räkenskapsåret.
	 * 
	 * @param accountIds
	 * @param financialYearId
	 * @return de verifikat som berör kontona
	 */

	@Override
	public List<Voucher> findByAccountNumbersAndFinancialYearId(String fingerprint, List<Long> accountIds,
			Long financialYearId) {
		ServiceLogger.log();
		List<Voucher> result = new ArrayList<Voucher>();

		// Each account id is passed as its string form to the single-account query. Results are
		// concatenated without removing duplicates, so a voucher touching two listed accounts can
		// appear twice.
		for (Long accountId : accountIds) {
			List<Voucher> vouchersFromAccount = findByAccountNumberAndFinancialYearId(fingerprint, accountId.toString(),
					financialYearId);
			if (vouchersFromAccount != null && !vouchersFromAccount.isEmpty()) {
				result.addAll(vouchersFromAccount);
			}
		}

		storeFingerprint(result, fingerprint);
		return result;
	}

	/**
	 * The handler is looked up by fingerprint on every call, and the methods here fetch it
	 * repeatedly instead of keeping a reference.
	 */
	private EmHandler getEmHandler(String fingerprint) {
		return EmHandlerFactory.get(fingerprint);
	}

	@Override
	public int getNumberOfVouchers(String fingerprint, String accountNumber, Long financialYearId) {
		ServiceLogger.log();
		// Counts non-substituted vouchers touching the account, while getNumberOfTransactions
		// counts the individual records, so a voucher with two records on the account adds 1 here
		// and 2 there.
		return findByAccountNumberAndFinancialYearId(fingerprint, accountNumber, financialYearId).size();
	}

	@Override
	public int getNumberOfTransactions(String fingerprint, String accountNumber, Long financialYearId) {
		ServiceLogger.log();
		int result = removeSubstitutedTransactionRecords((List<TransactionRecord>) getEmHandler(fingerprint)
				.getManager().createNamedQuery("TransactionRecord.findByAccountNumberAndFinancialYearId")
				.setParameter("number", accountNumber).setParameter("id", financialYearId).getResultList()).size();
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	private void storeFingerprint(List<Voucher> vouchers, String fingerprint) {
		if (vouchers == null || vouchers.isEmpty()) {
			return;
		}
		// Only the first voucher's financial year gets the fingerprint.
		vouchers.get(0).getVoucherNumberSeries().getFinancialYear().setFingerprint(fingerprint);
	}

	@Override
	public List<Voucher> findTopNByFinancialYearIdAndTextContains(String fingerprint, Integer numberOfResults,
			Long financialYearId, String contains) {
		ServiceLogger.log();
		Query query = getEmHandler(fingerprint).getManager()
				.createNamedQuery("Voucher.findByFinancialYearIdAndContains").setParameter("id", financialYearId)
				.setParameter("contains", contains);

		// A null or zero count means no limit, so every match is returned.
		if (numberOfResults != null && numberOfResults != 0) {
			query.setMaxResults(numberOfResults);
		}

		List<Voucher> result = removeSubstitutedVouchers((List<Voucher>) query.getResultList());
		storeFingerprint(result, fingerprint);
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public List<Voucher> findTopNByFinancialYearIdAndTransactionTextContains(String fingerprint, Integer numberOfResults,
			Long financialYearId, String contains) {
		ServiceLogger.log();
		Query query = getEmHandler(fingerprint).getManager()
				.createNamedQuery("TransactionRecord.findByFinancialYearIdAndTransactionTextContains")
				.setParameter("id", financialYearId).setParameter("contains", contains);

		if (numberOfResults != null && numberOfResults != 0) {
			query.setMaxResults(numberOfResults);
		}

		// The query returns at most numberOfResults rows before substituted entries are removed,
		// so the returned list can be shorter than the requested count.
		List<Voucher> result = removeSubstitutedVouchers((List<Voucher>) query.getResultList());
		storeFingerprint(result, fingerprint);
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public List<Voucher> findTopNByFinancialYearIdAndTransactionAmount(String fingerprint, Integer numberOfResults,
			Long financialYearId, Double amount) {
		ServiceLogger.log();
		Query query = getEmHandler(fingerprint).getManager()
				.createNamedQuery("TransactionRecord.findByFinancialYearIdAndTransactionAmount")
				.setParameter("id", financialYearId).setParameter("amount", amount);

		if (numberOfResults != null && numberOfResults != 0) {
			query.setMaxResults(numberOfResults);
		}

		List<Voucher> result = removeSubstitutedVouchers((List<Voucher>) query.getResultList());
		storeFingerprint(result, fingerprint);
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public Double getSumUpTo(final String fingerprint, final TransactionRecord record) {
		// Sums the record's account up to and including this voucher: same account number and
		// accounting plan, same series label, voucher date and number not after this one, and only
		// non-substituted vouchers. With amounts 100 and -30 and an opening balance of 500, the
		// result is 570.
		String queryStr = "SELECT SUM(tr.amount) " + "FROM TransactionRecord tr "
				+ "WHERE (tr.voucher.voucherDate <= :voucherDate AND " + "tr.voucher.voucherNumberSeries.label = "
				+ ":seriesLabel AND " + "tr.voucher.number <= :voucherNumber) " + "AND "
				+ "(tr.voucher.isSubstituted IS NULL OR tr.voucher.isSubstituted = false) AND "
				+ "tr.account.number = " + ":accountNumber AND " + "tr.account.accountingPlan.id = :accountingPlanId";

		Query query = getEmHandler(fingerprint).getManager().createQuery(queryStr)
				.setParameter("voucherDate", record.getVoucher().getDate())
				.setParameter("seriesLabel", record.getVoucher().getVoucherNumberSeries().getLabel())
				.setParameter("accountNumber", record.getAccount().getNumber())
				.setParameter("accountingPlanId", record.getAccount().getAccountingPlan().getId())
				.setParameter("voucherNumber", record.getVoucher().getNumber());

		List<Double> result = query.getResultList();
		getEmHandler(fingerprint).closeManager();
		return result.get(0).doubleValue() + record.getAccount().getOpeningBalance();
	}

	@Override
	public List<TransactionRecord> getTransactionRecordsForVatReport(String fingerprint, Date startDate, Date endDate) {
		Map<String, String> allTaxAccountsAsMap = TAX_ACCOUNT_SERVICE.getAllTaxAccountsAsMap(fingerprint);

		// An empty tax account map means none have been set up yet, so they are populated once and
		// read again before continuing.
		if (allTaxAccountsAsMap.isEmpty()) {
			TAX_ACCOUNT_SERVICE.populateTaxAccounts(fingerprint);
			allTaxAccountsAsMap = TAX_ACCOUNT_SERVICE.getAllTaxAccountsAsMap(fingerprint);
		}

		// Each key is looked up in the tax account map, and the account numbers AccountSequencer
		// gives for its value are collected into the account list the query filters on.
		final String FIELD_ACCOUNTS[] = { "10", "11", "12", "30", "31", "32", "48" };
		List<String> vatAccounts = new ArrayList<String>();
		for (String field : FIELD_ACCOUNTS) {
			vatAccounts.addAll(AccountSequencer.getAccountNumbers(allTaxAccountsAsMap.get(field)));
		}

		Query query = getEmHandler(fingerprint).getManager()
				.createNamedQuery("TransactionRecord.findTransactionRecordsForVatReport")
				.setParameter("startDate", startDate).setParameter("endDate", endDate)
				.setParameter("accountList", vatAccounts);

		List<TransactionRecord> transactionRecords = removeSubstitutedTransactionRecords(
				(List<TransactionRecord>) query.getResultList());
		List<TransactionRecord> result = new ArrayList<TransactionRecord>();

		// A record is dropped when any record of its voucher is on account number 2650. Every
		// other record of that voucher is therefore left out of the report too.
		for (TransactionRecord transaction : transactionRecords) {
			List<TransactionRecord> voucherTransactions = transaction.getVoucher().getTransactionRecords();
			boolean includeTransaction = true;

			for (TransactionRecord voucherTransaction : voucherTransactions) {
				if (voucherTransaction.getAccount().getNumber().equals("2650")) {
					includeTransaction = false;
					break;
				}
			}

			if (includeTransaction) {
				result.add(transaction);
			}
		}
		getEmHandler(fingerprint).closeManager();
		return result;
	}

	@Override
	public Boolean isFromFinancialYear(final String fingerprint, final Voucher voucherToCheck,
			final FinancialYear financialyear) {
		// Goes through findByFinancialYearId, so a substituted voucher is never reported as
		// belonging to the year. Matching compares ids, not object identity.
		List<Voucher> vouchers = findByFinancialYearId(fingerprint, financialyear.getId());
		getEmHandler(fingerprint).closeManager();
		for (Voucher voucher : vouchers) {
			if (voucher.getId().equals(voucherToCheck.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Boolean hasVatVoucherBetweenDates(String fingerprint, Date startDate, Date endDate) {
		// A voucher counts only if it is not substituted, has a record on the mandatory account,
		// and has at least one record on any account in the listed ranges. The first voucher that
		// qualifies returns true.
		String mandatoryAccount = "2650";
		List<String> optionalAccounts = AccountSequencer.getAccountNumbers("2610-2618", "2620-2628", "2630-2638",
				"2640-2642", "2645-2649");
		List<Voucher> vouchers = getEmHandler(fingerprint).getManager()
				.createNamedQuery("Voucher.findByDates").setParameter("startDate", startDate)
				.setParameter("endDate", endDate).getResultList();
		for (Voucher voucher : vouchers) {
			if (!voucher.isSubstituted()) {
				boolean mandatoryAccountFound = false;
				boolean optionalAccountFound = false;

				for (TransactionRecord transaction : voucher.getTransactionRecords()) {

					// Records without an account are skipped in both checks.
					if (transaction.getAccount() != null && transaction.getAccount().getNumber().equals(mandatoryAccount)) {
						mandatoryAccountFound = true;
						for (TransactionRecord tr : voucher.getTransactionRecords()) {
							for (String optionalAccount : optionalAccounts) {
								if (tr.getAccount() != null && tr.getAccount().getNumber().equals(optionalAccount)) {
									optionalAccountFound = true;
								}
							}
						}
					}
					// The check runs after each record, so the method returns as soon as both
					// conditions hold, closing the manager first.
					if (mandatoryAccountFound && optionalAccountFound) {
						getEmHandler(fingerprint).closeManager();
						return true;
					}
				}
			}
		}
		getEmHandler(fingerprint).closeManager();
		return false;
	}

	/**
	 * Removes the substituted vouchers from the input list.
	 * 
	 * @param origin the list to filter; it is modified
	 * @return the input list, synchronized-wrapped, without substituted vouchers.
	 */
	static List<Voucher> removeSubstitutedVouchers(List<Voucher> origin) {
		// Removing through the wrapper's iterator also removes from the caller's list, because the
		// wrapper is a view over origin. The list must therefore support removal.
		List<Voucher> result = Collections.synchronizedList(origin);

		// Remove substituted vouchers
		Iterator<Voucher> i = result.iterator();
		while (i.hasNext()) {
			Voucher currentVoucher = i.next();
			if (currentVoucher.isSubstituted()) {
				i.remove();
			}
		}
		return result;
	}

	/**
	 * Removes from the input list all the TransactionRecords associated to a
	 * substituted voucher
	 * 
	 * @param origin the list to filter; it is modified
	 * @return the input list, synchronized-wrapped, with those records removed.
	 */
	static List<TransactionRecord> removeSubstitutedTransactionRecords(List<TransactionRecord> origin) {
		// Same in-place filtering as for vouchers. Each record must have a non-null voucher, since
		// its voucher's substituted flag is read.
		List<TransactionRecord> result = Collections.synchronizedList(origin);

		// Remove transactions that belong to substituted vouchers
		Iterator<TransactionRecord> i = result.iterator();
		while (i.hasNext()) {
			TransactionRecord currentTransactionRecord = i.next();
			if (currentTransactionRecord.getVoucher().isSubstituted()) {
				i.remove();
			}
		}
		return result;
	}
}
