package se.calrelix.venus.box.action;

import java.io.File;

import javax.swing.SwingWorker;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.siexml.SieToBoxConverter;
import se.calrelix.siexml.SieXmlException;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.box.lookup.BoxViewContext;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlDocument;

/**
 * Class that triggers a refresh of SIE data in VenusBox preview window.
 */
public class ReloadPreviewAction extends VenusAction {

    private File file;
    private XmlDocument boxDoc;

    public ReloadPreviewAction(File file) {
        this.file = file;
    }

    /**
     * Performs the actual importing of a SIE-file in the background.
     * A SieXmlException during parsing is caught and shown in an error dialog.
     */
    @Override
    public void performTask(Object...params) {
        if (file != null) {
            final ProgressViewer progressViewer = new SimpleProgressViewer("Läser om SIE-fil");
            if (file != null) {
                progressViewer.start();
                new SwingWorker<Void, Void>() {
                    // Create box data in the background
                    @Override
                    protected Void doInBackground() throws Exception {
                        try {
                            // boxDoc is written on the worker thread and read in done(), which
                            // SwingWorker runs on the event thread only after this method has
                            // returned.
                            boxDoc = new SieToBoxConverter(file).parse();
                        } catch (SieXmlException ex) {
                            // The worker still returns normally after the dialog, so done() runs
                            // and stops the progress viewer.
                            VenusDialog.showErrorDialog(ex);
                        }
                        return null;
                    }
                    
                    // Publish data and stop progress viewer
                    @Override
                    protected void done() {
                        progressViewer.stop();
                        // The preview window is opened and activated even when parsing failed.
                        TopComponent boxPreview = WindowManager.getDefault().findTopComponent("BoxPreviewTopComponent");
                        if (boxPreview != null) {
                            boxPreview.open();
                            boxPreview.requestActive();
                        }
                        // Publish only when a document exists, so a null root never reaches the
                        // context.
                        if (boxDoc != null) {
                            BoxViewContext.publishBoxNode(boxDoc.getRoot());
                        }
                    }
                }.execute();
            }
        }
    }
}
