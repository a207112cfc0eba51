/*
 * Renders the general notes text as a report. It takes the notes window's content, or an empty
 * string when that window cannot be found, and passes it as the notes parameter of the
 * notes.jasper template to a new document viewer.
 */
package se.calrelix.venus.base.action;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

import net.sf.jasperreports.engine.JREmptyDataSource;

import se.calrelix.venus.base.document.DocumentResourceStreamFactory;
import se.calrelix.venus.base.gui.GeneralNotesTopComponent;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusIcon;

public class ExportNotesAction extends VenusAction {

    public ExportNotesAction() {
        super("Anteckningar");
        putValue(Action.NAME, "Anteckningar");
        putValue(Action.SMALL_ICON, new VenusIcon("note"));
    }

    @Override
    public void performTask(Object... params) {
        String noteContent = GeneralNotesTopComponent.findInstance() != null ? GeneralNotesTopComponent.findInstance().getContent() : "";
        Map content = new HashMap<String, String>(Collections.singletonMap("notes", noteContent));
        try {
            DocumentViewerTopComponent viewer = new DocumentViewerTopComponent();
            // JREmptyDataSource supplies one empty record, so the report is filled from its
            // parameters only.
            viewer.setDocumentStream("Anteckningar", new DocumentResourceStreamFactory().getStream("notes.jasper"), content, new JREmptyDataSource());
        } catch (Exception ex) {
            // Any failure while loading or filling the report is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

}
