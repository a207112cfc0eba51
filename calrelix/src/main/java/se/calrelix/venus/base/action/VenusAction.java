package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action whose work is in performTask, so the code can run it with parameters and a menu
 * without. Subclasses set their own SMALL_ICON.
 */
public abstract class VenusAction extends AbstractAction
{
    public VenusAction()
    {
    }

    public VenusAction(String name)
    {
        super(name);
    }

    /**
     * From a menu or button performTask is called without parameters.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        performTask();
    }

    public abstract void performTask(Object... params);

    public String getName()
    {
        return (String) getValue(NAME);
    }
}
