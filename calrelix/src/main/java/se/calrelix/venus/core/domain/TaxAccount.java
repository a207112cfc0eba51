/*
 * Stores one tax-return field as a JPA entity, holding its label and its account list as plain
 * text. Two named queries read the fields, one listing every field sorted by label and one
 * fetching fields by exact label.
 */
package se.calrelix.venus.core.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A field of the tax return, by its label (e.g. "05"), and the accounts that feed it, as ranges
 * such as "3000-3799,3900".
 */
@Entity
@NamedQueries({
        // findByName compares the label exactly and returns a list, since no unique constraint is
        // declared on name.
        @NamedQuery(name = "TaxAccount.findAll", query = "SELECT t FROM TaxAccount t ORDER BY t.name"),
        @NamedQuery(name = "TaxAccount.findByName", query = "SELECT t FROM TaxAccount t WHERE t.name = :name")
})
public class TaxAccount implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String name;

    // The length of 2000 widens the column beyond JPA's default of 255 characters, so a long list
    // of ranges fits.
    @Column(length = 2000)
    private String accountNumbers;

    // JPA needs this no-argument constructor, while the two-argument one leaves id null so the
    // provider assigns it on persist.
    public TaxAccount() {
    }

    public TaxAccount(String name, String accountNumbers) {
        this.name = name;
        this.accountNumbers = accountNumbers;
    }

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

    public String getAccountNumbers() {
        return accountNumbers;
    }

    public void setAccountNumbers(String accountNumbers) {
        this.accountNumbers = accountNumbers;
    }
}
