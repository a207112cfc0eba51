/*
 * Read-only table model over rows of five objects each. Each column shows the toString of the row
 * element at the same index, through one fetcher per column. Column headers start blank and are
 * filled in afterwards with setColumn. setValueAt still writes straight into the row array, even
 * though isCellEditable reports every cell as not editable.
 */
package se.calrelix.venus.accounting.model;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.model.VenusTableModel;

public class TransactionBalanceTableModel extends VenusTableModel<Object[]> {

    /**
     * Position in this list is the column index; initFetchers adds exactly five, matching the five
     * headers.
     */
    List<ValueFetcher> fetchers = new ArrayList<ValueFetcher>();

    public TransactionBalanceTableModel(List<Object[]> source) {
        super(source);
        initFetchers();

        // Five blank headers, one per fetcher; setColumn accepts only indexes 0 to 4.
        columns = new String[] { "", "", "", "", "" };
    }

    protected List<ValueFetcher> getValueFetchers() {
        return fetchers;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public void setValueAt(Object value, int row, int column) {
        Object[] source = getSourceObject(row);
        // Writes into the row array itself, so the change is visible to whoever holds the source
        // list.
        source[column] = value;
    }

    public void setColumn(String columnName, int columnIndex) {
        columns[columnIndex] = columnName;
    }

    void initFetchers() {
        fetchers.add(new ValueFetcher<Object[]>() {
            @Override
            public Object get(Object[] source) {
                // Every row must have at least five non-null elements, or rendering throws.
                return source[0].toString();
            }
        });

        fetchers.add(new ValueFetcher<Object[]>() {
            @Override
            public Object get(Object[] source) {
                return source[1].toString();
            }
        });


        fetchers.add(new ValueFetcher<Object[]>() {
            @Override
            public Object get(Object[] source) {
                return source[2].toString();
            }
        });

        fetchers.add(new ValueFetcher<Object[]>() {
            @Override
            public Object get(Object[] source) {
                return source[3].toString();
            }
        });

        fetchers.add(new ValueFetcher<Object[]>() {
            @Override
            public Object get(Object[] source) {
                return source[4].toString();
            }
        });
    }
}
