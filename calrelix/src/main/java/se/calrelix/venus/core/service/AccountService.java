package se.calrelix.venus.core.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;

/**
 * This is the service interface for all concerning accounts and account plans.
 *
 */
public interface AccountService {

    /**
     * @return An Account object that can be used for populating parts of the application in GUI frameworks
     * that rely on a bean pattern.
     */
    Account getDummyObject();

    /**
     * 
     * @param fingerprint
     * @param accountingPlanId
     * @return All accounts belonging to the accounting plan with the specified ID.
     */
    List<Account> findAccountsByAccountingPlanId(String fingerprint, Long accountingPlanId);

    /**
     * 
     * @param fingerprint
     * @param accountingPlanId
     * @param isBlocked blocked or unblocked
     * @return All accounts belonging to the accounting plan with the specified ID a
     * and having the boolean blocked with correct value
     */
    List<Account> findAccountsByAccountingPlanIdAndBlockedStatus(String fingerprint, Long accountingPlanId, Boolean isBlocked);

    /**
     * 
     * @param fingerprint
     * @param financialYearId
     * @return All accounts belonging to the financial year with the specified ID.
     */
    List<Account> findAccountsByFinancialYearId(String fingerprint, Long financialYearId);

    /**
     * 
     * @param fingerprint
     * @param id of the Account
     * @return the Account having specified id or null if there is no such
     */
    Account findById(String fingerprint, Long id);

    /**
     * 
     * @param fingerprint
     * @param name Name of the account to look for
     * @return The account which has the given name. It is assumed to only one account per
     * name since there's no strict limitation of this in the Account object.
     */
    Account findByName(String fingerprint, String name);

    /**
     * 
     * @param fingerprint
     * @param number Number of the account to look for
     * @param accountingPlan The accounting plan to search
     * @return The account which has the given number and that belongs to the specified accounting plan. 
     * It is assumed to only one account per name since there's no strict limitation of this in the Account object.
     */
    Account findByNumberAndAccountingPlan(String fingerprint, String number, AccountingPlan accountingPlan);
    
    /**
    * 
    * @param fingerprint
    * @param number Number of the account to look for
    * @param accountingPlan The accounting plan to search
    * @param showBlockedAccounts include accounts which has been blocked
    * @return The account which has the given number and that belongs to the specified accounting plan. 
    * It is assumed to only one account per name since there's no strict limitation of this in the Account object.
    */
   Account findByNumberAndAccountingPlan(String fingerprint, String number, AccountingPlan accountingPlan, boolean showBlockedAccounts);
   
    /**
     * 
     * @param fingerprint
     * @param financialYearId
     * @return true if this book keeping has euro, tax and exchange rate profit/loss accounts and tax declaration accounts
     * otherwise false
     */
    boolean isEuBasCompatible(String fingerprint, Long financialYearId);
    
    /**
     * 
     * @param fingerprint
     * @param financialYearId
     * @return The accounting plan associated with the specified financial year
     */
    AccountingPlan getAccountingPlan(String fingerprint, Long financialYearId);

    /**
     * 
     * @param name The name of the accounting plan to read e.g K2
     * @return The accounting plan that matches the given name. 
     */
    AccountingPlan getAccountingPlanTemplate(String name);
    
    /**
     * 
     * 
     * @return A list of names of available plan templates. 
     */
    List<AccountingPlan> getAccountingPlanNames();

    /**
     * @param fingerprint
     * @param accountingPlan
     * @return A list of the accounts that are chosen based on parameters in the given Account object.
     * This function is typically used when a new accounting plan should be created and the user
     * has selected the parameters that should be used to filter out which accounts to use. As soon as
     * the function returns, the two accounting plans should be independent on each other and the
     * one returned by this function should be updated when adding/removing accounts.
     */
    List<Account> getRegistrationGuideAccountsByAccountingPlan(String fingerprint, AccountingPlan accountingPlan);


    /**
     * This function is used to save both new and updated account plans. 
     *
     * @param fingerprint
     * @param accountingPlan 
     * @return The ID of the saved accounting plan.
     */
    Long saveAccountingPlan(String fingerprint, AccountingPlan accountingPlan);
    
    Long saveAccount(String fingerprint, Account account);
    
    /**
     * Returns a Boolean object, so a caller unboxing it to boolean gets a NullPointerException if
     * an implementation returns null.
     */
    Boolean isRemovable(String fingerprint, Account account);
    
    void deleteAccount(String fingerprint, Account account);
    
    
    /**
     * @param fingerprint
     * @param accountNumber The account number to get balances for.
     * @param financialYearId ID of the financial year containing the account.
     * @return a list of all of the accounts' balance, at index 0, and the balances from all periods implying there's
     * always 13 elements in the list. The (virtual) accounting period 0 is always supposed to contain the opening 
     * balance.
     */
    List<Double> getBalancesByPeriod(String fingerprint, String accountNumber, Long financialYearId);
    
    /**
     * @param fingerprint
     * @param accountNumber The account number to check.
     * @param financialYearId ID of the financial year containing the account.
     * @param period 0..12 where 0 is the opening balance, and 1..12 represents month, 12 rows altogether
     * @return the balance of the specified accounts fetched summed their balances up until specified period. 
     * This includes the Opening Balance, i.e getBalanceUpToPeriod("1510",yearId,0) returns the balance of income before
     * provisions have been applied.
     */
    Double getBalanceUpToPeriod(String fingerprint, String accountNumber, Long financialYearId, int period);
    
    /**
     * @param fingerprint
     * @param accountNumber A list of of accounts number to get balances for.
     * @param financialYearId ID of the financial year containing the account.
     * @param period 0..15 where 0 is the opening balance, and 1..15 represents month, 12 rows for month and 3 more 
     * for tax control.
     * @return the balance of the specified accounts fetched summed their balances up until specified period. 
     * This includes the Opening Balance, i.e getBalanceUpToPeriod("1510",yearId,0) returns the balance of income before
     * provisions have been applied.
     */
    Map<String, Double> getBalancesUpToPeriod(String fingerprint, List<String> accountNumber, Long financialYearId, int period);
    
    /**
     * @param fingerprint
     * @param accountNumber The account number to check.
     * @param financialYearId ID of the financial year containing the account.
     * @param date all transaction before and including will be included.
     * @return the balance of the specified accounts fetch the balances up until specified day. 
     * This includes the Opening Balance, i.e getBalanceUpToPeriod("1510",yearId,0) returns the balance of income before
     * provisions have been applied.
     */
    Double getBalanceUpToDate(String fingerprint, String accountNumber, Long financialYearId, java.util.Date date);
    
    /**
     * @param fingerprint
     * @param accountNumber The account number to check.
     * @param startDate all transaction after and including will be included.
     * @param stopDate all transaction before and including will be included.
     * @return the balance of the specified accounts fetch the balances between specified days. 
     * This includes the Opening Balance, i.e getBalanceUpToPeriod("1510",yearId,0) returns the balance of income before
     * provisions have been applied.
     */
    Double getBalanceBetweenDates(String fingerprint, String accountNumber, Date startDate, Date stopDate);

    /**
     * Only valid for new financial years
     * @param fingerprint
     * @param financialYearId ID of the financial year containing the account.
     * @return the balance account for the given financial year or null if the financial year is
     * not considered to be a new financial years
     */
    Double getOpeningBalance(String fingerprint, String balanceAccountNumber, Long financialYearId);
    
    /**
     * Only valid for new financial years
     * Transfers balances from the previous financial year
     * @param fingerprint
     * @param financialYearId ID of the financial year containing the account.
     */
    void transferBalancesFromPreviousFinancialYear(String fingerprint, Long financialYearId);
    
}
