/*
 * A persistent financial year between a start date and a stop date, holding its status, accounting
 * plan, voucher number series and preliminary tax. The constructor and the date setters check the
 * dates, and they reject a start that does not come before the stop. equals and hashCode rest on
 * the database id and a transient fingerprint, not on the dates. getAccountingPeriods builds
 * AccountingPeriod objects month by month until one reports that it is the closing period. That
 * closing period is added to the list only when the status is no longer OPEN.
 */
package se.calrelix.venus.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import se.digitman.util.DateUtilities;

@Entity
@NamedQueries({
        // FIND_ALL returns the years in start-date order. FIND_BY_DATES needs both exact dates,
        // bound as :startDate and :stopDate.
        @NamedQuery(name = FinancialYear.FIND_ALL, query = "SELECT f FROM FinancialYear f ORDER BY f.startDate"),
        @NamedQuery(name = FinancialYear.FIND_BY_DATES, query = "SELECT f FROM FinancialYear f WHERE f.startDate = :startDate AND f.stopDate = :stopDate")
})
public class FinancialYear implements Serializable, DomainEntity {

    public static final Status DEFAULT_STATUS = Status.OPEN;
    public static final String FIND_ALL = "FinancialYear.findAll";
    public static final String FIND_BY_DATES = "FinancialYear.findByDates";
    public static final int MAXIMUM_NUMBER_OF_MONTHS = 18;

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;
    @Column
    @Temporal(TemporalType.DATE)
    private Date startDate;
    @Column
    @Temporal(TemporalType.DATE)
    private Date stopDate;
    @Enumerated(EnumType.STRING)
    private Status status = DEFAULT_STATUS;
    @OneToOne(cascade = CascadeType.ALL)
    private AccountingPlan accountingPlan;
    // mappedBy makes the financialYear field of VoucherNumberSeries the owning side. The series
    // load together with the year, and every operation cascades to them.
    @OneToMany(mappedBy = "financialYear", fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    private List<VoucherNumberSeries> voucherNumberSeriesList;
    // Not persisted, but it takes part in equals and hashCode.
    @Transient
    private String fingerprint;

    @Column
    private Double preliminaryTax;

    public FinancialYear() {
    }

    // Throws VenusEntityException when startDate is not strictly before stopDate.
    public FinancialYear(Date startDate, Date stopDate) {
        this.startDate = startDate;
        this.stopDate = stopDate;
        checkDates();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // Adds the id hash and the fingerprint hash, the same two fields equals compares. Two new
    // years with no id and no fingerprint both hash to 0.
    public int hashCode() {
        int hash = 0;

        hash += (id != null ? id.hashCode() : 0);
        hash += (fingerprint != null ? fingerprint.hashCode() : 0);

        return hash;
    }

    // Nulls match nulls and the dates are ignored. Two unsaved years without fingerprints are
    // therefore equal even when their dates differ.
    public boolean equals(Object object) {
        if ( !(object instanceof FinancialYear) ) {
            return false;
        }

        FinancialYear other = (FinancialYear) object;

        if( (id == null && other.id != null) || (id != null && !id.equals(other.id)) ) {
            return false;
        }

        if( (fingerprint == null && other.fingerprint != null) || (fingerprint != null && !fingerprint.equals(other.fingerprint)) ) {
            return false;
        }

        return true;

    }

    public String toString() {
        return getStartDate() + " - " + getStopDate();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        checkDates();
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
        checkDates();
    }

    // The check runs only once both dates are set, so an empty instance can be filled in either
    // order. When both are set, order matters: moving 2021 to 2022 by setting the start first to
    // 2022-01-01 fails against the old stop 2021-12-31. Equal dates are rejected too.
    private void checkDates() {
        if (startDate != null && stopDate != null) {
            if (!startDate.before(stopDate)) {
                throw new VenusEntityException("startDate must be before stopDate", null);
            }

        }
    }

    // A null status, for example one loaded from an empty column, reads as DEFAULT_STATUS.
    public Status getStatus() {
        return (status != null) ? status : DEFAULT_STATUS;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public AccountingPlan getAccountingPlan() {
        return accountingPlan;
    }

    public void setAccountingPlan(AccountingPlan accountingPlan) {
        this.accountingPlan = accountingPlan;
    }

    // Linear scan with an exact, case-sensitive label match. Returns null when no series has that
    // label.
    public VoucherNumberSeries getVoucherNumberSeries(String serieLabel) {
        for (VoucherNumberSeries vns : getVoucherNumberSeriesList()) {
            if (vns.getLabel().equals(serieLabel)) {
                return vns;
            }
        }

        return null;
    }

    public void addVoucherNumberSeries(VoucherNumberSeries vns) {
        getVoucherNumberSeriesList().add(vns);
    }

    // Created lazily, so addVoucherNumberSeries works on a freshly constructed year.
    public List<VoucherNumberSeries> getVoucherNumberSeriesList() {
        if (voucherNumberSeriesList == null) {
            voucherNumberSeriesList = new ArrayList<VoucherNumberSeries>();
        }

        return voucherNumberSeriesList;
    }

    public void setVoucherNumberSeriesList(List<VoucherNumberSeries> voucherNumberSeries) {
        this.voucherNumberSeriesList = voucherNumberSeries;
    }

    // Unlike toString, which concatenates the Date objects, this formats each date through
    // DateUtilities.
    public String getName() {
        return new DateUtilities(startDate).toString() + " - " + new DateUtilities(stopDate).toString();
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    // For 2021-01-01 to 2021-12-31, offsets 0 to 11 give the months January to December. Offset 12
    // gives 2022-01-01, which is past the stop date, so the loop ends with startMonth at 12. That
    // offset is reused below to build the closing period, giving 13 entries for a year that is not
    // open.
    public List<AccountingPeriod> getAccountingPeriods() {
        List<AccountingPeriod> list = new ArrayList();
        int startMonth = 0;
        while (true) {
            AccountingPeriod accountingPeriod = new AccountingPeriod(startMonth, this);
            if (accountingPeriod.isClosingPeriod()) {
                break;
            }
            list.add(accountingPeriod);
            startMonth++;
        }
        // The closing period is only listed once the year is no longer open
        if (getStatus() != FinancialYear.Status.OPEN) {
            list.add(new AccountingPeriod(startMonth, this));
        }
        return list;
    }

    public void setPreliminaryTax(Double preliminaryTax) {
        this.preliminaryTax = preliminaryTax;
    }

    public Double getPreliminaryTax() {
        // Gives 0.0 when no tax has been set.
        return (preliminaryTax != null) ? preliminaryTax.doubleValue() : 0.0d;
    }

    // True only when this year ends before the other one starts. Overlapping years are before each
    // other in neither direction.
    public boolean before(FinancialYear otherYear) {
        return  getStartDate().before(otherYear.getStartDate()) &&
                getStopDate().before(otherYear.getStartDate());
    }

    // Year states with Swedish labels. Any state other than OPEN makes getAccountingPeriods
    // include the closing period.
    public enum Status {
        OPEN("Pågående"),
        END_OF_YEAR("Bokslut"),
        CLOSED("Avslutat");

        private String description;

        Status(String s) {
            description = s;
        }

        public String getDescription() {
            return description;
        }
    }
}
