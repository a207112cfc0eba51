/*
 * Hands a combo box of the items to InputDialog as its input and preselects the given item;
 * getSelectedItem reads the box after the modal dialog closes, whatever the result.
 */
package se.calrelix.venus.support.gui.dialog;

import java.awt.Frame;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Modal dialog where the user picks one item from a list, shown by the items' toString.
 */
@SuppressWarnings("serial")
public class SelectDialog extends InputDialog
{
    private final JComboBox<Object> itemComboBox;

    public SelectDialog(Frame parent, String message, List<? extends Object> items, Object selectedItem)
    {
        // The box is built before super runs, so the same box is both laid out and kept in the
        // field.
        this(parent, message, new JComboBox<Object>(items.toArray()), selectedItem);
    }

    private SelectDialog(Frame parent, String message, JComboBox<Object> itemComboBox, Object selectedItem)
    {
        super(parent, "Välj", message, itemComboBox);
        this.itemComboBox = itemComboBox;
        // The box is not editable, so an item not in the list leaves the first item selected.
        itemComboBox.setSelectedItem(selectedItem);
    }

    public Object getSelectedItem()
    {
        return itemComboBox.getSelectedItem();
    }
}
