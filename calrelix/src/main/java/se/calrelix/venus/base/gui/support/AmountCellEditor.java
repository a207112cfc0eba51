package se.calrelix.venus.base.gui.support;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Edits an amount in an AmountTextField, so the value handed back has a dot as decimal sign and
 * only digits, dot and minus.
 */
public class AmountCellEditor extends DefaultCellEditor
{
    public AmountCellEditor()
    {
        super(new AmountTextField());
    }

    /**
     * The amount shown, e.g. the suggested balance, is selected so that typing replaces it.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        AmountTextField field = (AmountTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        field.selectAll();
        return field;
    }
}
