package se.calrelix.venus.support.gui;

import java.io.InputStream;

/**
 * Enum for handling icon libraries, and different sizes of those.
 * At least 3 sizes should be supported where possible.
 * 
 */
public enum IconType
{
    /**
     * FatCow icons, 16x16 pixels.
     */
    FatCow16 ("fatcow", 16),
    /**
     * FatCow icons, 24x24 pixels.
     */
    FatCow24 ("fatcow", 24),
    /**
     * FatCow icons, 32x32 pixels.
     */
    FatCow32 ("fatcow", 32),
    
    /** 16x16 pixels. */
    BL16 ("bl", 16, "_16"),

    /** 24x24 pixels. */
    BL24 ("bl", 24, "_24"),
    /**
     * Small system icons, 16x16 pixels.
     */
    System ("graphics", 0);

    /** Directory name of the current icon set. */
    private String dirName;
    /** Size of icons in this set. */
    private int size;
    /** Name postfix of the current icon set. */
    private String postfix;
    /** Base package of all icons. */
    private static String BASE_PATH = IconType.class.getPackage().getName().replace('.', '/') + "/";

    /**
     * Constructor for postfix-free icon set.
     * 
     * @param dirName the directory containing the icons.
     * @param size the size of the icons.
     */
    IconType(String dirName, int size)
    {
        // An empty postfix means icon names are used as given.
        this(dirName, size, "");
    }

    /**
     * Constructor for post-fix named icon set.
     * 
     * @param dirName the directory containing the icons.
     * @param size the size of the icons.
     * @param postfix a possible postfix to append to the icon.
     */    
    IconType(String dirName, int size, String postfix)
    {
        this.dirName = dirName;
        this.size = size;
        this.postfix = postfix;
    }

    /** 
     * Return a stream to a named icon, from it's set. 
     * 
     * @param name the name of the icon.
     * @return a stream of the icon.
     */
    public InputStream getStream(String name)
    {
        // FatCow24 with "disk" gives <package>/fatcow/24x24/disk.png. BL16 with "a" gives
        // <package>/bl/16x16/a_16.png. System has no size folder, so "a" gives
        // <package>/graphics/a.png.
        String path = BASE_PATH + dirName + "/" + 
                getSizeDirName() +
                name + getPostfix() + ".png";

        // Null when no resource exists at the path; VenusIcon substitutes an error icon then.
        return this.getClass().getClassLoader().getResourceAsStream(path);
    }

    /**
     * Get the size of the icons in this set.
     * @return the size of the icons in this set.
     */
    public int getSize()
    {
        // Size 0 marks the System set, which is reported as 16 pixels.
        return size == 0 ? 16 : size;
    }

    /**
     * Return the directory where the icons, of the current size are located.
     * @return the directory where the icons, of the current size are located.
     */
    private String getSizeDirName()
    {
        // 24 gives "24x24/"; 0 gives "", so System icons sit directly in their directory.
        return size == 0 ? "" : getSize() + "x" + getSize() + "/";
    }

    /**
     * Returns the post-fix of the current icon set.
     * @return the post-fix of the current icon set.
     */
    public String getPostfix()
    {
        return postfix;
    }
}
