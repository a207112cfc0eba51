/*
 * Lists accounts in a read-only two-column table of the account itself and its accumulated
 * balance, each supplied by one fetcher in column order.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.model.VenusTableModel;
import se.calrelix.venus.core.domain.Account;

/**
 * Model för att visa konton med saldo
 */
public class OverviewAccountDrillDownModel extends VenusTableModel<Account>
{
    List<ValueFetcher> fetchers = new ArrayList<ValueFetcher>();

    public OverviewAccountDrillDownModel(List<Account> source)
    {
        super(source);
        initFetchers();
        columns = new String[] { "Konto", "Saldo" };
        // The widths weight the account column far above the balance column, 50 to 2.
        columnWidths = new double[] { 50.0, 2.0 };
    }

    @Override
    protected List<ValueFetcher> getValueFetchers()
    {
        return fetchers;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    private void initFetchers()
    {
        fetchers.add(new ValueFetcher<Account>(){

            @Override
            public Object get(Account subject)
            {
                // Returns the Account object rather than a string, so how it appears depends on
                // its toString or on the renderer used.
                return subject;
            }
        });

        fetchers.add(new ValueFetcher<Account>(){

            @Override
            public Object get(Account subject)
            {
                // A null row object yields an empty string, while a null balance stays null.
                return subject != null ? 
                        subject.getAccumulatedBalance() : "";
            }
        });
    }

}
