/*
 * Shows a list of label and amount pairs, such as the rows BalanceAndIncomeContentHandler builds,
 * as a two-column table with blank headers; the first fetcher gives the label and the second gives
 * the amount.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.model.LabeledAmount;
import se.calrelix.venus.base.model.VenusTableModel;

public class OverviewTableModel extends VenusTableModel<LabeledAmount>
{
    private List<ValueFetcher> fetchers = new ArrayList<ValueFetcher>();

    public OverviewTableModel(List<LabeledAmount> source)
    {
        super(source);
        this.columns = new String[] { "", "" };
        // The label column gets three times the weight of the amount column.
        this.columnWidths = new double[] { 3.0, 1.0 };
        initFetchers();
    }

    @Override
    protected List<ValueFetcher> getValueFetchers()
    {
        return fetchers;
    }

    private void initFetchers()
    {
        fetchers.add(new ValueFetcher<LabeledAmount>()
            {

                @Override
                public Object get(LabeledAmount labeledAmount)
                {
                    return labeledAmount.getLabel();
                }
            });
        fetchers.add(new ValueFetcher<LabeledAmount>()
            {

                @Override
                public Object get(LabeledAmount labeledAmount)
                {
                    // Heading rows built with a null amount give null here.
                    return labeledAmount.getAmount();
                }
            });
    }
}
