/*
 * Builds the JFlow configuration for the PDF panel. It picks colours from the look-and-feel
 * settings and fills a six-slot shape array with pictures that alternate between two bundled
 * images, each tagged with its PDF file name.
 */
package se.calrelix.venus.base.gui.support;

import be.pwnt.jflow.Configuration;
import be.pwnt.jflow.Shape;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.UIManager;

import org.jdesktop.swingx.graphics.GraphicsUtilities;

import se.calrelix.venus.base.gui.panel.PdfPicture;
import se.calrelix.venus.base.library.DocumentResourceStreamFactory;
import se.calrelix.venus.support.gui.LAFProperties;

public class PdfConfiguration extends Configuration {

 public PdfConfiguration() {

        // White is chosen when the Nimbus default flag is set; otherwise the Nimbus base colour is
        // read from UIManager.
        if(LAFProperties.getInstance().isNimbusDefault()) {
                backgroundColor = Color.WHITE;
        }
        else {
            backgroundColor = UIManager.getColor("nimbusBase");
        }

        activeShapeBorderColor = LAFProperties.getInstance().getLabelColor();



        shapes = new Shape[6];

        BufferedImage image = null;
        // Missing images leave the remaining shapes unset
        try {
        image = loadImage("Ned.jpg");
        shapes[0] = new PdfPicture(image,"Ned.pdf");

        image = loadImage("Bokfor.jpg");
        shapes[1] = new PdfPicture(image,"Bokfor.pdf");

        image = loadImage("Ned.jpg");
        shapes[2] = new PdfPicture(image,"Ned.pdf");

        image = loadImage("Bokfor.jpg");
        shapes[3] = new PdfPicture(image,"Bokfor.pdf");

        image = loadImage("Ned.jpg");
        shapes[4] = new PdfPicture(image,"Ned.pdf");

        image = loadImage("Bokfor.jpg");
        shapes[5] = new PdfPicture(image,"Bokfor.pdf");
        } catch(IOException ex) {
        }

    }

    /**
     * Reads a named resource through the document stream factory and closes the stream in finally,
     * even when decoding throws; a null stream is not closed.
     */
    private static BufferedImage loadImage(String name) throws IOException {
        InputStream in = new DocumentResourceStreamFactory().getStream(name);
        try {
            return GraphicsUtilities.loadCompatibleImage(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

}
