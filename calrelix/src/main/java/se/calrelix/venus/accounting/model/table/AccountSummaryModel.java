/*
 * Holds a fixed three-by-three grid of strings for an account summary table. The rows are opening
 * balance, transaction sum and closing balance. Column 0 holds the row label, and columns 1 and 2
 * hold debit and credit. Callers fill the cells through the six named setters, and the overridden
 * count, name and value methods read straight from this array rather than from DefaultTableModel's
 * own storage.
 */
package se.calrelix.venus.accounting.model.table;

import javax.swing.table.DefaultTableModel;

/**
 * Model för tabellen som visar ett kontos ingående balans, transaktionssumma
 * och utgående saldo.
 */
public class AccountSummaryModel extends DefaultTableModel
{
    protected String[][] source;
    protected String[] columnNames = { "", "Debet", "Kredit" };

    public AccountSummaryModel()
    {
        source = new String[3][3];
        source[0][0] = "Ingående balans";
        source[1][0] = "Summa transaktioner";
        source[2][0] = "Utgående saldo";
    }

    public void setOpeningBalanceDebit(String value)
    {
        setValueAt(value, 0, 1);
    }

    public void setOpeningBalanceCredit(String value)
    {
        setValueAt(value, 0, 2);
    }

    public void setBalanceDebit(String value)
    {
        setValueAt(value, 1, 1);
    }

    public void setBalanceCredit(String value)
    {
        setValueAt(value, 1, 2);
    }

    public void setClosingBalanceDebit(String value)
    {
        setValueAt(value, 2, 1);
    }

    public void setClosingBalanceCredit(String value)
    {
        setValueAt(value, 2, 2);
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public int getRowCount()
    {
        return 3;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        return source[row][column];
    }

    /**
     * Takes a String, so the setters bind to this overload rather than to DefaultTableModel's
     * setValueAt(Object, int, int); it only writes the array and fires no table-change event.
     */
    private void setValueAt(String value, int row, int column)
    {
        source[row][column] = value;
    }

}
