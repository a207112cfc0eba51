package se.calrelix.venus.base.model;

/**
 * A list item shown by its description.
 */
public class DefaultListItem implements ListItem
{
    private final Long id;
    private final String description;
    private final String hint;

    public DefaultListItem(Long id, String description)
    {
        this(id, description, null);
    }

    public DefaultListItem(Long id, String description, String hint)
    {
        this.id = id;
        this.description = description;
        this.hint = hint;
    }

    public Long getId()
    {
        return id;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHint()
    {
        return hint;
    }

    /**
     * Compares the descriptions as subclasses give them, so an item sorts by the text it shows.
     */
    public int compareTo(ListItem other)
    {
        return String.valueOf(getDescription()).compareTo(String.valueOf(other.getDescription()));
    }

    @Override
    public String toString()
    {
        return getDescription();
    }
}
