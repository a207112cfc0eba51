/*
 * Imports a whole organisation with its tax accounts and financial years from parsed XML. The
 * constructor parses the data and looks up organisations of the same name; if either step fails it
 * shows an error and leaves existingOrganisations null, so start does nothing. start asks before
 * replacing a same-named organisation, backs it up and deletes it, then runs the background save;
 * done reports the result, may open the new organisation and closes the preview.
 */
package se.calrelix.venus.box.importing;

import java.util.List;

import org.openide.awt.StatusDisplayer;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.action.OpenOrganisationAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.box.action.BackupAction;
import se.calrelix.venus.box.action.ShowSourceFileAction;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlNode;

public class OrganisationImportInvoker extends AbstractImportInvoker {
    
    private Organisation        organisation;
    private OrganisationImporter	organisationImporter;
    private ProgressViewer	transferToDatabaseProgressViewer	= new SimpleProgressViewer("Importerar organisationsdata");
    /**
     * Null only when the constructor failed; after a replacement it still holds the list found
     * before the delete.
     */
    private List<Organisation>  existingOrganisations;
    
    public OrganisationImportInvoker(XmlNode xmlNode) {
        
        organisationImporter = new OrganisationImporter(xmlNode);
        try {
            organisation 	= organisationImporter.getDomainObject();
            existingOrganisations	= HandlerFactory.getSessionHandler().getOrganisationService().findByName(organisation.getName());
        } catch (Exception ex) {
            VenusDialog.showMessageDialog("Importen kunde inte utföras. Kontrollera importfilens innehåll.");
            // The source-file attribute is looked for on the parent node, so the source is shown
            // only when the enclosing element carries it.
            if(xmlNode.getParent().hasAttribute("source-file")) {
                new ShowSourceFileAction(xmlNode.getParent()).performTask();
            }
        }
    }
    
    @Override
    public void start() {
        if(existingOrganisations == null) {
            return;
        }
        boolean		doImport	= true;
        if(!existingOrganisations.isEmpty())
        {
            doImport	= VenusDialog.Result.YES.
                    equals(VenusDialog.showYesNoDialog("Organisationen finns redan, vill du ersätta den med den importerade?"));
            if(doImport)
            {
                // Only the first same-named organisation is backed up and deleted; the backup runs
                // before the delete, and the active session is closed first when it belongs to
                // that organisation.
                new BackupAction(existingOrganisations.get(0)).actionPerformed(null);
                if(HandlerFactory.getSessionHandler().getActiveSession() != null &&
                        existingOrganisations.get(0).getId().equals(HandlerFactory.getSessionHandler().getActiveSession().
                        getOrganisation().getId())) {
                    HandlerFactory.getSessionHandler().closeActiveSession();
                }
                HandlerFactory.getSessionHandler().getOrganisationService().delete(existingOrganisations.get(0).getId());
            }
        }
        if(doImport)
        {
            transferToDatabaseProgressViewer.start();
            this.execute();
        }
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        if (mayImport()) {
            // Reloaded by id, so the database name used below comes from the stored organisation.
            Long organisationId = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
            organisation = HandlerFactory.getSessionHandler().getOrganisationService().find(organisationId);
            HandlerFactory.getSessionHandler().getUserService().attachOrganisation(HandlerFactory.getUserHandler().getCurrentUser().getId(), organisation.getId());
            if(!organisationImporter.getTaxAccounts().isEmpty()) {
                // Tax accounts and years go to the session for the new organisation's own
                // database, not to the active session.
                HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName()).getTaxAccountService().saveAllAccountsFromList(organisationImporter.getTaxAccounts());
            }
            for(FinancialYear financialYear : organisationImporter.getFinancialYears()) {
                HandlerFactory.getSessionHandler().
                        getSession(organisation.getDatabaseName()).
                        getFinancialYearService().
                        saveImported(financialYear);
            }
        }
        return null;
    }
    
    @Override
    public void done() {
        transferToDatabaseProgressViewer.stop();
        try {
            get();
        } catch (Exception ex) {
            VenusDialog.showMessageDialog("Importen kunde inte utföras.");
            // On failure the preview window stays open and no status text is set.
            return;
        }
        // Nothing is opened when the organisation was not saved. Otherwise && binds tighter than
        // ||, so with no active session the organisation opens without asking, and the user is
        // asked only when it differs from the active organisation.
        if(organisation.getId() != null && (HandlerFactory.getSessionHandler().getActiveSession() == null ||
                !organisation.getId().equals(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getId()) &&
                VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("Vill du öppna den nyimporterade organisationen (" + organisation.getName() + ")?")))) {
            new OpenOrganisationAction(organisation).performTask();
        }
        StatusDisplayer.getDefault().setStatusText("Importen av " + organisation.getName() + " avslutad.");
        WindowManager.getDefault().findTopComponent("BoxPreviewTopComponent").close();
    }
    
    @Override
    public boolean mayImport() {
        // Uses the list from before the delete, so a replacement passes even when the licence
        // check does not allow saving.
        return HandlerFactory.getLicenceHandler().
                isSaveable(organisation) || !
                existingOrganisations.isEmpty();
    }
    
}
