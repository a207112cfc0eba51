/*
 * Builds a balance sheet report for the active session's organisation and financial year and shows
 * it in a document viewer. performTask starts a VenusWorker whose executeWorker assembles the
 * report XML for the period in params[0] to params[1]. It wraps that XML as a Jasper XML data
 * source and sets a title. updateGui reads those two fields and opens the viewer with the compiled
 * balance-sheet template, but only if both were set.
 */
package se.calrelix.venus.accounting.action;

import java.util.Date;

import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.accounting.document.assembler.BalanceSheetReportAssembler;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.digitman.lightxml.XmlDocument;

public class ExportBalanceSheetReportAction extends VenusAction {

    public ExportBalanceSheetReportAction() {
        this("Balansrapport");
    }
    
    public ExportBalanceSheetReportAction(String label) {
        super(label);
        putValue(SMALL_ICON, new VenusIcon("table"));
    }

    @Override
    public void performTask(final Object... params) {
        new VenusWorker<Object>() {
        
            // Hand-over state from executeWorker to updateGui; it stays null when there is no
            // active session or financial year, or when building fails.
            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;

            @Override
            protected Object executeWorker() {
                try {
                    // Nothing is built without an active session that has a financial year, so
                    // updateGui then opens nothing.
                    if ((HandlerFactory.getSessionHandler().getActiveSession() != null) && (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null)) {
                       
                        XmlDocument doc = new BalanceSheetReportAssembler(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation(),
                                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(),
                                (Date) params[0],
                                (Date) params[1]).process();
                                                              
                        // Each /report/main-node element becomes one record for the report
                        // template.
                        xmlData = new JRXmlDataSource(doc.asInputStream("UTF-8"), "/report/main-node");
                        
                        // The title is set last, so any earlier failure leaves it null and keeps
                        // the viewer closed.
                        docTitle = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName() + " - Balansrapport";
                    }
                    
                } catch (Exception ex) {
                    // Failures are only logged and are not shown to the user.
                    Exceptions.printStackTrace(ex);

                }
                return null;
            }
        
            @Override
            protected void updateGui() {
                // Both values are required; a null in either means executeWorker skipped or
                // failed.
                if ((docTitle != null) && (xmlData != null)) {
                    viewer = new DocumentViewerTopComponent();

                    viewer.setDocumentStream(docTitle, new DocumentResourceStreamFactory().getStream("balance-sheet.jasper"), null, xmlData);
                }
            }
        
            
            @Override
            protected String getProgressMessage() {
                return "Skapar dokument";
            }
        
        }.execute();
    }
}
