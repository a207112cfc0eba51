/*
 * Presents transaction records in a five-column table of account, name, debit, credit and text,
 * built on TransactionTableModel; both overrides make it read-only, and any attempt to set a cell
 * throws UnsupportedOperationException.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.List;

import se.calrelix.venus.core.domain.TransactionRecord;

/**
 * Modellen som håller alla transaktioner för ett konto
 */
public class TransactionHistoryTableModel extends TransactionTableModel
{
    public TransactionHistoryTableModel(List<TransactionRecord> source)
    {
        super(source);
        initFetchers();
        columns = new String[] { "Konto", "Benämning", "Debet", "Kredit", "Text" };
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
