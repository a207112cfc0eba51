package se.calrelix.venus.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.PreRemove;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;

import se.calrelix.venus.core.domain.event.VoucherSaveListener;
import se.calrelix.venus.core.service.exception.ServiceException;

/**
 * A voucher with its transaction records. An edited voucher is saved as a new one that points to
 * the old one through substitutedVoucher; the old one is then marked as substituted.
 */
@Entity
@EntityListeners({ VoucherSaveListener.class })
@NamedQueries({
        // The account queries return a voucher once, however many of its records use the account.
        // :contains is used as given, so callers supply the LIKE wildcards. BETWEEN includes both
        // end dates.
        @NamedQuery(name = "Voucher.findAll", query = "SELECT v FROM Voucher v ORDER BY v.number"),
        @NamedQuery(name = "Voucher.findByFinancialYearId", query = "SELECT v FROM Voucher v WHERE v.voucherNumberSeries.financialYear.id = :id ORDER BY v.number"),
        @NamedQuery(name = "Voucher.findBySeriesIdAndNumber", query = "SELECT v FROM Voucher v WHERE v.voucherNumberSeries.id = :vnsId AND v.number = :number"),
        @NamedQuery(name = "Voucher.findByAccountAndFinancialYearId", query = "SELECT DISTINCT v FROM Voucher v, TransactionRecord tr WHERE tr.voucher = v AND tr.account.number = :number AND v.voucherNumberSeries.financialYear.id = :id ORDER BY v.number"),
        @NamedQuery(name = "Voucher.findByAccountAndFinancialYearIdOrderByDate", query = "SELECT DISTINCT v FROM Voucher v, TransactionRecord tr WHERE tr.voucher = v AND tr.account.number = :number AND v.voucherNumberSeries.financialYear.id = :id ORDER BY v.voucherDate, v.number"),
        @NamedQuery(name = "Voucher.findByFinancialYearIdAndContains", query = "SELECT v FROM Voucher v WHERE v.voucherNumberSeries.financialYear.id = :id AND v.text LIKE :contains ORDER BY v.number DESC"),
        @NamedQuery(name = "Voucher.findByDates", query = "SELECT v FROM Voucher v WHERE v.voucherDate BETWEEN :startDate AND :endDate ORDER BY v.voucherDate")
})
public class Voucher implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    // 0 marks a voucher that has not been registered yet.
    @Column
    private Integer number = 0;

    @Column
    @Temporal(TemporalType.DATE)
    private Date voucherDate;

    @Column
    @Temporal(TemporalType.TIMESTAMP)
    private Date created;

    @Column
    private String text;

    @Column
    private String signature;

    // Kept by copy() and by the voucher that substitutes this one, so it names the voucher across
    // its versions.
    @Column
    private String unicityStamp = UUID.randomUUID().toString();

    // Stored as 0/1, so the queries' "isSubstituted = false" compares with a number on every
    // dialect.
    @Column
    @Type(type = "numeric_boolean")
    private Boolean isSubstituted = false;

    @ManyToOne
    private VoucherNumberSeries voucherNumberSeries;

    @OneToMany(mappedBy = "voucher", fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @Fetch(FetchMode.SELECT)
    @OrderBy("rowNumber")
    private List<TransactionRecord> transactionRecords;

    // The voucher this one replaced, and the voucher that replaced this one.
    @OneToOne(cascade = CascadeType.ALL)
    private Voucher substitutedVoucher;

    @OneToOne(mappedBy = "substitutedVoucher")
    private Voucher newerVoucher;

    @Transient
    private boolean dirty = false;

    public Voucher() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public VoucherNumber getVoucherNumber() {
        return new VoucherNumber(voucherNumberSeries != null ? voucherNumberSeries.getLabel() : "", number);
    }

    public Date getDate() {
        return voucherDate;
    }

    public void setDate(Date date) {
        this.voucherDate = date;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUnicityStamp() {
        return unicityStamp;
    }

    public VoucherNumberSeries getVoucherNumberSeries() {
        return voucherNumberSeries;
    }

    public void setVoucherNumberSeries(VoucherNumberSeries voucherNumberSeries) {
        this.voucherNumberSeries = voucherNumberSeries;
    }

    public List<TransactionRecord> getTransactionRecords() {
        if (transactionRecords == null) {
            transactionRecords = new ArrayList<TransactionRecord>();
        }
        return transactionRecords;
    }

    public void setTransactionRecords(List<TransactionRecord> transactionRecords) {
        this.transactionRecords = transactionRecords;
    }

    // The record's back-reference is not set here.
    public void addTransactionRecord(TransactionRecord transactionRecord) {
        getTransactionRecords().add(transactionRecord);
    }

    // The account numbers of the records, in record order, each once.
    public List<String> getAccountNumbers() {
        List<String> result = new ArrayList<String>();
        for (TransactionRecord record : getTransactionRecords()) {
            if (record.getAccount() != null && !result.contains(record.getAccount().getNumber())) {
                result.add(record.getAccount().getNumber());
            }
        }
        return result;
    }

    // True when a record uses an account with the same number.
    public boolean hasAccount(Account account) {
        return getAccountNumbers().contains(account.getNumber());
    }

    public boolean isSubstituted() {
        return isSubstituted != null && isSubstituted;
    }

    // True when this voucher replaced an earlier version.
    public boolean isSubstitute() {
        return substitutedVoucher != null;
    }

    public Voucher getSubstitutedVoucher() {
        return substitutedVoucher;
    }

    // The given voucher is marked as substituted by this one.
    public void setSubstitutedVoucher(Voucher substitutedVoucher) {
        this.substitutedVoucher = substitutedVoucher;
        if (substitutedVoucher != null) {
            substitutedVoucher.isSubstituted = true;
        }
    }

    public Voucher getNewerVoucher() {
        return newerVoucher;
    }

    public void setNewerVoucher(Voucher newerVoucher) {
        this.newerVoucher = newerVoucher;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getName() {
        return getVoucherNumber().toString();
    }

    // Sum of all amounts; 0 when the voucher is in balance.
    public double getBalance() {
        double result = 0.0;
        for (TransactionRecord record : getTransactionRecords()) {
            if (record.getAmount() != null) {
                result += record.getAmount();
            }
        }
        return result;
    }

    // Debit sum of the records on this account, or of all records when the account is null.
    public Double getAccumulatedDebit(Account account) {
        double result = 0.0;
        for (TransactionRecord record : getTransactionRecords()) {
            if (record.isDebit() && (account == null || (record.getAccount() != null && account.getNumber().equals(record.getAccount().getNumber())))) {
                result += record.getAmount();
            }
        }
        return result;
    }

    // Credit sum, negative, of the records on this account, or of all records when it is null.
    public Double getAccumulatedCredit(Account account) {
        double result = 0.0;
        for (TransactionRecord record : getTransactionRecords()) {
            if (record.isCredit() && (account == null || (record.getAccount() != null && account.getNumber().equals(record.getAccount().getNumber())))) {
                result += record.getAmount();
            }
        }
        return result;
    }

    /**
     * Throws ServiceException, which the voucher list's save worker shows in a dialog, when the
     * voucher has no records or does not balance to the öre.
     */
    public void validate() {
        if (getTransactionRecords().isEmpty()) {
            throw new ServiceException("Verifikationen saknar transaktioner", null);
        }
        if (Math.round(getBalance() * 100) != 0) {
            throw new ServiceException("Verifikationen är inte i balans", null);
        }
    }

    public Voucher copy() {
        return copy(true);
    }

    /**
     * The copy holds copies of the records. With keepIdentity it keeps ids, unicity stamp and
     * substitution links; without, it is a new voucher with the same content.
     */
    public Voucher copy(boolean keepIdentity) {
        Voucher result = new Voucher();
        result.setNumber(getNumber());
        result.setDate(getDate());
        result.setCreated(getCreated());
        result.setText(getText());
        result.setSignature(getSignature());
        result.setVoucherNumberSeries(getVoucherNumberSeries());
        if (keepIdentity) {
            result.setId(getId());
            result.unicityStamp = unicityStamp;
            result.isSubstituted = isSubstituted;
            result.substitutedVoucher = substitutedVoucher;
            result.setNewerVoucher(getNewerVoucher());
        }
        for (TransactionRecord record : getTransactionRecords()) {
            TransactionRecord recordCopy = record.copy();
            if (!keepIdentity) {
                recordCopy.setId(null);
            }
            recordCopy.setVoucher(result);
            result.addTransactionRecord(recordCopy);
        }
        return result;
    }

    // A removed voucher leaves its series' list, so the series does not persist it again.
    @PreRemove
    protected void onRemove() {
        if (voucherNumberSeries != null) {
            voucherNumberSeries.getVouchers().remove(this);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
