package se.calrelix.venus.base.gui.support;

import javax.swing.DefaultCellEditor;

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
}
