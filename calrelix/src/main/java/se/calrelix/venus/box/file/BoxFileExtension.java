package se.calrelix.venus.box.file;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's own file types: BOX is a zip archive holding content.xml and its HTML view, BOXF
 * is the plain XML.
 */
public enum BoxFileExtension implements FileExtension {

    BOX("box", "BOX-fil, komprimerad (*.box)"),
    BOXF("boxf", "BOX-fil, okomprimerad XML (*.boxf)");

    private final String suffix;
    private final String description;

    private BoxFileExtension(String suffix, String description) {
        this.suffix = suffix;
        this.description = description;
    }

    @Override
    public String getSuffix() {
        return suffix;
    }

    @Override
    public FileNameExtensionFilter getFileFilter() {
        return new FileNameExtensionFilter(description, suffix);
    }

    @Override
    public String toString() {
        return description;
    }
}
