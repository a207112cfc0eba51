/*
 * Exports an organisation either as a box XML document or, for SIE extensions, as a SIE file for
 * one chosen financial year. performTask resolves the organisation and offers a file chooser whose
 * filters come from both extension enums. It sets the file suffix from the chosen filter, asks
 * before overwriting, then builds and writes the document on a SwingWorker, and reportExport shows
 * the result. The organisation field is shared state read by getFileChooser, selectFinancialYear
 * and reportExport, so it must be set before they run.
 */
package se.calrelix.venus.box.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.awt.StatusDisplayer;
import org.openide.windows.WindowManager;

import se.calrelix.siexml.BoxToSieConverter;
import se.calrelix.siexml.SieType;
import se.calrelix.siexml.io.SieFileWriter;
import se.calrelix.siexml.io.XmlFileWriter;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.gui.dialog.SelectOrganisationDialog;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.box.exporting.OrganisationToBoxDocumentParser;
import se.calrelix.venus.box.file.BoxFileExtension;
import se.calrelix.venus.box.file.FileExtension;
import se.calrelix.venus.box.file.SieFileExtension;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationType;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.SelectDialog;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class ExportOrganisationAction extends VenusAction {

    /**
     * Fixed at construction and may be null; it is copied into organisation on each run, so a run
     * never replaces it.
     */
    private final Organisation givenOrganisation;
    private Organisation organisation;
    /**
     * SIE extensions are added before box ones, so their filters are listed first and are checked
     * first by the suffix and description lookups.
     */
    private static final List<FileExtension> availableFileExtensions = new ArrayList<FileExtension>();

    static {
        availableFileExtensions.addAll(Arrays.asList(SieFileExtension.values()));
        availableFileExtensions.addAll(Arrays.asList(BoxFileExtension.values()));
    }

    public ExportOrganisationAction() {
        this(null);
    }

    public ExportOrganisationAction(Organisation organisation) {
        super("Exportera...");
        this.givenOrganisation = organisation;
    }

    @Override
    public void performTask(Object... params) {

        // The organisation is resolved on each call in this order: constructor argument, then
        // active session, then a selection dialog.
        organisation = givenOrganisation;
        if (organisation == null) {

            if (HandlerFactory.getSessionHandler().getActiveSession() != null) {
                organisation = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation();
            } else {

                SelectOrganisationDialog dialog = SelectOrganisationDialog.getInstance();

                dialog.setMessage("Välj organisation/företag för export:");

                dialog.setVisible(true);

                if (!dialog.getResult().equals(VenusDialog.Result.OK) || dialog.getSelectedOrganisation() == null) {

                    StatusDisplayer.getDefault().setStatusText("Exporten avbryts");

                    return;

                }

                organisation = dialog.getSelectedOrganisation();

            }
        }

        final JFileChooser fileChooser = getFileChooser();

        // Cancelling the chooser ends the task with nothing written.
        if (fileChooser.showDialog(WindowManager.getDefault().getMainWindow(), "Ok") == JFileChooser.APPROVE_OPTION) {

            final File file = getFile(fileChooser);

            // An existing file is replaced only after a Yes answer.
            if (!file.exists() || VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("Filen finns redan. Vill du ersätta den?"))) {

                final ProgressViewer progressViewer = new SimpleProgressViewer("Exporterar " + organisation.getName());

                FileExtension extension = getFileExtension(fileChooser);

                // A null extension, returned when no description matches, is not a
                // SieFileExtension and so takes the box branch.
                if (isSieType(extension)) {

                    final SieType sieType = ((SieFileExtension) extension).getSieType();

                    // A null year, from a cancelled selection, skips the export without starting
                    // the progress viewer.
                    final FinancialYear financialYear = selectFinancialYear();

                    if (financialYear != null) {

                        progressViewer.start();

                        new SwingWorker<Void, Void>() {

                            @Override
                            protected Void doInBackground() throws Exception {

                                // The parser gets a new FinancialYear holding only the chosen
                                // start and stop dates, which limits the document to that year.
                                XmlDocument boxDoc = new OrganisationToBoxDocumentParser(organisation, new FinancialYear(financialYear.getStartDate(), financialYear.getStopDate())).process();

                                XmlNode organisationNode = boxDoc.getRoot().getChild(BoxDocumentNode.ORGANISATION.getNodeName());

                                // Sets the organisation-type attribute to the code of the type
                                // looked up from its current text, before the document is
                                // converted to SIE.
                                organisationNode.addAttribute(BoxDocumentNode.ORGANISATION_TYPE.getNodeName(), OrganisationType.getByString(organisationNode.getAttribute(BoxDocumentNode.ORGANISATION_TYPE.getNodeName())).getCode());

                                new SieFileWriter(new BoxToSieConverter(boxDoc, sieType).parse(), file.toString()).write();

                                return null;
                            }

                            @Override
                            protected void done() {

                                progressViewer.stop();

                                reportExport(this);

                            }
                        }.execute();
                    }
                } else {

                    progressViewer.start();

                    new SwingWorker<Void, Void>() {

                        @Override
                        protected Void doInBackground() throws Exception {

                            // The box branch calls the parser without a year argument.
                            XmlDocument boxDoc = new OrganisationToBoxDocumentParser(organisation).process();

                            new XmlFileWriter(boxDoc, file).write();

                            return null;
                        }

                        @Override
                        protected void done() {

                            progressViewer.stop();

                            reportExport(this);
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Shows the finished export in the status line, or a message when the worker failed.
     */
    private void reportExport(SwingWorker<Void, Void> worker) {
        try {
            // done runs after the worker has finished, so get returns at once; an exception from
            // doInBackground comes back wrapped and lands in the catch.
            worker.get();
            StatusDisplayer.getDefault().setStatusText("Exporten av " + organisation.getName() + " avslutad.");
        } catch (Exception ex) {
            VenusDialog.showMessageDialog("Exporten av " + organisation.getName() + " misslyckades.");
        }
    }

    private JFileChooser getFileChooser() {

        final JFileChooser fileChooser = new JFileChooser();

        for (FileExtension extension : availableFileExtensions) {

            fileChooser.addChoosableFileFilter(extension.getFileFilter());

        }

        // With the accept-all filter off, every selectable filter is a FileNameExtensionFilter,
        // which the casts in getFile and getFileExtension rely on.
        fileChooser.setAcceptAllFileFilterUsed(false);

        fileChooser.setDialogTitle("Exportera organisation");

        // Filnamn: organisationsnamn - dagens datum
        fileChooser.setSelectedFile(new File(organisation.getName() + " - " + new DateUtilities(new Date()).toString()));

        return fileChooser;
    }

    private File getFile(JFileChooser fileChooser) {

        String fileString = fileChooser.getSelectedFile().toString();

        // Only a suffix known to one of the extensions is stripped, and then the chosen filter's
        // first extension is appended. For example, "Bolag.txt", where "txt" is not a known
        // suffix, keeps ".txt" and gets the extension added after it; a name ending in a known
        // suffix has that suffix replaced.
        if (containsSuffix(fileString)) {

            // Filnamnet innehåller .xxx (suffix)
            fileString = fileString.substring(0, fileString.lastIndexOf("."));

        }

        fileString += "." + ((FileNameExtensionFilter) fileChooser.getFileFilter()).getExtensions()[0];

        return new File(fileString);
    }

    private boolean containsSuffix(String fileString) {

        // Takes the text after the last dot and compares it case-insensitively with every known
        // suffix.
        String suffix = fileString.substring(fileString.lastIndexOf(".") + 1);

        for (FileExtension extension : availableFileExtensions) {

            if (suffix.equalsIgnoreCase(extension.getSuffix())) {
                return true;
            }
        }

        return false;
    }

    private FinancialYear selectFinancialYear() {

        // Both lookups go through the session for the organisation's database name.
        List<Object> financialYears = new ArrayList<Object>(HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName()).getFinancialYearService().findAll());

        FinancialYear financialYear = HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName()).getFinancialYear();

        // With zero or one year no dialog is shown and the session's current year is returned.
        // With more, the dialog starts at that year, and any result other than OK returns null.
        if (financialYears.size() > 1) {

            SelectDialog selectDialog = VenusDialog.showSelectDialog("Välj räkenskapsår att exportera", financialYears, financialYear);

            if (VenusDialog.Result.OK.equals(selectDialog.getResult())) {
                financialYear = (FinancialYear) selectDialog.getSelectedItem();
            } else {
                financialYear = null;
            }
        }

        return financialYear;
    }

    private FileExtension getFileExtension(JFileChooser fileChooser) {

        FileNameExtensionFilter selectedFilter = (FileNameExtensionFilter) fileChooser.getFileFilter();

        if (selectedFilter.getExtensions().length > 0) {

            for (FileExtension extension : availableFileExtensions) {

                // Matching is by the extension's toString against the filter description, so the
                // two texts must stay equal for the lookup to succeed.
                if (extension.toString().equalsIgnoreCase(selectedFilter.getDescription())) {

                    return extension;
                }
            }
        }

        return null;
    }

    private boolean isSieType(FileExtension extension) {
        return extension instanceof SieFileExtension;
    }
}
