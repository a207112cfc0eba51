/*
 * A persistent transaction row: a signed amount posted to an account within a voucher, with row
 * number, text, quantity and a VAT-cancelling flag. A positive or zero amount counts as debit and
 * a negative one as credit. equals and hashCode look only at amount, text and quantity, so rows on
 * different accounts or vouchers can still be equal. Some named queries declared here return the
 * vouchers that contain matching rows rather than the rows themselves.
 * TransactionRecordSaveListener is registered for the JPA lifecycle callbacks of this entity.
 */
package se.calrelix.venus.core.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import se.calrelix.venus.core.domain.event.TransactionRecordSaveListener;

@Entity
@EntityListeners({ TransactionRecordSaveListener.class })
@NamedQueries({
        // The text and amount searches return distinct Voucher objects with the highest voucher
        // number first. The amount search matches either sign, so 100 finds rows of 100 and -100.
        // The text search passes :contains straight to LIKE, so callers supply their own
        // wildcards. The VAT report query takes a voucher date range and a list of account
        // numbers.
        @NamedQuery(name = TransactionRecord.FIND_BY_ACCOUNT_NUMBER_AND_FINANCIAL_YEAR_ID, query = "SELECT tr FROM TransactionRecord tr WHERE tr.account.number = :number AND tr.voucher.voucherNumberSeries.financialYear.id = :id"),
        @NamedQuery(name = TransactionRecord.FIND_BY_ACCOUNT, query = "SELECT tr FROM TransactionRecord tr WHERE tr.account = :account"),
        @NamedQuery(name = TransactionRecord.FIND_BY_FINANCIAL_YEAR_ID_AND_TRANSACTION_TEXT_CONTAINS, query = "SELECT DISTINCT v FROM Voucher v, TransactionRecord tr WHERE v.voucherNumberSeries.financialYear.id = :id AND v.id = tr.voucher.id AND tr.text LIKE :contains ORDER BY v.number DESC"),
        @NamedQuery(name = TransactionRecord.FIND_TRANSACTION_RECORDS_FOR_VAT_REPORT, query = "SELECT tr FROM TransactionRecord tr WHERE tr.voucher.voucherDate BETWEEN :startDate AND :endDate AND tr.account.number IN (:accountList)"),
        @NamedQuery(name = TransactionRecord.FIND_BY_FINANCIAL_YEAR_ID_AND_TRANSACTION_AMOUNT, query = "SELECT DISTINCT v FROM Voucher v, TransactionRecord tr WHERE v.voucherNumberSeries.financialYear.id = :id AND v.id = tr.voucher.id AND (tr.amount = :amount OR tr.amount = -:amount) ORDER BY v.number DESC"),
})
public class TransactionRecord implements Serializable, DomainEntity {

    public static final String FIND_BY_ACCOUNT_NUMBER_AND_FINANCIAL_YEAR_ID = "TransactionRecord.findByAccountNumberAndFinancialYearId";
    public static final String FIND_BY_ACCOUNT = "TransactionRecord.findByAccount";
    public static final String FIND_BY_FINANCIAL_YEAR_ID_AND_TRANSACTION_TEXT_CONTAINS = "TransactionRecord.findByFinancialYearIdAndTransactionTextContains";
    public static final String FIND_TRANSACTION_RECORDS_FOR_VAT_REPORT = "TransactionRecord.findTransactionRecordsForVatReport";
    public static final String FIND_BY_FINANCIAL_YEAR_ID_AND_TRANSACTION_AMOUNT = "TransactionRecord.findByFinancialYearIdAndTransactionAmount";

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private Integer rowNumber;

    @Column
    private Double amount;

    @Column
    private String text;

    @Column
    private Double quantity;

    // Defaults to false for new rows. A null read from the column is treated as false by the
    // getter.
    @Column
    private Boolean vatCancelingTransaction = false;

    @ManyToOne
    private Account account;

    @ManyToOne
    private Voucher voucher;
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmount() {
        return amount;
    }

    // Zero counts as debit, so 0 is debit and -100 is credit. A null amount is neither debit nor
    // credit.
    public boolean isDebit() {
        return getAmount() != null && getAmount() >= 0.0;
    }

    public boolean isCredit() {
        return getAmount() != null && !isDebit();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    // Takes a primitive that is boxed on assignment, so this setter cannot clear the quantity to
    // null.
    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        return getText();
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public Integer getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(Integer rowNumber) {
        this.rowNumber = rowNumber;
    }

    // The copy keeps the same id, account, amount, row number and text. The quantity, the voucher
    // and the VAT-cancelling flag are left at their defaults.
    public TransactionRecord copy() {
        TransactionRecord result = new TransactionRecord();
        result.setId(getId());
        result.setAccount(getAccount());
        result.setAmount(getAmount());
        result.setRowNumber(getRowNumber());
        result.setText(getText());
        return result;
    }

    /**
     * Compares amount, text and quantity; the id is not taken into account.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TransactionRecord other = (TransactionRecord) obj;
        // The reference test catches the case where both amounts are null. A null on only one side
        // fails, because equals is tried only when this amount is not null.
        if (!(amount == other.amount || (amount != null && amount.equals(other.amount)))) {
            return false;
        }
        if ((this.text == null) ? (other.text != null) : !this.text.equals(other.text)) {
            return false;
        }
        if (!(quantity == other.quantity || (quantity != null && quantity.equals(other.quantity)))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so records that are equal also hash equal.
        int hash = 7;
        hash = 59 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 59 * hash + (this.text != null ? this.text.hashCode() : 0);
        hash = 59 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        return hash;
    }

    // A null flag reads as false.
    public Boolean isVatCancelingTransaction() {
        return vatCancelingTransaction != null ? vatCancelingTransaction : false;
    }

    public void setVatCancelingTransaction(Boolean vatCancelingTransaction) {
        this.vatCancelingTransaction = vatCancelingTransaction;
    }
}
