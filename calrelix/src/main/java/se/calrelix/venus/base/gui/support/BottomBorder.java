/*
 * Paints a solid strip of the given colour and thickness along a component's bottom edge and
 * reserves the same number of pixels as bottom inset.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border drawing a line of the given colour and thickness along the bottom edge only.
 */
public class BottomBorder extends AbstractBorder
{
    private final Color color;
    private final int thickness;

    public BottomBorder(Color color, int thickness)
    {
        this.color = color;
        this.thickness = thickness;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Color oldColor = g.getColor();
        g.setColor(color);
        // Example: with y 0, height 20 and thickness 2, the strip fills rows 18 and 19 across the
        // full width.
        g.fillRect(x, y + height - thickness, width, thickness);
        // The old colour is restored so that later painting with the same Graphics is not
        // affected.
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        // Only the bottom inset is reserved, so the component's content ends just above the line.
        return new Insets(0, 0, thickness, 0);
    }
}
