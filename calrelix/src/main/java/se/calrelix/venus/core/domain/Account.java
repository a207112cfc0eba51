package se.calrelix.venus.core.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;

/**
 * One account of an accounting plan. toString gives "number name", and callers take the number
 * as the text before the first space.
 */
@Entity
@NamedQueries({
        @NamedQuery(name = "Account.findByAccountingPlanId", query = "SELECT a FROM Account a WHERE a.accountingPlan.id = :id ORDER BY a.number"),
        @NamedQuery(name = "Account.findByAccountingPlanIdAndBlocked", query = "SELECT a FROM Account a WHERE a.accountingPlan.id = :id AND a.blocked = :blocked ORDER BY a.number"),
        @NamedQuery(name = "Account.findByFinancialYearId", query = "SELECT a FROM Account a, FinancialYear f WHERE f.id = :id AND a.accountingPlan = f.accountingPlan ORDER BY a.number"),
        @NamedQuery(name = "Account.findByName", query = "SELECT a FROM Account a WHERE a.name = :name"),
        @NamedQuery(name = "Account.findByNumberAndAccountingPlanId", query = "SELECT a FROM Account a WHERE a.number = :number AND a.accountingPlan.id = :id")
})
public class Account implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String number;

    @Column
    private String name;

    @Column
    private String description;

    @Column
    private String unit;

    @Column
    private String numberLastYear;

    @Column
    private Double openingBalance = 0.0;

    // The field starts as false for new accounts.
    @Column
    private Boolean blocked = false;

    @ManyToOne
    private AccountingPlan accountingPlan;

    // Not stored: AccountServiceImpl fills it in when it lists accounts, and it stays null for an
    // account without opening balance and transactions.
    @Transient
    private Double accumulatedBalance;

    // Sums of the year's debit and credit amounts, filled in together with accumulatedBalance.
    // The credit sum is negative.
    @Transient
    private Double debitSum = 0.0;

    @Transient
    private Double creditSum = 0.0;

    public Account() {
    }

    public Account(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNumberLastYear() {
        return numberLastYear;
    }

    public void setNumberLastYear(String numberLastYear) {
        this.numberLastYear = numberLastYear;
    }

    public Double getOpeningBalance() {
        // An unset balance reads as 0.0.
        return (openingBalance != null) ? openingBalance : 0.0;
    }

    public void setOpeningBalance(Double openingBalance) {
        this.openingBalance = openingBalance;
    }

    public boolean isBlocked() {
        return blocked != null && blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public AccountingPlan getAccountingPlan() {
        return accountingPlan;
    }

    public void setAccountingPlan(AccountingPlan accountingPlan) {
        this.accountingPlan = accountingPlan;
    }

    public Double getAccumulatedBalance() {
        return accumulatedBalance;
    }

    public void setAccumulatedBalance(Double accumulatedBalance) {
        this.accumulatedBalance = accumulatedBalance;
    }

    public Double getDebitSum() {
        return debitSum;
    }

    public void setDebitSum(Double debitSum) {
        this.debitSum = debitSum;
    }

    public Double getCreditSum() {
        return creditSum;
    }

    public void setCreditSum(Double creditSum) {
        this.creditSum = creditSum;
    }

    // A null balance starts from 0.0.
    public void updateBalance(double amount) {
        accumulatedBalance = (accumulatedBalance != null ? accumulatedBalance : 0.0) + amount;
    }

    // An account is in use once it has a balance, from the opening balance or from transactions.
    public boolean isInUse() {
        return accumulatedBalance != null;
    }

    // Accounts 1000-2999 are balance accounts; the rest are result accounts.
    public boolean isBalanceAccount() {
        try {
            int value = Integer.parseInt(number.trim());
            return value >= 1000 && value <= 2999;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    // The copy gets no id, no accounting plan and no balances.
    public Account copy() {
        Account result = new Account(getNumber(), getName());
        result.setDescription(getDescription());
        result.setUnit(getUnit());
        result.setNumberLastYear(getNumber());
        result.setBlocked(isBlocked());
        return result;
    }

    @Override
    public String toString() {
        return getNumber() + " " + getName();
    }
}
