package se.calrelix.venus.base.model;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A read-only list model over list items, in the order given.
 */
public class VenusListModel extends AbstractListModel<ListItem>
{
    private final List<ListItem> items;

    public VenusListModel(List<ListItem> items)
    {
        this.items = items;
    }

    public int getSize()
    {
        return items.size();
    }

    public ListItem getElementAt(int index)
    {
        return items.get(index);
    }
}
