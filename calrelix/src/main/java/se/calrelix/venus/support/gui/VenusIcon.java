package se.calrelix.venus.support.gui;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Encapsulates various 'open source' icons, that will be possible to use in
 * various themes and sizes.
 */
public class VenusIcon extends ImageIcon
{
    private static final IconType DEFAULT_ICON_TYPE = IconType.FatCow16;

    /**
     * Creates an icon of the predefined standard size,
     * e.g. 16x16 pixels.
     * 
     * @param name the name of the icon, including any postfix if necessary.
     */
    public VenusIcon(String name)
    {
        // Uses FatCow16 icons.
        this(name, DEFAULT_ICON_TYPE);
    }

    public VenusIcon(String name, String comment)
    {
        this(name, comment, DEFAULT_ICON_TYPE);
    }

    /**
     * Creates theme specific icons. Theme types are
     * defined in the enum IconType.
     * 
     * @param name name of the icon. E.g. 'accept'
     * @param type a specific icon set.
     */
    public VenusIcon(String name, IconType type)
    {
        this(name, null, type);
    }

    /**
     * Creates theme specific icons. Theme types are
     * defined in the enum IconType
     * 
     * @param name name of the icon. E.g. 'accept'
     * @param comment the description of the icon.
     * @param type a specific icon set.
     */
    public VenusIcon(String name, String comment, IconType type)
    {
        // When the icon is missing, getStream returns null and toByteArray substitutes the error
        // icon.
        super(toByteArray(type.getStream(name)), comment);
    }

    /**
     * Read all bytes from an input stream, and return as a byte array.
     * @param in the stream to read.
     * @return the stream bytes as a byte array.
     */
    private static byte[] toByteArray(InputStream in)
    {
        // This fallback always comes from FatCow16, whatever set was asked for.
        if (in == null)
        {
            // Use 'error' icon instead for missing icons.
            in = DEFAULT_ICON_TYPE.getStream("bullet_error");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int BUF_SIZE = 256;
        byte[] buffer = new byte[BUF_SIZE];
        int bytesRead = -1;
        try
        {
            // read returns -1 at end of stream. In 256-byte chunks, a 1000-byte file takes four
            // reads with data.
            while ((bytesRead = in.read(buffer)) > -1)
            {
                out.write(buffer, 0, bytesRead);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception ex)
        {
            // Any read error yields null rather than an exception.
            System.out.println(ex.getMessage());
            return null;
        }
    }

    /**
     * Get an icon as an image, given it's name and the default type.
     * 
     * @param iconName the name of the icon.
     * @return an image based on the icon.
     */
    public static Image getImage(String iconName)
    {
        return getImage(iconName, DEFAULT_ICON_TYPE);
    }

    /**
     * Get an icon as an image, given it's name and an existing applied type.
     * 
     * @param iconName the name of the icon.
     * @param type an exisiting icon type.
     * @return an image based on the icon.
     */
    public static Image getImage(String iconName, IconType type)
    {
        // Unlike the constructor, this fallback error icon comes from the requested set.
        // toByteArray still falls back to FatCow16 if that icon is missing too.
        InputStream imageStream = type.getStream(iconName);
        if (imageStream != null)
        {
            return Toolkit.getDefaultToolkit().createImage(toByteArray(imageStream));
        }
        else
        {
            return Toolkit.getDefaultToolkit().createImage(toByteArray(type.getStream("bullet_error")));
        }
    }

    /**
     * Get the application image.
     * 
     * @return the application image.
     */
    public static Image getApplicationImage()
    {
        return getImageByClasspath("/se/calrelix/venus/support/gui/graphics/venus.png");
    }

    /**
     * Get an image from the classpath path. 
     * 
     * @param iconPath special image path, e.g. for application icon.
     * @return an image based on the icon.
     */
    public static Image getImageByClasspath(String iconPath)
    {
        // Class.getResourceAsStream resolves a leading slash from the classpath root; other paths
        // are relative to this class's package.
        return Toolkit.getDefaultToolkit().createImage(toByteArray(VenusIcon.class.getResourceAsStream(iconPath)));
    }
}
