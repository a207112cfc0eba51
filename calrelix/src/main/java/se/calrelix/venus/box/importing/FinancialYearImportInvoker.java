/*
 * Imports one financial year parsed from XML into the active organisation, replacing an existing
 * year that starts on the same date. The constructor parses the year and snapshots the existing
 * years, keeping the first and last list entries as neighbours for the adjacency checks. start
 * runs the checks and confirmation before execute, doInBackground saves or replaces the year, and
 * done reports the outcome and closes the preview. All checks use the constructor's snapshot.
 */
package se.calrelix.venus.box.importing;

import java.util.Date;
import java.util.List;

import org.openide.awt.StatusDisplayer;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class FinancialYearImportInvoker extends AbstractImportInvoker {
    
    private List<FinancialYear>		existingYears		= null;
    private FinancialYear		financialYear;
    private FinancialYear		firstYear		= null;
    private FinancialYear		lastYear		= null;
    final ProgressViewer		transferToDatabaseProgressViewer			= new SimpleProgressViewer("Importerar räkenskapsår");
    
    public FinancialYearImportInvoker(XmlNode xmlNode) {
        financialYear = new FinancialYearImporter(xmlNode).getDomainObject();
        if(HandlerFactory.getSessionHandler().getActiveSession() != null) {
            existingYears = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().findAll();
            if(!existingYears.isEmpty()) {
                firstYear = existingYears.get(0);
                lastYear	= existingYears.get(existingYears.size()-1);
            }
        }
    }
    
    @Override
    public void start() {
        if(HandlerFactory.getSessionHandler().getActiveSession() == null) {
            VenusDialog.showMessageDialog("Du måste aktivera en organisation att importera till.");
        } else if(!mayImport()) {
            VenusDialog.showMessageDialog("Räkenskapsåret kan inte importeras.");
        } else if(!yearExists() || VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("<html>Räkenskapsåret finns redan.<br/>Vill du ersätta det med det importerade?</html>"))) {
            transferToDatabaseProgressViewer.start();
            this.execute();
        }
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        Session session;
        // mayImport is evaluated again in the background step; when it fails nothing is saved and
        // done still reports success.
        if(mayImport()) {
            Long					id;
            session	= HandlerFactory.getSessionHandler().getActiveSession();
            if(yearExists()) {
                id	= session.getFinancialYearService().replace(financialYear);
            } else {
                id	= session.getFinancialYearService().saveImported(financialYear);
            }
            // Fetched back by the returned id, so the field then holds the stored year instead of
            // the parsed one.
            financialYear	= session.getFinancialYearService().find(id);
        }
        return null;
    }
    
    @Override
    protected void done() {
        transferToDatabaseProgressViewer.stop();
        try {
            get();
            StatusDisplayer.getDefault().setStatusText("Importen av räkenskapsåret avslutad.");
        } catch (Exception e) {
            VenusDialog.showMessageDialog("Importen av räkenskapsåret misslyckades.");
        }
        // The preview is closed whether the import succeeded or failed.
        WindowManager.getDefault().findTopComponent("BoxPreviewTopComponent").close();
    }
    
    @Override
    public boolean mayImport() {
        // Replacing an existing year skips all date checks; a new year must adjoin an existing
        // one, start before it stops and pass the length limit.
        return	HandlerFactory.getSessionHandler().getActiveSession() != null &&
                HandlerFactory.getSessionHandler().getActiveSession().getOrganisation() != null &&
                (yearExists() ||
                (isAdjacentDates() && isStartBeforeStop() && isWithinMaxLimit()));
    }
    
    public boolean	isStartBeforeStop() {
        return financialYear.getStartDate().before(financialYear.getStopDate());
    }
    
    public boolean isWithinMaxLimit() {
        // The 18-month limit applies only with no existing years, or when the first year is
        // unbroken and the new year adjoins it and ends before it; every other case passes here.
        if((existingYears != null && !existingYears.isEmpty()) && (firstYearIsBroken() || !isAdjacentDates() || !financialYear.getStopDate().before(firstYear.getStartDate()))) {
            return true;
        }
        // E.g. a year ending on the last day of its eighteenth month passes, since start plus 18
        // months is the next day; ending one day later fails, because equal is not after.
        return new DateUtilities(financialYear.getStartDate()).addMonths(18).after(financialYear.getStopDate());
    }
    
    public boolean isWithinDateLimit() {
        return	isWithinMaxLimit() && isStartBeforeStop() && new DateUtilities(financialYear.getStartDate()).
                addYears(1).
                after(financialYear.getStopDate())
                ;
    }
    
    private FinancialYear getExistingYear() {
        for (FinancialYear existingYear : existingYears) {
            // Matches on start date only, so a year with the same start but another stop date
            // counts as existing and is replaced.
            if (existingYear.getStartDate().equals(financialYear.getStartDate())) {
                return existingYear;
            }
        }
        return null;
    }
    
    public boolean	yearExists() {
        return	getExistingYear() != null;
    }
    
    private boolean firstYearIsBroken() {
        return firstYear != null && yearIsBroken(firstYear.getStartDate(), firstYear.getStopDate());
    }
    
    public boolean yearIsBroken(Date startDate, Date stopDate) {
        // Unbroken means exactly twelve months: start plus one year equals stop plus one day; any
        // shorter or longer year is broken.
        return !new DateUtilities(startDate).addYears(1).equals(new DateUtilities(stopDate).addDays(1));
    }
    
    public boolean	isAdjacentDates() {
        // True when replacing, when there is nothing to adjoin, or when the new year ends the day
        // before the first year starts or starts the day after the last year ends; any gap or
        // overlap fails.
        return	yearExists() ||
                existingYears == null || existingYears.isEmpty() ||
                new DateUtilities(financialYear.getStopDate()).addDays(1).get().equals(firstYear.getStartDate()) ||
                new DateUtilities(lastYear.getStopDate()).addDays(1).get().equals(financialYear.getStartDate())
                ;
    }
    
}
