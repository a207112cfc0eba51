package se.calrelix.venus.support.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import org.jdesktop.swingx.JXPanel;
import org.openide.awt.StatusLineElementProvider;

/**
 * Panel for showing the StatusIconGroup information.
 * 
 */
public class StatusIconPanel extends JXPanel implements StatusLineElementProvider
{
    public StatusIconPanel()
    {
        setOpaque(false);
        // 28 = 24 (icon) + 2 x 2 (margin between icons)
        setPreferredSize(new Dimension(28 * StatusIconGroup.values().length, 24));
        // One column per group, in enum order. A new constant automatically gets its own slot and
        // width.
        setLayout(new GridLayout(1, StatusIconGroup.values().length));
        for (StatusIconGroup group : StatusIconGroup.values())
        {
            add(group.getPanel());
        }
    }

    @Override
    public Component getStatusLineElement()
    {
        return this;
    }

    /**
     * Set the icon identified by status for the indicated group.
     */
    public static void setIcon(StatusIconGroup group, String state, String message)
    {
        // The group owns its panel, so this works whether or not a StatusIconPanel has been built
        // yet.
        group.setIcon(state, message);
    }
}
