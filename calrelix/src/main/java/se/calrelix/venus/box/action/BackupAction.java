/*
 * Writes a backup of an organisation to a numbered file in the backup directory stored in module
 * preferences, and asks for that directory on first use. The organisation comes from the
 * constructor or, failing that, from the active session. The box document is built and written on
 * a SwingWorker thread while a progress viewer runs, and done() reports the outcome and clears the
 * organisation field.
 */
package se.calrelix.venus.box.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.SwingWorker;

import org.openide.awt.StatusDisplayer;
import org.openide.util.NbPreferences;

import se.calrelix.siexml.io.XmlFileWriter;
import se.calrelix.venus.base.options.BackupDirectoryChooser;
import se.calrelix.venus.base.options.WorkflowPanel;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.box.exporting.OrganisationToBoxDocumentParser;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlDocument;
import se.digitman.util.DateUtilities;

public final class BackupAction implements ActionListener {

    /**
     * Package-visible and mutable; it is reset to null after each backup finishes.
     */
    Organisation organisation = null;

    public BackupAction() {
    }

    public BackupAction(Organisation organisation) {
        this.organisation = organisation;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // With neither an active session nor a given organisation there is nothing to back up.
        if (HandlerFactory.getSessionHandler().getActiveSession() == null && organisation == null) {

            VenusDialog.showMessageDialog("Ingen organisation är vald.");

            return;
        }

        if (organisation == null) {
            organisation = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation();
        }

        final ProgressViewer progressViewer = new SimpleProgressViewer("Säkerhetskopierar " + organisation.getName() + ".");

        // Välj mapp för lokal säkerhetskopia
        if (NbPreferences.forModule(WorkflowPanel.class).get("BACKUP_DIRECTORY", "").equals("")) {

            // The chooser may return null when cancelled, which leaves the preference empty; the
            // check further down then stops the backup.
            File file = new BackupDirectoryChooser().select();

            if (file != null) {

                NbPreferences.forModule(WorkflowPanel.class).put("BACKUP_DIRECTORY", file.getPath());

            }
        }

        String pathName = NbPreferences.forModule(WorkflowPanel.class).get("BACKUP_DIRECTORY", "");

        // Ensures a separator between the directory and the file name.
        if (!pathName.endsWith("/")) {
            pathName += "/";
        }

        int i = 1;

        final File backupFile;

        File file;

        // Tries suffix 1, 2, ... until no file of that name exists. For example, organisation
        // "A/B" backed up twice on the same day gives "A_B - <digits>-1.box" and then "...-2.box".
        // Characters other than word characters, whitespace, dot, comma, hyphen and the listed
        // accented letters become underscores.
        do {
            // Filnamn: organisationsnamn - datum (endast siffror) - löpnummer [1-...].box
            String fileName = organisation.getName().replaceAll("[^\\w\\s\\.,\\-åäöèéüÅÄÖÈÉÜ]", "_") + " - " + new DateUtilities(new Date()).toString().replaceAll("\\D", "") + "-" + i + ".box";

            i++;

            file = new File(pathName + fileName);

        } while (file.exists());

        backupFile = file;

        // Read again because the chooser above may have been cancelled.
        if (NbPreferences.forModule(WorkflowPanel.class).get("BACKUP_DIRECTORY", "").equals("")) {
            VenusDialog.showMessageDialog("Du behöver ange en mapp för dina lokal säkerhetskopior");
        } else {

            progressViewer.start();

            new SwingWorker<Void, Void>() {

                @Override
                protected Void doInBackground() throws Exception {

                    XmlDocument boxDoc = new OrganisationToBoxDocumentParser(organisation).process();

                    new XmlFileWriter(boxDoc, backupFile).write();

                    return null;
                }

                @Override
                protected void done() {

                    progressViewer.stop();

                    // get() rethrows any exception from doInBackground, so a failed build or write
                    // shows the failure dialog instead of the status text.
                    try {
                        get();
                        StatusDisplayer.getDefault().setStatusText("Säkerhetskopiering av " + organisation.getName() + " avslutad.");
                    } catch (Exception ex) {
                        VenusDialog.showMessageDialog("Säkerhetskopiering av " + organisation.getName() + " misslyckades.");
                    }

                    // The next run then resolves the organisation from the active session again.
                    organisation = null;
                }
            }.execute();
        }
    }

}
