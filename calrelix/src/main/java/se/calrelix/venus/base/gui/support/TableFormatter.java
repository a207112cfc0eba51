package se.calrelix.venus.base.gui.support;

import javax.swing.JTable;

import se.calrelix.venus.base.model.VenusTableModel;

/**
 * Sizes a table's columns from the relative column widths of its VenusTableModel.
 */
public class TableFormatter
{
    private final JTable table;

    public TableFormatter(JTable table)
    {
        this.table = table;
    }

    /**
     * Shares the table's width among the columns by their relative widths. Does nothing for
     * another model or a model without widths.
     */
    public void setPreferredColumnWidths()
    {
        if (!(table.getModel() instanceof VenusTableModel))
        {
            return;
        }
        double[] widths = ((VenusTableModel<?>) table.getModel()).getColumnWidths();
        if (widths == null)
        {
            return;
        }
        double total = 0;
        for (double width : widths)
        {
            total += width;
        }
        int tableWidth = table.getWidth() > 0 ? table.getWidth() : table.getPreferredSize().width;
        for (int i = 0; i < widths.length && i < table.getColumnModel().getColumnCount(); i++)
        {
            table.getColumnModel().getColumn(i).setPreferredWidth((int) (tableWidth * widths[i] / total));
        }
    }
}
