/*
 * Gives the user the bundled invoice spreadsheet template. The worker step copies the template
 * resource once to FakturaMall.xlt in a folder under the user's home directory and marks that copy
 * read-only. updateGui then opens the copy with the desktop's associated program. If the copy is
 * missing, the desktop cannot open files, or opening throws, the user picks a location in a save
 * dialog instead, and a fresh copy of the resource is written there. write does the copying for
 * both destinations.
 */
package se.calrelix.venus.accounting.action;

import java.awt.Desktop;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;

import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class ExportExcelInvoiceAction extends VenusAction {

    /**
     * Per-user folder for the read-only copy that is opened directly; writeDefaultFileToDisk
     * creates it when absent.
     */
    private File defaultPath = new File(System.getProperty("user.home") + "/.blekonomi/");
    private File defaultFile = new File(defaultPath,"FakturaMall.xlt");

    public ExportExcelInvoiceAction() {
        super("Fakturamall");
        putValue(SMALL_ICON, new VenusIcon("table_go"));
    }
    
    @Override
    public void performTask(final Object... parameters) {
        new VenusWorker<Object> () {

            @Override
            protected Object executeWorker() {
                writeDefaultFileToDisk();
                return null;
            }

            @Override
            protected void updateGui() {
                // A copy that failed to be written is gone, so the template is saved by hand.
                if (!defaultFile.exists()) {
                    saveInvoiceTemplate();
                    return;
                }
                // Opening needs both desktop support and the OPEN action; each missing level falls
                // back to manualSave, which explains itself before the save dialog.
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    if (desktop.isSupported(Desktop.Action.OPEN)) {
                        try {
                            // Because the opened copy is read-only, the message asks the user to
                            // save it under a new name.
                            desktop.open(defaultFile);
                            VenusDialog.showMessageDialog(
                                    "<html>Fakturamallen har öppnats. Spara filen under önskat<br/>namn för att arbeta med din egen faktura.</html>");
                        } catch (IOException ex) {
                            manualSave();
                        }
                    } else {
                        manualSave();
                    }
                } else {
                    manualSave();
                }
            }
            
            // Returns a new stream on each call, because write closes the stream it is given.
            private InputStream createDefaultStream() {
                return new DocumentResourceStreamFactory().getStream("Faktura och kreditfaktura.xlt");
            }
            
            private void manualSave() throws HeadlessException {
                VenusDialog.showMessageDialog("Inget program som associerats till excel-filer hittades.");
                saveInvoiceTemplate();
            }
            
             // Runs only when the copy is absent, so an existing copy is reused as is. A failed
             // write deletes the partial file, which makes updateGui fall back to the save dialog.
             private void writeDefaultFileToDisk() {
                if (!defaultFile.exists()) {
                    defaultPath.mkdirs();
                    InputStream inStream = createDefaultStream();
                    write(defaultFile, inStream);
                    defaultFile.setWritable(false);
                }              
            }

            // Reached directly from updateGui and through manualSave.
            private void saveInvoiceTemplate() throws HeadlessException {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("Spara fakturamall");
                fileChooser.setSelectedFile(new File("FakturaMall.xlt"));
                // An existing file is replaced only after the user answers yes.
                if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow())) {
                    File file = fileChooser.getSelectedFile();
                    if ((file == null) || !file.exists()) {
                        write(file, createDefaultStream());
                    } else {
                        if (VenusDialog.showYesNoDialog("Filen existerar redan. Vill du skriva över filen?").equals(VenusDialog.Result.YES)) {
                            write(file, createDefaultStream());
                        }
                    }
                }
            }

            @Override
            protected String getProgressMessage() {
                return "Sparar dokument";
            }

            // Copies inStream to file in 1 KB chunks and closes both streams; if copying throws,
            // the partly written file is deleted so no truncated template remains. Errors go to a
            // dialog and are not thrown, so callers learn of a failure only from the file being
            // absent.
            private void write(File file, InputStream inStream) {
                try {
                    try {
                        OutputStream outStream = new FileOutputStream(file);
                        boolean written = false;
                        try {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = inStream.read(buf)) > 0){
                                outStream.write(buf, 0, len);
                            }
                            // Set only after the last chunk, so the finally block can tell a
                            // complete copy from an interrupted one.
                            written = true;
                        } finally {
                            outStream.close();
                            if (!written) {
                                file.delete();
                            }
                        }
                    } finally {
                        // The input stream is closed even when the output file cannot be opened.
                        inStream.close();
                    }
                } catch (IOException e) {
                    VenusDialog.showErrorDialog(e);
                }
            }
        }.execute();
    }
}
