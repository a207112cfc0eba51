package se.calrelix.venus.support.gui;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXPanel;

import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Holds small info icons for status bar.
 */
public enum StatusIconGroup
{
    /**
     * Each pair maps a state key to an icon name. setIcon looks up icons by these keys.
     */
    USER(new String[][] { {"user", "user"}, {"no_user", "user_delete"} }),
    DATA_SOURCE(new String[][] { {"local", "computer"}, {"license", "computer_key"}, {"error", "computer_error"} });

    private final Map<String, String> iconMap = new HashMap<String, String>();
    /**
     * One panel per constant, created with the enum, so each group has exactly one status bar slot
     * shared by every caller.
     */
    final IconGroupPanel panel = new IconGroupPanel();

    StatusIconGroup(String[][] icons)
    {
        for (String[] icon : icons)
        {
            iconMap.put(icon[0], icon[1]);
        }
    }

    /**
     * Get a map of status -> icon belonging to this group.
     * @return a map of status -> icon belonging to this group.
     */
    public Map<String, String> getIconMap()
    {
        return iconMap;
    }

    /**
     * Set the icon identified by status for this group.
     */
    public void setIcon(String state, String message)
    {
        // An unknown state gives a null name, which becomes "null" in the resource path. No such
        // file exists, so the error icon is shown.
        VenusIcon icon = new VenusIcon(iconMap.get(state), message, IconType.FatCow24);
        panel.setIcon(icon);
    }

    /**
     * @return panel for usage in the status bar.
     */
    public JPanel getPanel()
    {
        return panel;
    }

    /**
     * Internal class for a panel holding a status icon.
     */
    private class IconGroupPanel extends JXPanel
    {
        private VenusIcon icon = null;
        private boolean clickListenerAdded = false;

        public IconGroupPanel()
        {
            setOpaque(false);
        }

        public void setIcon(VenusIcon icon)
        {
            this.icon = icon;
            // The message becomes both the tooltip and the text shown on click.
            setToolTipText(icon.getDescription());
            repaint();
        }

        @Override
        public void paint(Graphics graphics)
        {
            super.paint(graphics);

            // The icon is drawn at 0,0 over the transparent panel, after the normal painting.
            if (isVisible() && icon != null)
            {
                icon.paintIcon(this, graphics, 0, 0);
            }
        }

        @Override
        public void addNotify()
        {
            super.addNotify();

            if (clickListenerAdded)
            {
                return;
            }
            clickListenerAdded = true;
            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Clicking shows the current message in a dialog; with no message nothing
                    // happens.
                    if (isVisible() && icon != null && icon.getDescription() != null)
                    {
                        VenusDialog.showMessageDialog(icon.getDescription());
                    }
                }
            });
        }
    }
}
