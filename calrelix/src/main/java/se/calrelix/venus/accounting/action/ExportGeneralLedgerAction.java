/*
 * Shows the general ledger for a period in a document viewer. Callers pass params indexed by the
 * public constants: start date, end date, a list of accounts and a Boolean history flag. The
 * worker step gets the ledger as an XML string from the session's document service and wraps it as
 * a Jasper data source with one record per account element. If the account list is null or empty,
 * every account of the financial year's accounting plan is requested. updateGui opens the
 * general-ledger template once both the data and the title exist.
 */
package se.calrelix.venus.accounting.action;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;

public class ExportGeneralLedgerAction extends VenusAction {
    
    
    /**
     * Indexes into the performTask params array; each of the four is read unconditionally, so a
     * shorter array throws there, which is only logged and leaves the viewer closed.
     */
    public static final int PERIOD_START = 0;
    public static final int PERIOD_END = 1;
    public static final int ACCOUNTS = 2;
    public static final int SHOW_HISTORY = 3;

    public ExportGeneralLedgerAction() {
        this("Huvudbok");
    }
    
    public ExportGeneralLedgerAction(String label) {
        super(label);
        putValue(SMALL_ICON, new VenusIcon("table"));
    }

    @Override
    public void performTask(final Object... params) {
        new VenusWorker<Object>() {
        
            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;

            @Override
            protected Object executeWorker() {
                try {
                    if ((HandlerFactory.getSessionHandler().getActiveSession() != null) && (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null)) {
                       
                        // These casts must match the types callers place at each index, or a
                        // ClassCastException is logged and nothing is shown.
                        Date startDate = (Date) params[PERIOD_START];
                        Date stopDate = (Date) params[PERIOD_END];
                        Boolean showHistory = (Boolean) params[SHOW_HISTORY];
                        List<Account> accounts = (List<Account>) params[ACCOUNTS];

                        // A missing or empty selection means the whole accounting plan, so the
                        // ledger covers all accounts rather than none.
                        if ((accounts == null) || accounts.isEmpty()) {
                            accounts = HandlerFactory.getSessionHandler().getActiveSession().getAccountService()
                                    .findAccountsByAccountingPlanId(
                                    HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan().getId());
                        }
                        
                        Organisation organisation = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation();
                        FinancialYear financialYear = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(); 
                                
                        // The ledger arrives as a complete XML string built from the same
                        // organisation, year, period, accounts and flag.
                        String doc = HandlerFactory.getSessionHandler().getActiveSession().getDocumentService().getGeneralLedger(organisation, financialYear, startDate, stopDate, accounts, showHistory);
                        // The string is encoded as UTF-8 bytes, and //account makes every account
                        // element anywhere in the document a report record.
                        xmlData = new JRXmlDataSource(new ByteArrayInputStream(doc.getBytes("UTF-8")), "//account");
                        docTitle = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName() + " - Huvudbok";
                    }
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);

                }
                return null;
            }
        
            @Override
            protected void updateGui() {
                // A null title or null data means the worker skipped the build or failed before
                // finishing.
                if ((docTitle != null) && (xmlData != null)) {
                    viewer = new DocumentViewerTopComponent();

                    viewer.setDocumentStream(docTitle, new DocumentResourceStreamFactory().getStream("general-ledger.jasper"), null, xmlData);
                }
            }
        
            
            @Override
            protected String getProgressMessage() {
                return "Skapar dokument";
            }
        
        }.execute();
    }
}
