package se.calrelix.venus.base.model;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a list of source objects, one row each. Subclasses set the column headers
 * in columns, optionally relative widths in columnWidths, and give one value fetcher per column,
 * in column order.
 */
public abstract class VenusTableModel<T> extends AbstractTableModel
{
    protected String[] columns = new String[0];
    /**
     * Relative widths, one per column; null leaves the widths to the table.
     */
    protected double[] columnWidths;
    private List<T> source;

    public VenusTableModel(List<T> source)
    {
        this.source = source;
    }

    protected abstract List<ValueFetcher> getValueFetchers();

    public int getRowCount()
    {
        return source.size();
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columns[column];
    }

    @SuppressWarnings("unchecked")
    public Object getValueAt(int row, int column)
    {
        return getValueFetchers().get(column).get(getSourceObject(row));
    }

    /**
     * Null for a row outside the table, such as -1 when no row is selected.
     */
    public T getSourceObject(int row)
    {
        return row >= 0 && row < source.size() ? source.get(row) : null;
    }

    public List<T> getSourceObjects()
    {
        return source;
    }

    public void setSourceObjects(List<T> source)
    {
        this.source = source;
        fireTableDataChanged();
    }

    public void removeItem(T item)
    {
        source.remove(item);
        fireTableDataChanged();
    }

    public double[] getColumnWidths()
    {
        return columnWidths;
    }

    /**
     * Gives the value of one column for a source object.
     */
    protected static abstract class ValueFetcher<S>
    {
        public abstract Object get(S source);
    }
}
