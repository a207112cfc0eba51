/*
 * Adapts a list of accounts to a four-column table of number, name, description and unit.
 * getValueFetchers hands the base model one fetcher per column, in the same order as the column
 * names set in the constructor.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.model.VenusTableModel;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;

/**
 * Modell för att visa kontoplanstabellen.
 */
public class AccountTableModel extends VenusTableModel<Account>
{
    private List<ValueFetcher> fetchers = new ArrayList<ValueFetcher>();

    /**
     * Shows every account that the plan returns from getAccounts.
     */
    public AccountTableModel(AccountingPlan accountingPlan)
    {
        this(accountingPlan.getAccounts());
    }

    public AccountTableModel(List<Account> source)
    {
        super(source);
        initValueFetchers();
        columns = new String[] { "Nummer", "Namn", "Beskrivning", "Enhet" };
    }

    @Override
    protected List<ValueFetcher> getValueFetchers()
    {
        return fetchers;
    }

    /**
     * The order of these adds fixes the column order, so any fetcher that is added, removed or
     * moved must be matched in the columns array set by the constructor.
     */
    private void initValueFetchers()
    {
        fetchers.add(new ValueFetcher<Account>(){

            @Override
            public Object get(Account account)
            {
                return account.getNumber();
            }
        });

        fetchers.add(new ValueFetcher<Account>(){

            @Override
            public Object get(Account account)
            {
                return account.getName();
            }
        });

        fetchers.add(new ValueFetcher<Account>(){

            @Override
            public Object get(Account account)
            {
                return account.getDescription();
            }
        });

        fetchers.add(new ValueFetcher<Account>(){

            @Override
            public Object get(Account account)
            {
                return account.getUnit();
            }
        });
    }

}
