/*
 * Forwards account and accounting-plan requests to the account service obtained from the
 * ServiceProvider, and adds the fingerprint given at construction as the first argument of most
 * calls. Each method fetches the service again through getAccountService and returns its result
 * unchanged. The three writes, saveAccountingPlan, saveAccount and deleteAccount, call the
 * inherited notifyFromDispatchThread only after the service call returns, so an exception from the
 * service skips the notification. Reads and transferBalancesFromPreviousFinancialYear send no
 * notification.
 */
package se.calrelix.venus.base.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.service.ServiceProvider;

public class AccountServiceProxy extends ObservableServiceProxy {

	private final ServiceProvider serviceProvider;
	/**
	 * Passed as the first argument of every account-service call here except getDummyObject,
	 * getAccountingPlanTemplate and getAccountingPlanNames.
	 */
	private final String fingerprint;


	public AccountServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
		this.serviceProvider = serviceProvider;
		this.fingerprint = fingerprint;
	}

	/**
	 * Delegates without the fingerprint, so the call is the same for every proxy instance.
	 */
	public Account getDummyObject () {
		return serviceProvider.getAccountService().getDummyObject();
	}

	public List<Account> findAccountsByAccountingPlanId(Long accountingPlanId) {
		return serviceProvider.getAccountService().findAccountsByAccountingPlanId(
				fingerprint, accountingPlanId);
	}

	public List<Account> findAccountsByAccountingPlanIdAndBlockedStatus(Long accountingPlanId, Boolean blocked) {
		return serviceProvider.getAccountService().findAccountsByAccountingPlanIdAndBlockedStatus(
				fingerprint, accountingPlanId, blocked);
	}

	public List<Account> findAccountsByFinancialYearId(Long financialYearId) {
		return serviceProvider.getAccountService().findAccountsByFinancialYearId(
				fingerprint, financialYearId);
	}

	public Account findById(Long id) {
		return serviceProvider.getAccountService().findById(
				fingerprint, id);
	}

	public Account findByName(String accountName) {
		return serviceProvider.getAccountService().findByName(
				fingerprint, accountName);
	}

	public Account findByNumberAndAccountingPlan(String number, AccountingPlan accountingPlan) {
		return serviceProvider.getAccountService().findByNumberAndAccountingPlan(
				fingerprint, number, accountingPlan);
	}
	
	/**
	 * Passes forceCreate through unchanged; the two-argument overload above sends no such flag.
	 */
	public Account findByNumberAndAccountingPlan(String number, AccountingPlan accountingPlan, boolean forceCreate) {
		return serviceProvider.getAccountService().findByNumberAndAccountingPlan(
				fingerprint, number, accountingPlan, forceCreate);
	}

	public boolean isEuBasCompatible(Long accountingPlan) {
		return serviceProvider.getAccountService().isEuBasCompatible(
				fingerprint, accountingPlan);
	}

	public AccountingPlan getAccountingPlan(Long id) {
		return serviceProvider.getAccountService().getAccountingPlan(fingerprint, id);
	}

	/**
	 * Template lookups carry no fingerprint, so the call is identical whatever fingerprint this
	 * proxy was built with.
	 */
	public AccountingPlan getAccountingPlanTemplate(String name) {
		return serviceProvider.getAccountService().getAccountingPlanTemplate(name);
	}

	public List<AccountingPlan> getAccountingPlanNames() {
		return serviceProvider.getAccountService().getAccountingPlanNames();
	}

	public List<Account> getRegistrationGuideAccountsByAccountingPlan(AccountingPlan accountingPlan) {
		return serviceProvider.getAccountService().getRegistrationGuideAccountsByAccountingPlan(
				fingerprint, accountingPlan);
	}

	public Long saveAccountingPlan(AccountingPlan accountingPlan) {
		Long result = serviceProvider.getAccountService().saveAccountingPlan(fingerprint, accountingPlan);
        // The Long returned by the service is both the notification payload and the return value.
        notifyFromDispatchThread(result);
		return result;
	}

	public Long saveAccount(Account account) {
		Long result = serviceProvider.getAccountService().saveAccount(fingerprint, account);
        notifyFromDispatchThread(result);
        return result;
	}

	public Boolean isRemovable(Account account) {
		return serviceProvider.getAccountService().isRemovable(
				fingerprint, account);
	}
	
	public void deleteAccount(Account account) {
		serviceProvider.getAccountService().deleteAccount(
				fingerprint, account);
		
        // The service returns nothing here, so the notification carries null and listeners cannot
        // tell from the payload which account was deleted.
        notifyFromDispatchThread(null);
	}
	
	/**
	 * The proxy neither checks the format of accountsCriteria nor the size of the returned list;
	 * both are left to the service.
	 */
	public List<Double> getBalancesByPeriod(String accountsCriteria, Long financialYearId) {
		return serviceProvider.getAccountService().getBalancesByPeriod(fingerprint, accountsCriteria,
				financialYearId);
	}

	public Double getBalanceUpToPeriod(String accountsCriteria, Long financialYearId, int period) {
		return serviceProvider.getAccountService().getBalanceUpToPeriod(fingerprint, accountsCriteria, financialYearId,
				period);
	}

	public Map<String, Double> getBalancesUpToPeriod(List<String> accountCriterias, Long financialYearId,
			int selectedPeriod) {
		return serviceProvider.getAccountService().getBalancesUpToPeriod(fingerprint, accountCriterias, financialYearId,
				selectedPeriod);
	}

	public Double getBalanceUpToDate(String accountsCriteria, Long financialYearId, Date upToDate) {
		return serviceProvider.getAccountService().getBalanceUpToDate(fingerprint, accountsCriteria, financialYearId,
				upToDate);
	}

	public Double getBalanceBetweenDates(String accountsCriteria, Date dateFrom, Date dateTo) {
		return serviceProvider.getAccountService().getBalanceBetweenDates(fingerprint, accountsCriteria, dateFrom,
				dateTo);
	}

	public Double getOpeningBalance(String accountsCriteria, Long financialYearId) {
		return serviceProvider.getAccountService().getOpeningBalance(fingerprint, accountsCriteria, financialYearId);
	}
	
	/**
	 * Unlike the other writes in this class, this sends no notification after the service call.
	 */
	public void transferBalancesFromPreviousFinancialYear(Long financialYearId) {
		serviceProvider.getAccountService().transferBalancesFromPreviousFinancialYear(fingerprint, financialYearId);
	}
}
