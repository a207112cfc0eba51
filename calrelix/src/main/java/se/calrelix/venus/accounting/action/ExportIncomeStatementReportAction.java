/*
 * Builds an income statement report for the active session's organisation and financial year and
 * shows it in a document viewer. performTask starts a VenusWorker whose executeWorker assembles
 * the report XML for the period in params[0] to params[1]. It turns that XML into a Jasper data
 * source over /report/main-node and sets a title. updateGui opens the income-statement template
 * only when both fields are set.
 */
package se.calrelix.venus.accounting.action;

import java.util.Date;

import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.accounting.document.assembler.IncomeStatementAssembler;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.digitman.lightxml.XmlDocument;

public class ExportIncomeStatementReportAction extends VenusAction {
    
    public ExportIncomeStatementReportAction() {
        this("Resultatrapport");
    }
    
    public ExportIncomeStatementReportAction(String label) {
        super(label);
        putValue(SMALL_ICON, new VenusIcon("table"));
    }

    @Override
    public void performTask(final Object... params) {
        new VenusWorker<Object>() {
        
            // Hand-over state from executeWorker to updateGui; it remains null when there is no
            // usable session or when building throws.
            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;

            @Override
            protected Object executeWorker() {
                try {
                    // A session with a financial year is required; otherwise nothing is built and
                    // no viewer opens.
                    if ((HandlerFactory.getSessionHandler().getActiveSession() != null) && (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null)) {
                       
                        XmlDocument doc = new IncomeStatementAssembler(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation(),
                                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(),
                                (Date) params[0],
                                (Date) params[1]).process();
                                                              
                        // Each /report/main-node element becomes one record for the
                        // income-statement template.
                        xmlData = new JRXmlDataSource(doc.asInputStream("UTF-8"), "/report/main-node");
                        
                        docTitle = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName() + " - Resultatrapport";
                    }
                } catch (Exception ex) {
                    // Errors are logged only, and no message reaches the user.
                    Exceptions.printStackTrace(ex);

                }
                return null;
            }
            
            // Strips the default namespace, the xsi prefix declaration and the schema location
            // attributes from the given document's root element.
            private void removeNameSpaceAttributes(XmlDocument boxDoc) {
                boxDoc.getRoot().removeAttribute("xmlns");
                boxDoc.getRoot().removeAttribute("xmlns:xsi");
                boxDoc.getRoot().removeAttribute("xsi:schemaLocation");
            }
        
            @Override
            protected void updateGui() {
                // Requires both the title and the data; the title is set last, so any failure in
                // the build leaves it null.
                if ((docTitle != null) && (xmlData != null)) {
                    viewer = new DocumentViewerTopComponent();

                    viewer.setDocumentStream(docTitle, new DocumentResourceStreamFactory().getStream("income-statement.jasper"), null, xmlData);
                }
            }
        
           
            
            @Override
            protected String getProgressMessage() {
                return "Skapar dokument";
            }
        
        }.execute();
    }
}
