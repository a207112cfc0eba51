/*
 * Produces the accounting scheme report for the active session's financial year. performTask first
 * checks that a tax-return forms resource exists for the calendar year of the year's stop date,
 * and stops with a message if it does not. The worker then assembles the scheme XML from the
 * session, wraps each report-node as a Jasper record and builds a title; updateGui shows the
 * result in a new document viewer. The action is enabled only while there is an active session.
 */
package se.calrelix.venus.accounting.action;

import java.io.IOException;
import java.io.InputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.accounting.document.assembler.AccountingSchemeAssembler;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlDocument;
import se.digitman.util.resource.ResourceLoader;

public final class ExportAccountingSchemeAction extends VenusAction {

    public static final int PERIOD_START = 0;
    public static final int PERIOD_END = 1;

    public ExportAccountingSchemeAction() {
        this("Räkenskapsschema");
    }

    public ExportAccountingSchemeAction(String label) {
        super(label);
        this.putValue(SMALL_ICON, new VenusIcon("table"));
    }

    @Override
    public void performTask(final Object... params) {

        // The four-digit calendar year of the stop date.
        String year = String.format("%tY", HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStopDate());

        // Example: a stop date in year Y selects tax-return-forms-Y.xml, and a null stream is
        // taken to mean there is no support for that year.
        InputStream resourceAsStream = ResourceLoader.getResourceAsStream("/se/calrelix/venus/core/resource/taxreturnform/tax-return-forms-"+year+".xml");

        if (resourceAsStream == null) {
            
            VenusDialog.showMessageDialog("Stöd saknas för att skapa Räkenskapsschema för detta år: "+year);
            return;
        }
        
        try {
            // The stream is opened only to test that the resource exists, so it is closed right
            // away.
            resourceAsStream.close();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        new VenusWorker<Object>() {

            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;

            protected Object executeWorker() {

                Session session = HandlerFactory.getSessionHandler().getActiveSession();

                XmlDocument doc = new AccountingSchemeAssembler(session).parse();

                AccountingPlan accountingPlan = session.getFinancialYear().getAccountingPlan();

                try {
                    // Each /report/report-node element becomes one report record; on a
                    // JRException, xmlData stays null.
                    xmlData = new JRXmlDataSource(doc.asInputStream("UTF-8"), "/report/report-node");
                } catch (JRException ex) {
                    Exceptions.printStackTrace(ex);
                }

                // The year name is reached through the plan's financial year, and a null name
                // leaves the parentheses empty.
                docTitle = session.getOrganisation().getName()
                        + " - Räkenskapsschema ("
                        + (accountingPlan.getFinancialYear().getName() != null ? accountingPlan.getFinancialYear().getName() : "" )
                        + ")";

                return null;
            }

            protected void updateGui() {
                
                // xmlData is null after a JRException, and that case shows the no-company message
                // instead of a viewer.
                if (xmlData != null) {

                    viewer =
                            new DocumentViewerTopComponent();

                    viewer.setDocumentStream(
                            docTitle,
                            new DocumentResourceStreamFactory().getStream("accounting-scheme.jasper"),
                            null,
                            xmlData);
                }
                else {

                    VenusDialog.showMessageDialog("Inget företag är valt");
                    
                }
            }
        }.execute();
    }

    @Override
    public boolean isEnabled() {
        return HandlerFactory.getSessionHandler().getActiveSession() != null;
    }

    /**
     * A fixed name is returned regardless of the label passed to the constructor.
     */
    @Override
    public String getName() {
        return "Räkenskapsschema";
    }

}
