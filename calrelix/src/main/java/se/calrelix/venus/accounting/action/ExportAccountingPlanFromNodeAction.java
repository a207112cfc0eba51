/*
 * Renders the accounting plan of a chosen financial year as a Jasper document. setAccountingPlan
 * must be called first. The worker resolves the session from the plan's year fingerprint, exports
 * the organisation to a box XML document, and selects that year's accounts with an XPath on the
 * year's start date. updateGui then opens a document viewer with the accounting-plan report, and
 * it does nothing when the data source or the title was not built.
 */
package se.calrelix.venus.accounting.action;

import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.box.exporting.OrganisationToBoxDocumentParser;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.digitman.lightxml.XmlDocument;
import se.digitman.util.DateUtilities;

public class ExportAccountingPlanFromNodeAction extends VenusAction {

    /**
     * This stays null until setAccountingPlan is called, and with null the worker builds nothing.
     */
    private AccountingPlan accountingPlan = null;

    public ExportAccountingPlanFromNodeAction() {
        this("Kontoplan");
    }

    public ExportAccountingPlanFromNodeAction(String label) {
        super(label);
        this.putValue(SMALL_ICON, new VenusIcon("table"));
    }

    @Override
    public void performTask(final Object... params) {

        new VenusWorker<Object>() {

            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;

            protected Object executeWorker() {
                try {
                    // Session may be null
                    Session session = null;
                    String startDate = null;

                    if (accountingPlan != null && accountingPlan.getFinancialYear() != null) {
                        // The session is found by the year's fingerprint, so a year the session
                        // handler does not know yields null and no document.
                        session = HandlerFactory.getSessionHandler().getSession(accountingPlan.getFinancialYear().getFingerprint());
                        startDate = new DateUtilities(accountingPlan.getFinancialYear().getStartDate()).toString();
                    }

                    if (session == null) {
                        return null;
                    }

                    // The box document is built from the session's own financial year, while the
                    // XPath below filters by the plan's year start date.
                    XmlDocument boxDoc = new OrganisationToBoxDocumentParser(session.getOrganisation(),session.getFinancialYear()).process();

                    // Only account elements under a year element whose begins attribute equals
                    // startDate become report rows. If the DateUtilities text differs from the
                    // attribute's format, the report is empty.
                    xmlData = new JRXmlDataSource(boxDoc.asInputStream("UTF-8"),"//year[@begins='"+startDate+"']/accounts/account");

                    docTitle = session.getOrganisation().getName()
                            + " - Kontoplan ("
                            + (accountingPlan.getFinancialYear().getName() != null ? accountingPlan.getFinancialYear().getName() : "" )
                            + ")";


                } catch (Exception ex) {
                    // On any failure xmlData or docTitle stays null, which makes updateGui return
                    // without opening a viewer.
                    Exceptions.printStackTrace(ex);
                }

                return null;
            }

            protected void updateGui() {

                if (xmlData == null || docTitle == null) {
                    return;
                }

                viewer = new DocumentViewerTopComponent();

                viewer.setDocumentStream(
                        docTitle,
                        new DocumentResourceStreamFactory().getStream("accounting-plan.jasper"),
                        null,
                        xmlData);
            }

            @Override
            protected String getProgressMessage() {
                return "Skapar dokument";
            }
        }.execute();
    }

    public void setAccountingPlan(AccountingPlan accountingPlan) {
        this.accountingPlan = accountingPlan;
    }
}
