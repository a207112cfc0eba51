/*
 * Loads a BOX file on the calling thread and tags the document root with the file's absolute path.
 * It then publishes the root to the box preview window, showing a progress indicator while this
 * runs.
 */
package se.calrelix.venus.box.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.box.lookup.BoxViewContext;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlDocument;

/**
 * Class that triggers a preview window for BOX data.
 */
public class UnthreadedPreviewBoxFileAction implements ActionListener {

    private final File file;
    private XmlDocument boxDoc;

    public UnthreadedPreviewBoxFileAction(File file) {
        this.file = file;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        final ProgressViewer progressViewer = new SimpleProgressViewer("Öppnar förhandsgranskning av BOX-fil");
        progressViewer.start();
        try {
            // ShowSourceFileAction later reads the source-file attribute added next to reopen this
            // file. Any exception from loading or tagging lands in the catch below.
            boxDoc = new PreviewOrganisationAction().fileToXmlDocument(file);
            // Add meta-attribute to tell which originating file the data in the node originated from
            boxDoc.getRoot().addAttribute("source-file", file.getAbsolutePath());
        } catch (Exception ex) {
            VenusDialog.showErrorDialog(ex);
            // The indicator is stopped here as well, because the early return skips the stop call
            // after the try block.
            progressViewer.stop();
            return;
        }
        progressViewer.stop();
        TopComponent boxPreview = WindowManager.getDefault().findTopComponent("BoxPreviewTopComponent");
        if (boxPreview != null) {
            boxPreview.open();
            boxPreview.requestActive();
        }
        // The root is published even when the preview window is not found.
        BoxViewContext.publishBoxNode(boxDoc.getRoot());
    }
}
