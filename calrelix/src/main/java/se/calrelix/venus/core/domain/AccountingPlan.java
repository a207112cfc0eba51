package se.calrelix.venus.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * The accounts of one financial year. A template read by AccountingPlanProvider has no id and no
 * year.
 */
@Entity
public class AccountingPlan implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String name;

    // The plan standard, e.g. "EUBAS97".
    @Column
    private String type;

    // The account side owns this relation through its accountingPlan field.
    @OneToMany(mappedBy = "accountingPlan", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @Fetch(FetchMode.SELECT)
    @OrderBy("number")
    private List<Account> accounts;

    @OneToOne(mappedBy = "accountingPlan")
    private FinancialYear financialYear;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Account> getAccounts() {
        if (accounts == null) {
            accounts = new ArrayList<Account>();
        }
        return accounts;
    }

    // Each account is pointed at this plan.
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        if (accounts != null) {
            for (Account account : accounts) {
                account.setAccountingPlan(this);
            }
        }
    }

    // The account's back-reference is not set here.
    public void addAccount(Account account) {
        getAccounts().add(account);
    }

    // Returns the first account with this number, or null when none matches.
    public Account getAccount(String number) {
        for (Account account : getAccounts()) {
            if (account.getNumber().equals(number)) {
                return account;
            }
        }
        return null;
    }

    public FinancialYear getFinancialYear() {
        return financialYear;
    }

    public void setFinancialYear(FinancialYear financialYear) {
        this.financialYear = financialYear;
    }

    @Override
    public String toString() {
        return getName();
    }
}
