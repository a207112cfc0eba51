package se.calrelix.venus.box.file;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file type the program can write or read. Implementations return the description of their
 * filter from toString, which is how the export action finds the type of the chosen filter.
 */
public interface FileExtension {

    /**
     * The suffix without a dot, e.g. "box".
     */
    String getSuffix();

    FileNameExtensionFilter getFileFilter();
}
