/*
 * Picture shape that keeps a loaded image together with a file name, which toString returns so the
 * shape reports that name as its text.
 */
package se.calrelix.venus.base.gui.panel;

import be.pwnt.jflow.shape.Picture;

import java.awt.image.BufferedImage;

public class PdfPicture extends Picture {

    private String fileName;


    public PdfPicture(BufferedImage image, String fileName) {
        super(image);
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return fileName;
    }
}
