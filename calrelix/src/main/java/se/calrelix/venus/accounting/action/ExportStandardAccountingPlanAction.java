/*
 * Shows the accounting plan of the active session's financial year in a document viewer. The
 * worker step exports the organisation and year to XML through OrganisationToBoxDocumentParser.
 * From that XML it selects the account elements of the year whose begins attribute equals the
 * year's start date as printed by DateUtilities. updateGui opens the accounting-plan template, or
 * shows a no-company message when no data source exists. The action is enabled whenever a session
 * is active.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.base.action.AbstractConditionalAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.box.exporting.OrganisationToBoxDocumentParser;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusWorker;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlDocument;
import se.digitman.util.DateUtilities;

public final class ExportStandardAccountingPlanAction extends AbstractConditionalAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        new VenusWorker<Object>() {
            
            
            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;
        
            @Override
            protected Object executeWorker() {

               // The active session may lack a financial year. isEnabled checks only for a
               // session.
               Session session = HandlerFactory.getSessionHandler().getActiveSession();
               if (session.getFinancialYear() == null) {
                   return null;
               }
               // The printed start date must match the begins attribute written by the parser, or
               // the XPath selects no accounts.
               String startDate = new DateUtilities(session.getFinancialYear().getStartDate()).toString();
               
               AccountingPlan accountingPlan = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan();
               
               XmlDocument doc = new OrganisationToBoxDocumentParser(session.getOrganisation(), session.getFinancialYear()).process();
               try {
                    // The start date is quoted inside the XPath literal, so only that year's
                    // accounts become records even if the document holds several years.
                    xmlData = new JRXmlDataSource(doc.asInputStream("UTF-8"), "//year[@begins='" + startDate + "']/accounts/account");
                } catch (JRException ex) {
                    // A data source failure is logged and leaves xmlData null, so updateGui shows
                    // the message instead of the viewer.
                    Exceptions.printStackTrace(ex);
                }
                // The title takes the plan's financial-year name in parentheses, or empty
                // parentheses when that name is null, such as "My Firm - Kontoplan ()".
                docTitle = session.getOrganisation().getName() + " - Kontoplan (" + ((accountingPlan.getFinancialYear().getName() != null) ?
                    accountingPlan.getFinancialYear().getName() : "") + ")";
               return null;
            }
        
            @Override
            protected void updateGui() {
                // xmlData is null if there is no financial year or the data source could not be
                // created. That case is reported with the no-company message.
                if (xmlData != null) {
                    viewer = new DocumentViewerTopComponent();
                    viewer.setDocumentStream(docTitle, new DocumentResourceStreamFactory().getStream("accounting-plan.jasper"), null, xmlData);
                } else {
                    VenusDialog.showMessageDialog("Inget företag är valt");
                }
            }
        }.execute();
    }

    @Override
    public boolean isEnabled() {
        // Only a session is required here; the case without a financial year is handled inside
        // executeWorker.
        return HandlerFactory.getSessionHandler().getActiveSession() != null;
    }

    @Override
    protected String getIconName() {
        // Names the same table icon that the report actions use.
        return "table";
    }
}
