/*
 * Maps one voucher number series of a financial year to a table, together with the vouchers
 * numbered in it. The named query reads the next number as the highest voucher number in the
 * series plus one, so vouchers 1, 2 and 5 give 6. Vouchers are read with the series in a separate
 * select and kept in number order. The cascade saves or removes them together with the series.
 * Equality and hash code use the database id once one has been assigned.
 */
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
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A voucher number series of one financial year, e.g. label "A" and name "Huvudserie".
 */
@Entity
@NamedQueries({
        // Substituted vouchers have no series, so they are not counted. An empty series gives
        // null.
        @NamedQuery(name = "VoucherNumberSeries.findNextNumberBySeriesId", query = "SELECT MAX(v.number) + 1 FROM Voucher v WHERE v.voucherNumberSeries.id = :id")
})
public class VoucherNumberSeries implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String label;

    @Column
    private String name;

    // Many series may belong to one financial year, and this side holds the foreign key.
    @ManyToOne
    private FinancialYear financialYear;

    // The voucher side owns this relation through its voucherNumberSeries field.
    @OneToMany(mappedBy = "voucherNumberSeries", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @Fetch(FetchMode.SELECT)
    @OrderBy("number")
    private List<Voucher> vouchers;

    // JPA needs this no-argument constructor to build instances from rows.
    public VoucherNumberSeries() {
    }

    // Leaves the id and financial year unset; the id is assigned when the series is persisted.
    public VoucherNumberSeries(String label, String name) {
        this.label = label;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public FinancialYear getFinancialYear() {
        return financialYear;
    }

    public void setFinancialYear(FinancialYear financialYear) {
        this.financialYear = financialYear;
    }

    // The list is created on first use, so a new series returns an empty list that callers can add
    // to rather than null.
    public List<Voucher> getVouchers() {
        if (vouchers == null) {
            vouchers = new ArrayList<Voucher>();
        }
        return vouchers;
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    // The voucher's back-reference is not set here.
    public void addVoucher(Voucher voucher) {
        getVouchers().add(voucher);
    }

    // True when the list holds at least one voucher; for a series without a list this creates an
    // empty one and answers false.
    public boolean hasVouchers() {
        return !getVouchers().isEmpty();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Gives for example "A - Huvudserie"; a missing part prints as null.
        return getLabel() + " - " + getName();
    }

    // Series are equal by id; unsaved series only to themselves.
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VoucherNumberSeries)) {
            return false;
        }
        VoucherNumberSeries other = (VoucherNumberSeries) obj;
        return id != null ? id.equals(other.id) : this == other;
    }

    // Matches equals: the id's hash when there is an id, otherwise the identity hash, so the value
    // changes once the id is assigned.
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
