/*
 * Parses a SIE file into BOX XML on the calling thread and publishes the root to the box preview
 * window.
 */
package se.calrelix.venus.box.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.siexml.SieToBoxConverter;
import se.calrelix.siexml.SieXmlException;
import se.calrelix.venus.box.lookup.BoxViewContext;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlDocument;

/**
 * Class that brings up a preview dialog for data from a SIE-file.
 */
public class UnthreadedViewImportDialogAction implements ActionListener {

    private final File file;

    public UnthreadedViewImportDialogAction(File file) {
        this.file = file;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            XmlDocument boxDoc = new SieToBoxConverter(file).parse();
            TopComponent boxPreview = WindowManager.getDefault().findTopComponent("BoxPreviewTopComponent");
            if (boxPreview != null) {
                boxPreview.open();
                boxPreview.requestActive();
                // Publishing sits inside the window check, so nothing is published when the
                // preview window is not found. No source-file attribute is added to this root.
                BoxViewContext.publishBoxNode(boxDoc.getRoot());
            }
        } catch (SieXmlException ex) {
            // Only a SieXmlException is shown to the user; other exceptions from parsing propagate
            // to the caller.
            VenusDialog.showErrorDialog(ex);
        }
    }
}
