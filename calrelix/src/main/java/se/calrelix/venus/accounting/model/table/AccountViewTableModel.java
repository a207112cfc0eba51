/*
 * Turns a list of vouchers into a read-only ledger for one account. Each row is a voucher showing
 * its id, its date, the net amount it posts to that account split into debit or credit, a running
 * balance, its text and whether it is a substitute. The account is set with setPointOfViewAccount,
 * and the amount and balance fetchers both read it through getTransactionBalance. It must
 * therefore be set before the cells are read, or those columns come out blank and zero.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.accounting.model.support.VoucherId;
import se.calrelix.venus.base.model.VenusTableModel;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.digitman.util.DateUtilities;

/**
 * Model för presentation av konto
 */
public class AccountViewTableModel extends VenusTableModel<Voucher>
{
    /**
     * Column indexes that match the order in which initFetchers adds the fetchers and the column
     * names set in the constructor.
     */
    public static final int VER_NR = 0;
    public static final int DATE = 1;
    public static final int DEBIT = 2;
    public static final int CREDIT = 3;
    public static final int BALANCE = 4;
    public static final int TEXT = 5;
    public static final int HISTORY = 6;

    private List<ValueFetcher> fetchers = new ArrayList<>();
    private Account pointOfViewAccount;
    /**
     * Column 0 is declared Comparable so a row sorter orders it with VoucherId.compareTo rather
     * than as text. The balance columns and HISTORY are declared Object, as their fetchers return
     * Double, String or Boolean, so a row sorter compares them by their text form.
     */
    private final Class[] columnClasses
            = { Comparable.class, String.class, Object.class, Object.class, Object.class, String.class, Object.class };

    public AccountViewTableModel(List<Voucher> source)
    {
        super(source);
        initFetchers();
        columns = new String[] { "Ver. nr", "Datum", "Debet", "Kredit", "Saldo", "Text", "Historik" };
        columnWidths = new double[] { 0.3, 0.5, 0.3, 0.3, 0.3, 4.0, 0.05 };
    }

    @Override
    protected List<ValueFetcher> getValueFetchers()
    {
        return fetchers;
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return columnClasses[column];
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    /**
     * Bestämmer vilket konto som ska räknas som referenskontot vid visning av
     * transaktioner.
     */
    public void setPointOfViewAccount(Account account)
    {
        this.pointOfViewAccount = account;
    }

    /**
     * @return summan av verifikatets transaktioner på referenskontot.
     */
    private double getTransactionBalance(Voucher voucher)
    {
        double result = 0d;
        // With no account chosen, every voucher nets to 0.
        if (pointOfViewAccount != null)
        {
            for (TransactionRecord transaction : voucher.getTransactionRecords())
            {
                // Matches records by account number, ignoring case, so several records on the same
                // account in one voucher are summed; for example, +500 and -200 give 300.
                if (transaction.getAccount().getNumber()
                            .equalsIgnoreCase(pointOfViewAccount.getNumber()))
                {
                    result += transaction.getAmount();
                }
            }
        }
        return result;
    }

    private double getAccountBalance(Voucher voucher)
    {
        // Running balance: starts from the account's opening balance and adds each source
        // voucher's net, in the order getSourceObjects returns them, up to and including the given
        // voucher. With an opening balance of 1000 and vouchers A (+300) then B (-100), B's row
        // shows 1000 + 300 - 100 = 1200. The sum follows source order, not any sorted view order,
        // and it is recomputed for each cell by walking the list.
        double result = 0d + (pointOfViewAccount != null ?
                pointOfViewAccount.getOpeningBalance().doubleValue() : 0.0);
        for (Voucher voucherToAdd : getSourceObjects())
        {
            result += getTransactionBalance(voucherToAdd);
            // Stops after adding the row's own voucher, so later vouchers are not counted; if no
            // id matches, every voucher is included.
            if (voucher.getId() == voucherToAdd.getId())
            {
                break;
            }
        }
        return result;
    }

    private void initFetchers()
    {
        fetchers.add(new ValueFetcher<Voucher>()
            {
                
                @Override
                public Object get(Voucher voucher)
                {
                    // VoucherId sorterar efter serieetikett och löpnummer
                    return new VoucherId(voucher.getVoucherNumberSeries().getLabel(), voucher.getNumber());
                }
            });
        fetchers.add(new ValueFetcher<Voucher>()
            {
                
                @Override
                public Object get(Voucher voucher)
                {
                    // The date is shown as text from DateUtilities, so sorting this String column
                    // compares that text.
                    return new DateUtilities(voucher.getDate()).toString();
                }
            });
        fetchers.add(new ValueFetcher<Voucher>()
            {
                
                @Override
                public Object get(Voucher voucher)
                {
                    // A positive net goes to the debit column and a negative one to the credit
                    // column; a zero net leaves both cells as empty strings.
                    return getTransactionBalance(voucher) > 0d ? getTransactionBalance(voucher) : "";
                }
            });
        fetchers.add(new ValueFetcher<Voucher>()
            {
                
                @Override
                public Object get(Voucher voucher)
                {
                    return getTransactionBalance(voucher) < 0d ? getTransactionBalance(voucher) : "";
                }
            });
        fetchers.add(new ValueFetcher<Voucher>()
            {
                
                @Override
                public Object get(Voucher voucher)
                {
                    return getAccountBalance(voucher);
                }
            });
        fetchers.add(new ValueFetcher<Voucher>()
            {
                
                @Override
                public Object get(Voucher voucher)
                {
                    return voucher.getText();
                }
            });
        fetchers.add(new ValueFetcher<Voucher>()
            {

                @Override
                public Object get(Voucher voucher)
                {
                    return voucher.isSubstitute();
                }
            });
    }

}
