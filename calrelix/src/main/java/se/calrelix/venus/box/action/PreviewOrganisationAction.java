/*
 * Lets the user pick a SIE or box file, reads it into a box XML document on a SwingWorker and
 * shows it in the preview window. The chosen file and the resulting document are kept in fields
 * that doInBackground writes and done reads. done opens the window found by its id and publishes
 * the document root through BoxViewContext only when reading succeeded. Box files are told apart
 * by their content: plain XML or a zip archive.
 */
package se.calrelix.venus.box.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.siexml.SieToBoxConverter;
import se.calrelix.venus.box.BoxException;
import se.calrelix.venus.box.file.BoxFileExtension;
import se.calrelix.venus.box.file.SieFileExtension;
import se.calrelix.venus.box.lookup.BoxViewContext;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlDocument;

public final class PreviewOrganisationAction implements ActionListener {

    private File file;
    private XmlDocument boxDoc;

    @Override
    public void actionPerformed(ActionEvent e) {

        JFileChooser fileChooser = new JFileChooser();

        // A single filter covers all four accepted suffixes, and with the accept-all filter off it
        // is the only one offered.
        FileFilter fileFilter = new FileNameExtensionFilter("Importfiler - SIE och BOX", BoxFileExtension.BOX.getSuffix(), BoxFileExtension.BOXF.getSuffix(), SieFileExtension.SIE4E.getSuffix(), SieFileExtension.SIE4I.getSuffix());

        fileChooser.setFileFilter(fileFilter);

        fileChooser.setAcceptAllFileFilterUsed(false);

        fileChooser.setDialogTitle("Välj fil att importera");

        fileChooser.setApproveButtonText("Välj");

        // Open chooser
        int returnValue = fileChooser.showOpenDialog(WindowManager.getDefault().getMainWindow());

        if (returnValue == JFileChooser.APPROVE_OPTION) {

            file = fileChooser.getSelectedFile();

            final ProgressViewer progressViewer = new SimpleProgressViewer("Öppnar förhandsgranskning av importerad fil");

            if (file != null) {

                progressViewer.start();

                new SwingWorker<Void, Void>() {

                    @Override
                    protected Void doInBackground() throws Exception {

                        try {

                            // The text after the last dot of the absolute path decides which
                            // reader is used, compared case-insensitively.
                            String extension = file.getAbsoluteFile().toString().substring(file.getAbsoluteFile().toString().lastIndexOf(".") + 1);

                            // The suffixes "se" and "si" go to the SIE converter; any other suffix
                            // is read as a box file.
                            if (extension.equalsIgnoreCase("se") || extension.equalsIgnoreCase("si")) {
                                boxDoc = new SieToBoxConverter(file).parse();

                            } else {

                                boxDoc = fileToXmlDocument(file);

                            }

                            // Records on the root node the path of the file that was read.
                            boxDoc.getRoot().addAttribute("source-file", file.getAbsolutePath());

                        } catch (Exception ex) {

                            // A failure of either reader, SIE errors included, is shown as an error dialog.
                            boxDoc = null;
                            VenusDialog.showErrorDialog(ex);
                        }


                        return null;
                    }

                    @Override
                    protected void done() {

                        progressViewer.stop();

                        // If no window has this id, the document is still published but nothing is
                        // opened.
                        TopComponent boxPreview = WindowManager.getDefault().findTopComponent("BoxPreviewTopComponent");

                        if (boxPreview != null) {

                            boxPreview.open();
                            boxPreview.requestActive();

                        }

                        // Published after the window is opened, and only when a document was read.
                        if (boxDoc != null) {
                            BoxViewContext.publishBoxNode(boxDoc.getRoot());
                        }

                    }
                }.execute();

            }
        }
    }

    XmlDocument fileToXmlDocument(File file) throws FileNotFoundException, IOException {

        // Plain XML is parsed directly as UTF-8; from a zip archive only the first entry is
        // parsed.
        BoxFileExtension type = getFileType(file);

        if (type.equals(BoxFileExtension.BOXF)) {

            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                return new XmlDocument(new DocumentToXmlNodeParser(reader).parse());
            }

        } else if (type.equals(BoxFileExtension.BOX)) {

            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {

                // Positions the stream at the first entry, so the reader sees only that entry's
                // bytes.
                zipInputStream.getNextEntry();

                return new XmlDocument(new DocumentToXmlNodeParser(new InputStreamReader(zipInputStream, "UTF-8")).parse());
            }
        }

        throw new BoxException("Filformatet stöds inte (ännu)", null);
    }

    // Okomprimerad XML börjar med '<' efter ev. blanktecken, annars antas zip-arkiv
    private BoxFileExtension getFileType(File file) throws FileNotFoundException, IOException {

        // Reads one byte at a time, skipping whitespace, and closes the stream in the finally
        // block.
        InputStream stream = new FileInputStream(file);

        char test;

        try {
            while (Character.isWhitespace(test = ((char) stream.read())));
        } finally {
            stream.close();
        }

        // At end of file, read returns -1, which cast to char is neither whitespace nor '<', so an
        // empty or all-whitespace file is reported as BOX. Input such as "  <box>" gives BOXF.
        if (test == '<') {
            return BoxFileExtension.BOXF;
        }

        return BoxFileExtension.BOX;
    }

}
