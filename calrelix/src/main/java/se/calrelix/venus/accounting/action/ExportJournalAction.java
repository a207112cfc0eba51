/*
 * Shows a voucher journal for the active organisation in a document viewer, with one report record
 * per voucher element. Every parameter is optional. Missing dates fall back to the financial
 * year's start and stop dates, missing accounts to an empty list and a missing history flag to
 * false. executeWorker builds the XML with JournalAssembler and sets the data source and title,
 * and updateGui opens the journal template when both exist.
 */
package se.calrelix.venus.accounting.action;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.accounting.document.assembler.JournalAssembler;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.digitman.lightxml.XmlDocument;

public class ExportJournalAction extends VenusAction {

    public ExportJournalAction() {
        this("Dagbok");
    }
    
    public ExportJournalAction(String label) {
        super(label);
        putValue(SMALL_ICON, new VenusIcon("table"));
    }

    @Override
    public void performTask(final Object... params) {
        new VenusWorker<Object>() {
        
            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;
            
            // Positions in params; the dates are read only when there are at least two values, and
            // the accounts and history flag only when there are at least four.
            private static final int START_DATE = 0;
            private static final int STOP_DATE = 1;  
            private static final int ACCOUNTS = 2;  
            private static final int SHOW_HISTORY = 3;             

            @Override
            protected Object executeWorker() {
                try {
                    if ((HandlerFactory.getSessionHandler().getActiveSession() != null) && (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null)) {
          
                        // With fewer than two params the whole financial year is used; a call with
                        // no arguments covers its start date through its stop date.
                        Date beginDate = (params != null && params.length > 1) ? (Date)params[START_DATE] : 
                                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStartDate();
                        
                        Date endDate = (params != null && params.length > 1) ? (Date)params[STOP_DATE] : 
                                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStopDate();
                        
                        // An empty or absent list is passed on as a new empty list rather than
                        // being expanded to the accounting plan; with exactly three params the
                        // given list is ignored.
                        List<Account> accounts = (params != null && params.length > 3 && !((List)params[ACCOUNTS]).isEmpty()) ? (List<Account>)params[ACCOUNTS] : new ArrayList<Account>();
                        
                        // The cast unboxes, so params[3] must be a non-null Boolean whenever four
                        // or more params are given.
                        boolean showHistory = (params != null && params.length > 3) ? (boolean)params[SHOW_HISTORY] : false;
                        
                        XmlDocument reportDocument = new JournalAssembler(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation(), beginDate, endDate, accounts, showHistory).process();
                                                              
                        // //voucher makes each voucher element anywhere in the document one report
                        // record.
                        xmlData = new JRXmlDataSource(reportDocument.asInputStream("UTF-8"), "//voucher");

                        docTitle = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName() + " - Dagbok";
                    }
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
    
                }
                return null;
            }
        
            @Override
            protected void updateGui () {
                // A null title or null data means the worker skipped or failed.
                if ((docTitle != null) && (xmlData != null)) {
                    viewer = new DocumentViewerTopComponent();
    
                    viewer.setDocumentStream(docTitle, new DocumentResourceStreamFactory().getStream("journal.jasper"), null, xmlData);
                }
            }                    
            
            @Override
            protected String getProgressMessage() {
                return "Skapar dokument";
            }
        
        }.execute();
    }
}
