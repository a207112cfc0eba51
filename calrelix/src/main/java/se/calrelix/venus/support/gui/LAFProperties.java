package se.calrelix.venus.support.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * 
 * Klass som håller färger och bakgrundsbilder för valt utseende.
 */
public class LAFProperties
{      
    /**
     * These values are also indexes into every array below. Each array needs one entry per
     * constant, in this order.
     */
    public static final int NIMBUS_DEFAULT   = 0;
    public static final int VENUS_BLACK          = 1;
    public static final int AMBIENT_GREEN          = 2;
    
    private static final Color[] DEFAULT_LABEL = 
    {
        new Color(60, 59, 55), 
        new Color(255, 204, 102), 
        new Color(15, 20, 10)
    };
    
    private static final Color[] DARK_LABEL = 
    {
        new Color(202, 109, 6), 
        new Color(202, 109, 6), 
        new Color(150, 180, 40)
        
    };
    
    private static final Color[] LIGHT_LABEL = 
    {
        new Color(255, 204, 102), 
        new Color(255, 204, 102), 
        new Color(45, 50, 15)
    };

    private static final Color[] DEFAULT_GREY = 
    {
        new Color(236, 233, 216),
        new Color(70, 70, 70),
        new Color(80, 120, 20)
    };
       
    private static final Color[] NIMBUS_BASE = 
    {
        new Color(21,21,21),
        new Color(21,21,21),
        new Color(80, 120, 20)        
    };
        
        private static final Color[] NIMBUS_BLUE_GREY = 
    {
        new Color(44,44,44),
        new Color(44,44,44),
        new Color(80, 120, 20)        
    };
        
        private static final Color[] NIMBUS_CONTROL = 
    {
        new Color(40,40,40),
        new Color(40,40,40),
        new Color(150, 180, 80)        
    };
    
        private static final  Color[] NIMBUS_TEXT = 
    {
        Color.BLACK,
        Color.WHITE,
        Color.BLACK        
    };
    
    /**
     * Images load when the class initializes. A missing image becomes the error bullet image, not
     * null.
     */
    private static final Image[] BACKGROUND_IMAGE = 
    {
        VenusIcon.getImage("desktop1920x1200_nimbus"),
        VenusIcon.getImage("desktop1920x1200_light"),
        VenusIcon.getImage("desktop1920x1440_green_ambient")
    };
    
    private static final Color[] TABLE_ROW_ALTERNATING = 
    {
        new Color(250,240,220),
        new Color(250,240,220),
        new Color(220, 240, 170)        
    };
    
    /**
     * Index 0, so every getter reads the first entry until another LAF is set.
     */
    private int selectedLaf = NIMBUS_DEFAULT;
    
    private static LAFProperties instance = new LAFProperties();
    
    private LAFProperties()
    {
    }
    
    /**
     * Find the singleton instance of LAF properties.
     * @return the singleton instance of LAF properties.
     */
    public static LAFProperties getInstance()
    {
        return instance;
    }
        
    public boolean isNimbusDefault()
    {
        return getSelectedLaf() == NIMBUS_DEFAULT;
    }

    /**
     * Set the selected LAF.
     * @param aLaf the LAF to set.
     */
    public void setSelectedLaf(int aLaf)
    {
        // There is no range check. A value other than 0, 1 or 2 makes the next color or image
        // getter throw ArrayIndexOutOfBoundsException.
        selectedLaf = aLaf;
    }
    
    /**
     * Get the current selected LAF.
     * @return the current selected LAF.
     */
    public int getSelectedLaf()
    {
        return selectedLaf;
    }

    public Color getTitledBarTitleColor()
    {
        return getLabelColor();
    }

    public Color getLabelColor()
    {
        return DEFAULT_LABEL[getSelectedLaf()];
    }

    public Color getDarkLabelColor()
    {
        return DARK_LABEL[getSelectedLaf()];
    }

    public Color getLightLabelColor()
    {
        return LIGHT_LABEL[getSelectedLaf()];
    }

    /**
     * Return the color for panel backgrounds.
     * @return the color for panel backgrounds
     */
    public Color getPanelBackgroundColor()
    {
        return DEFAULT_GREY[getSelectedLaf()];
    }

    /**
     * Returns the background image for mainframes etc.
     * @return  the background image for mainframes etc.
     */
    public Image getBackgroundImage()
    {
        return BACKGROUND_IMAGE[getSelectedLaf()];
    }
    
        public Color getNimbusBase()
        {
            return NIMBUS_BASE[getSelectedLaf()];
        }

            public Color getNimbusBlueGrey()
        {
            return NIMBUS_BLUE_GREY[getSelectedLaf()];
        }

                public Color getNimbusControl()
        {
            return NIMBUS_CONTROL[getSelectedLaf()];
        }

                    public Color getNimbusText()
        {
            return NIMBUS_TEXT[getSelectedLaf()];
        }

    /**
     * Hämtar färg för alternerande tabellrader.
     * @return Färg för alternerande tabellrader.
     */
    public Color getAlternatingRowColor()
    {
        return TABLE_ROW_ALTERNATING[getSelectedLaf()];
    }
    
    /**
     * Setup color renderering for a combobox depending on the LAF.
     * 
     * @param aComboBox the combo box to configure.
     */
    public void setupComboBoxColors(final JComboBox aComboBox)
    {
        // Both must be replaced: the renderer colors the drop-down list, and the editor colors the
        // text field of an editable box.
        aComboBox.setRenderer(new CellColorRenderer());
        aComboBox.setEditor(new ComboBoxEditor());
    }
    
    /**
     * A combo box editor that show proper background colors for selected text fields.
     *
     */
    private class ComboBoxEditor extends BasicComboBoxEditor
    {
        @Override
        public Component getEditorComponent()
        {
            // Set the background color.
            Component component = super.getEditorComponent();
            // The color is read on each call, so a later LAF change takes effect without
            // installing a new editor.
            component.setBackground(LIGHT_LABEL[getSelectedLaf()]);
            component.setForeground(Color.BLACK);
            return component;
        }
    }
    
    /**
     * A cell renderer that show proper background colors for selected text fields.
     */
    private class CellColorRenderer extends DefaultListCellRenderer 
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            if(isSelected)
            {
                // Colors are read at every render, so they follow the LAF currently selected.
                ret.setBackground(LIGHT_LABEL[getSelectedLaf()]);
            }
            else
            {
                ret.setBackground(Color.WHITE);
            }
            // A near-black foreground keeps text readable on both the white and the light-label
            // backgrounds.
            ret.setForeground(new Color(1, 1, 1));
            return ret;
        }
    }

    /**
     * Update the forground color of the container and all it's children to
     * the forground color used by the selected look and feel.
     * @param aContainer the container to update.
     */
    public void setForegroundColor(Container aContainer)
    {
        // Recursion goes through all descendants. A component with no children returns an empty
        // array, which ends the descent.
        for (Component c : aContainer.getComponents())
        {
            // Set the forground color to the require color.
            c.setForeground(getLabelColor());
            
            // Recursively process any child.
            if (c instanceof Container)
                setForegroundColor((Container) c);
        }
    }
}
