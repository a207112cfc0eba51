/*
 * Reads and saves accounts and accounting plans, and computes account balances for a financial
 * year from the accounts' opening balances and the summed transaction records. Public methods get
 * the EntityManager from the handler for the fingerprint and close it before they return. Writes
 * run inside a TransactionManager whose executeImpl uses that transaction's manager. Balance
 * methods expand an account criterion into a set of numbers, fetch per-number sums with one
 * grouped query in getSums, and add the matching entries with sum. A year's opening balances come
 * either from the stored Account values or, for the year before, from getClosingBalances, which
 * adds that year's movements to its own openings.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPeriod;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.resource.accountingplan.AccountingPlanProvider;
import se.calrelix.venus.core.service.support.EmHandler;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;
import se.calrelix.venus.core.support.AccountSequencer;

/**
 * The account service. Account criteria such as "3000-3799,3900" are expanded with
 * AccountSequencer, and balances are summed from the records of vouchers that are not
 * substituted.
 */
@Service("accountService")
public class AccountServiceImpl implements AccountService {

    // The accounts an EU-BAS plan has: VAT, VAT settlement and exchange rate profit and loss.
    private static final String[] EU_BAS_ACCOUNTS = { "2610", "2640", "2650", "3960", "7960" };

    /**
     * Template plans come from this provider and need no entity manager.
     */
    private final AccountingPlanProvider accountingPlanProvider = new AccountingPlanProvider();

    @Override
    public Account getDummyObject() {
        return new Account();
    }

    @Override
    public List<Account> findAccountsByAccountingPlanId(String fingerprint, Long accountingPlanId) {
        ServiceLogger.log();
        EntityManager em = getEmHandler(fingerprint).getManager();
        // The query result is copied into a new list before the manager is closed. Balances are
        // filled only when the plan is found and belongs to a year; otherwise the accounts keep
        // the balance fields they were loaded with.
        List<Account> result = new ArrayList<Account>(em.createNamedQuery("Account.findByAccountingPlanId").setParameter("id", accountingPlanId).getResultList());
        AccountingPlan plan = em.find(AccountingPlan.class, accountingPlanId);
        if (plan != null && plan.getFinancialYear() != null) {
            fillAccumulatedBalances(em, result, plan.getFinancialYear().getId());
        }
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public List<Account> findAccountsByAccountingPlanIdAndBlockedStatus(String fingerprint, Long accountingPlanId, Boolean isBlocked) {
        ServiceLogger.log();
        // isBlocked is bound as given; the registration guide passes false to get only the
        // accounts open for use.
        List<Account> result = new ArrayList<Account>(getEmHandler(fingerprint).getManager().createNamedQuery("Account.findByAccountingPlanIdAndBlocked")
                .setParameter("id", accountingPlanId).setParameter("blocked", isBlocked).getResultList());
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public List<Account> findAccountsByFinancialYearId(String fingerprint, Long financialYearId) {
        ServiceLogger.log();
        EntityManager em = getEmHandler(fingerprint).getManager();
        List<Account> result = new ArrayList<Account>(em.createNamedQuery("Account.findByFinancialYearId").setParameter("id", financialYearId).getResultList());
        fillAccumulatedBalances(em, result, financialYearId);
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public Account findById(String fingerprint, Long id) {
        ServiceLogger.log();
        // Gives null when no account has this id.
        Account result = getEmHandler(fingerprint).getManager().find(Account.class, id);
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public Account findByName(String fingerprint, String name) {
        ServiceLogger.log();
        List<Account> accounts = getEmHandler(fingerprint).getManager().createNamedQuery("Account.findByName").setParameter("name", name).getResultList();
        getEmHandler(fingerprint).closeManager();
        // Several accounts may share a name, so the first in query order is returned, or null when
        // there is none.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    @Override
    public Account findByNumberAndAccountingPlan(String fingerprint, String number, AccountingPlan accountingPlan) {
        // Blocked accounts are included in this form.
        return findByNumberAndAccountingPlan(fingerprint, number, accountingPlan, true);
    }

    @Override
    public Account findByNumberAndAccountingPlan(String fingerprint, String number, AccountingPlan accountingPlan, boolean showBlockedAccounts) {
        ServiceLogger.log();
        List<Account> accounts = getEmHandler(fingerprint).getManager().createNamedQuery("Account.findByNumberAndAccountingPlanId")
                .setParameter("number", number).setParameter("id", accountingPlan.getId()).getResultList();
        getEmHandler(fingerprint).closeManager();
        // The first account in query order that passes the blocked filter is returned. With
        // showBlockedAccounts false, a blocked match is skipped and the next match is tried, and
        // null follows when none is left.
        for (Account account : accounts) {
            if (showBlockedAccounts || !account.isBlocked()) {
                return account;
            }
        }
        return null;
    }

    /**
     * The callers pass the id of the year's accounting plan.
     */
    @Override
    public boolean isEuBasCompatible(String fingerprint, Long accountingPlanId) {
        ServiceLogger.log();
        AccountingPlan plan = getEmHandler(fingerprint).getManager().find(AccountingPlan.class, accountingPlanId);
        // A missing plan gives false. The loop stops at the first of the five numbers the plan
        // lacks, so all five must be present for true.
        boolean result = plan != null;
        for (int i = 0; result && i < EU_BAS_ACCOUNTS.length; i++) {
            result = plan.getAccount(EU_BAS_ACCOUNTS[i]) != null;
        }
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public AccountingPlan getAccountingPlan(String fingerprint, Long financialYearId) {
        ServiceLogger.log();
        FinancialYear year = getEmHandler(fingerprint).getManager().find(FinancialYear.class, financialYearId);
        getEmHandler(fingerprint).closeManager();
        // A missing year gives null.
        return year != null ? year.getAccountingPlan() : null;
    }

    @Override
    public AccountingPlan getAccountingPlanTemplate(String name) {
        return accountingPlanProvider.getAccountingPlan(name);
    }

    @Override
    public List<AccountingPlan> getAccountingPlanNames() {
        // A new list is returned on each call, so callers may change it without touching the
        // provider's collection.
        return new ArrayList<AccountingPlan>(accountingPlanProvider.getAvailableAccountingPlans(null));
    }

    // The accounts of the plan that are not blocked.
    @Override
    public List<Account> getRegistrationGuideAccountsByAccountingPlan(String fingerprint, AccountingPlan accountingPlan) {
        return findAccountsByAccountingPlanIdAndBlockedStatus(fingerprint, accountingPlan.getId(), false);
    }

    @Override
    public Long saveAccountingPlan(String fingerprint, AccountingPlan accountingPlan) {
        ServiceLogger.log();
        // merge flushes before it returns, so an id generated on insert is already set here.
        return merge(fingerprint, accountingPlan).getId();
    }

    @Override
    public Long saveAccount(String fingerprint, Account account) {
        ServiceLogger.log();
        return merge(fingerprint, account).getId();
    }

    // An account that no transaction record uses may be removed.
    @Override
    public Boolean isRemovable(String fingerprint, Account account) {
        ServiceLogger.log();
        // An unsaved account (null id) has no records and needs no query. Otherwise one matching
        // record is enough, so the query fetches at most one row.
        boolean result = account.getId() == null || getEmHandler(fingerprint).getManager().createNamedQuery("TransactionRecord.findByAccount")
                .setParameter("account", account).setMaxResults(1).getResultList().isEmpty();
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public void deleteAccount(String fingerprint, Account account) {
        ServiceLogger.log();
        new TransactionManager<Account>(getEmHandler(fingerprint), account) {
            @Override
            protected void executeImpl() {
                // The account is looked up again by id in this transaction's manager, so the
                // instance that is removed is attached. An id that no longer exists makes the
                // delete do nothing.
                Account attached = getEntityManager().find(Account.class, getInputData().getId());
                if (attached != null) {
                    // The plan's list cascades, so the account leaves it before removal.
                    if (attached.getAccountingPlan() != null) {
                        attached.getAccountingPlan().getAccounts().remove(attached);
                    }
                    getEntityManager().remove(attached);
                }
            }
        }.execute();
    }

    @Override
    public List<Double> getBalancesByPeriod(String fingerprint, String accountNumber, Long financialYearId) {
        ServiceLogger.log();
        EntityManager em = getEmHandler(fingerprint).getManager();
        FinancialYear year = em.find(FinancialYear.class, financialYearId);
        Set<String> numbers = expand(accountNumber);
        List<Double> result = new ArrayList<Double>();
        // Index 0 holds the opening balance. Then comes one movement sum per non-closing period,
        // in the order the year lists its periods, with start and end dates both included. Twelve
        // monthly periods plus a closing period give thirteen values. These are per-period
        // movements, not running totals.
        result.add(getOpeningBalance(em, numbers, financialYearId));
        for (AccountingPeriod period : year.getAccountingPeriods()) {
            if (!period.isClosingPeriod()) {
                result.add(sum(getMovements(em, financialYearId, period.getStart(), period.getEnd()), numbers));
            }
        }
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public Double getBalanceUpToPeriod(String fingerprint, String accountNumber, Long financialYearId, int period) {
        // The single criterion is both the list element and the map key that is read back.
        return getBalancesUpToPeriod(fingerprint, Collections.singletonList(accountNumber), financialYearId, period).get(accountNumber);
    }

    /**
     * Period 0 gives the opening balances; period n adds the first n months, and a period past the
     * last month runs to the year's stop date.
     */
    @Override
    public Map<String, Double> getBalancesUpToPeriod(String fingerprint, List<String> accountNumber, Long financialYearId, int period) {
        ServiceLogger.log();
        EntityManager em = getEmHandler(fingerprint).getManager();
        FinancialYear year = em.find(FinancialYear.class, financialYearId);
        Map<String, Double> movements = new HashMap<String, Double>();
        // A period of 0 or below leaves the movements empty, so each result is only the opening
        // balance.
        if (period > 0) {
            List<AccountingPeriod> periods = new ArrayList<AccountingPeriod>();
            for (AccountingPeriod accountingPeriod : year.getAccountingPeriods()) {
                if (!accountingPeriod.isClosingPeriod()) {
                    periods.add(accountingPeriod);
                }
            }
            // Only non-closing periods are counted. With twelve of them, period 3 ends at the end
            // of the third period, while period 12 or more ends at the year's stop date.
            Date endDate = (period < periods.size()) ? periods.get(period - 1).getEnd() : year.getStopDate();
            // The movements are fetched once and shared by every criterion below.
            movements = getMovements(em, financialYearId, year.getStartDate(), endDate);
        }
        Map<String, Double> result = new HashMap<String, Double>();
        for (String criteria : accountNumber) {
            Set<String> numbers = expand(criteria);
            // Each criterion is its own key, so equal criteria in the list give one entry.
            result.put(criteria, getOpeningBalance(em, numbers, financialYearId) + sum(movements, numbers));
        }
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    @Override
    public Double getBalanceUpToDate(String fingerprint, String accountNumber, Long financialYearId, Date date) {
        ServiceLogger.log();
        EntityManager em = getEmHandler(fingerprint).getManager();
        FinancialYear year = em.find(FinancialYear.class, financialYearId);
        Set<String> numbers = expand(accountNumber);
        // The date itself is included, since the query keeps voucher dates up to and including it.
        Double result = getOpeningBalance(em, numbers, financialYearId) + sum(getMovements(em, financialYearId, year.getStartDate(), date), numbers);
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    // Only the movements between the dates, both included; opening balances are not added.
    @Override
    public Double getBalanceBetweenDates(String fingerprint, String accountNumber, Date startDate, Date stopDate) {
        ServiceLogger.log();
        // The year is passed as null, so records of every financial year within the dates count.
        Double result = sum(getMovements(getEmHandler(fingerprint).getManager(), null, startDate, stopDate), expand(accountNumber));
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    /**
     * The closing balance of the accounts in the year before, or null when there is none.
     */
    @Override
    public Double getOpeningBalance(String fingerprint, String balanceAccountNumber, Long financialYearId) {
        ServiceLogger.log();
        EntityManager em = getEmHandler(fingerprint).getManager();
        // Without an earlier year in the listed order, the result stays null rather than 0.
        FinancialYear previous = getPreviousYear(em, financialYearId);
        Double result = null;
        if (previous != null) {
            Map<String, Double> closing = getClosingBalances(em, previous);
            // Closing balances are kept per number, and the criterion picks and adds its accounts;
            // for example, closings of 500 and -200 on two numbers the criterion covers give 300.
            result = sum(closing, expand(balanceAccountNumber));
        }
        getEmHandler(fingerprint).closeManager();
        return result;
    }

    /**
     * Sets the opening balance of every balance account to its closing balance in the year before.
     */
    @Override
    public void transferBalancesFromPreviousFinancialYear(String fingerprint, Long financialYearId) {
        ServiceLogger.log();
        new TransactionManager<Long>(getEmHandler(fingerprint), financialYearId) {
            @Override
            protected void executeImpl() {
                // The previous year is found by its place in the list, so for the first year every
                // opening balance is left as it was.
                FinancialYear previous = getPreviousYear(getEntityManager(), getInputData());
                if (previous == null) {
                    return;
                }
                Map<String, Double> closing = getClosingBalances(getEntityManager(), previous);
                FinancialYear year = getEntityManager().find(FinancialYear.class, getInputData());
                // The accounts come from this transaction's entity manager, and only balance
                // accounts change; one with no closing entry gets 0.0.
                for (Account account : year.getAccountingPlan().getAccounts()) {
                    if (account.isBalanceAccount()) {
                        Double balance = closing.get(account.getNumber());
                        account.setOpeningBalance(balance != null ? balance : 0.0);
                    }
                }
            }
        }.execute();
    }

    /**
     * Copies name and accounts of the source plan into the destination, which gets new accounts.
     */
    public void copy(AccountingPlan source, AccountingPlan destination) {
        destination.setName(source.getName());
        // Each account is copied, so the destination holds its own Account objects, and its
        // earlier account list is replaced.
        List<Account> accounts = new ArrayList<Account>();
        for (Account account : source.getAccounts()) {
            accounts.add(account.copy());
        }
        destination.setAccounts(accounts);
    }

    // Saves the entity, new or detached, in one transaction and gives the saved instance.
    private <T> T merge(String fingerprint, T entity) {
        return new TransactionManager<T>(getEmHandler(fingerprint), entity) {
            @Override
            protected void executeImpl() {
                // merge returns a managed instance and leaves the passed entity as it was, so
                // callers must read the id from the result. The flush writes the row now, inside
                // the transaction.
                T saved = getEntityManager().merge(getInputData());
                getEntityManager().flush();
                setResult(saved);
            }
        }.execute();
    }

    // Opening balance plus movements; null for an account with neither. Debit and credit sums too.
    private void fillAccumulatedBalances(EntityManager em, List<Account> accounts, Long financialYearId) {
        // Null dates take the whole year. Each array holds the total, the debit sum and the credit
        // sum, the last being negative. An opening of 100 with records of +50 and -20 gives an
        // accumulated balance of 130, debit 50 and credit -20.
        Map<String, double[]> sums = getSums(em, financialYearId, null, null);
        for (Account account : accounts) {
            double[] sum = sums.get(account.getNumber());
            // Null marks an account with no records in the year and an opening of exactly 0.0; an
            // account whose records net to zero still gets a number.
            account.setAccumulatedBalance((sum == null && account.getOpeningBalance() == 0.0) ? null
                    : account.getOpeningBalance() + (sum != null ? sum[0] : 0.0));
            account.setDebitSum(sum != null ? sum[1] : 0.0);
            account.setCreditSum(sum != null ? sum[2] : 0.0);
        }
    }

    private Map<String, Double> getClosingBalances(EntityManager em, FinancialYear year) {
        // Starts from the year's movements per number, then gives each plan account its opening
        // plus its movement, so an opening of 1000 with movements of -300 closes at 700. Numbers
        // that have records but no account in the plan keep only their movement.
        Map<String, Double> result = getMovements(em, year.getId(), null, null);
        for (Account account : year.getAccountingPlan().getAccounts()) {
            Double movement = result.get(account.getNumber());
            result.put(account.getNumber(), account.getOpeningBalance() + (movement != null ? movement : 0.0));
        }
        return result;
    }

    // The sum of the opening balances of these account numbers in the year's plan.
    private double getOpeningBalance(EntityManager em, Set<String> numbers, Long financialYearId) {
        double result = 0.0;
        // Loads every account of the year's plan and keeps those whose number is in the set; a
        // number with no account adds nothing.
        for (Object account : em.createNamedQuery("Account.findByFinancialYearId").setParameter("id", financialYearId).getResultList()) {
            if (numbers.contains(((Account) account).getNumber())) {
                result += ((Account) account).getOpeningBalance();
            }
        }
        return result;
    }

    private Map<String, Double> getMovements(EntityManager em, Long financialYearId, Date startDate, Date stopDate) {
        Map<String, Double> result = new HashMap<String, Double>();
        for (Map.Entry<String, double[]> entry : getSums(em, financialYearId, startDate, stopDate).entrySet()) {
            // Only the total column is kept; the debit and credit sums are dropped.
            result.put(entry.getKey(), entry.getValue()[0]);
        }
        return result;
    }

    /**
     * Sums per account number over records of vouchers that are not substituted: the total, the
     * debit and the credit sum. A null year means every year, and null dates leave that end open.
     */
    private Map<String, double[]> getSums(EntityManager em, Long financialYearId, Date startDate, Date stopDate) {
        // Records of substituted vouchers are left out, so only the current version of a voucher
        // counts, and a null flag counts as not substituted. A condition and its parameter are
        // added only for a non-null argument. This block and the setParameter calls below must
        // stay in step, since a bound parameter missing from the query, or the reverse, fails.
        String queryString = "SELECT tr.account.number, SUM(tr.amount), "
                + "SUM(CASE WHEN tr.amount >= 0 THEN tr.amount ELSE 0.0 END), SUM(CASE WHEN tr.amount < 0 THEN tr.amount ELSE 0.0 END) "
                + "FROM TransactionRecord tr "
                + "WHERE (tr.voucher.isSubstituted IS NULL OR tr.voucher.isSubstituted = false)"
                + (financialYearId != null ? " AND tr.voucher.voucherNumberSeries.financialYear.id = :id" : "")
                + (startDate != null ? " AND tr.voucher.voucherDate >= :startDate" : "")
                + (stopDate != null ? " AND tr.voucher.voucherDate <= :stopDate" : "")
                + " GROUP BY tr.account.number";
        Query query = em.createQuery(queryString);
        if (financialYearId != null) {
            query.setParameter("id", financialYearId);
        }
        if (startDate != null) {
            query.setParameter("startDate", startDate);
        }
        if (stopDate != null) {
            query.setParameter("stopDate", stopDate);
        }
        Map<String, double[]> result = new HashMap<String, double[]>();
        for (Object row : query.getResultList()) {
            Object[] values = (Object[]) row;
            // Each row holds number, total, debit and credit, in the order of the SELECT.
            result.put((String) values[0], new double[] { toDouble(values[1]), toDouble(values[2]), toDouble(values[3]) });
        }
        return result;
    }

    private static double toDouble(Object value) {
        // SUM results may arrive as any Number type or as null; null becomes 0.0.
        return value != null ? ((Number) value).doubleValue() : 0.0;
    }

    private FinancialYear getPreviousYear(EntityManager em, Long financialYearId) {
        // The previous year is the one listed just before it, in the order the named query
        // returns. The first year, or an id not in the list, gives null.
        List<FinancialYear> years = em.createNamedQuery("FinancialYear.findAll").getResultList();
        for (int i = 1; i < years.size(); i++) {
            if (years.get(i).getId().equals(financialYearId)) {
                return years.get(i - 1);
            }
        }
        return null;
    }

    private static double sum(Map<String, Double> balances, Set<String> numbers) {
        double result = 0.0;
        // Numbers in the set with no entry add nothing, and an empty set gives 0.0.
        for (Map.Entry<String, Double> entry : balances.entrySet()) {
            if (numbers.contains(entry.getKey())) {
                result += entry.getValue();
            }
        }
        return result;
    }

    private static Set<String> expand(String criteria) {
        // The set drops duplicates and serves the contains lookups in sum and getOpeningBalance.
        return new HashSet<String>(AccountSequencer.getAccountNumbers(criteria));
    }

    private EmHandler getEmHandler(String fingerprint) {
        // The fingerprint selects the handler; every public method calls this both to get the
        // manager and to close it.
        return EmHandlerFactory.get(fingerprint);
    }
}
