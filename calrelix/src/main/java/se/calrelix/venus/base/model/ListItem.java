package se.calrelix.venus.base.model;

/**
 * An entry of a list or combo box: the id of what it stands for, the text shown and a hint such
 * as a status name. Items sort by their description.
 */
public interface ListItem extends Comparable<ListItem>
{
    Long getId();

    String getDescription();

    String getHint();
}
