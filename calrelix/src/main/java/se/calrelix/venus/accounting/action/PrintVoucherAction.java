/*
 * Prints the voucher selected in the global lookup: actionPerformed takes the first dependent
 * voucher and hands it to printVoucher, which runs a worker. The worker turns the voucher into an
 * XML document with one transaction-record child per transaction and wraps it in a JasperReports
 * XML data source. Its updateGui step then opens a document viewer on the voucher-sheet.jasper
 * report with that data source and a title built from the active organisation's name. The data
 * source and title pass from executeWorker to updateGui through the anonymous worker's fields, so
 * updateGui relies on executeWorker having run first.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;
import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusWorker;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public final class PrintVoucherAction extends LookupDependantAction<Voucher> {

    public PrintVoucherAction() {
        super(Utilities.actionsGlobalContext(), Voucher.class);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the first voucher in the lookup is printed; any further vouchers in the selection
        // are ignored.
        Voucher context = getDependencyObjects().get(0);
        if (context != null) {
            printVoucher(context);
        }
    }

    protected String getIconName() {
        return "printer";
    }

    public void printVoucher(final Voucher voucher) {

        new VenusWorker<Object>() {

            // These fields carry results from executeWorker to updateGui; xmlData stays null when
            // the data source cannot be created.
            private DocumentViewerTopComponent viewer;
            private JRXmlDataSource xmlData;
            private String docTitle;

            @Override
            protected Object executeWorker() {

                Session session = HandlerFactory.getSessionHandler().getActiveSession();

                XmlDocument doc = getVoucherAsXml(voucher);

                try {
                    // The "/result" select expression makes the root element the data source's
                    // record node.
                    xmlData = new JRXmlDataSource(doc.asInputStream("UTF-8"), "/result");
                } catch (JRException ex) {
                    Exceptions.printStackTrace(ex);
                }

                // Fetch organisation name for default title
                docTitle = session.getOrganisation().getName() + " - Verifikation";

                return null;
            }

            protected void updateGui() {

                // A failed data source creation leaves xmlData null, which leads to the message
                // dialog instead of a viewer.
                if (xmlData != null) {
                    viewer = new DocumentViewerTopComponent();
                    viewer.setDocumentStream(docTitle, new DocumentResourceStreamFactory().getStream("voucher-sheet.jasper"), null, xmlData);
                } else {
                    VenusDialog.showMessageDialog("Inget företag är valt");
                }
            }
        }.execute();
    }

    /**
     * Builds the voucher sheet data in three steps: header attributes on the root, then one
     * transaction-record child per transaction, and last the debit and credit totals, which are
     * only known after the loop.
     */
    private XmlDocument getVoucherAsXml(Voucher voucher) {
        Session activeSession = HandlerFactory.getSessionHandler().getActiveSession();
        Double debet = 0.0;
        Double credit = 0.0;

        // Create XML document
        XmlDocument doc = new XmlDocument(NodeFactory.createNode("result"));
        doc.getRoot().addAttribute("company-name", activeSession.getOrganisation().getName());
        doc.getRoot().addAttribute("voucher-name", voucher.getName());
        doc.getRoot().addAttribute("voucher-create-date", voucher.getDate());
        doc.getRoot().addAttribute("voucher-print-date", new DateUtilities(new Date()).toString());
        doc.getRoot().addAttribute("voucher-text", voucher.getText());

        for (TransactionRecord transaction : voucher.getTransactionRecords()) {
            XmlNode transactionNode = NodeFactory.createNode("transaction-record");
            transactionNode.addAttribute("account-number", transaction.getAccount().getNumber());
            transactionNode.addAttribute("account-name", transaction.getAccount().getName());

            // Zero and positive amounts go to the debit column and negative ones to credit, with
            // the other column set to an empty string. Credits keep their minus sign, so records
            // of 100.0 and -100.0 give sums of "100.0" and "-100.0".
            if (transaction.getAmount() >= 0) {
                transactionNode.addAttribute("transaction-debet", transaction.getAmount().toString());
                transactionNode.addAttribute("transaction-credit", "");
                debet += transaction.getAmount();
            } else {
                transactionNode.addAttribute("transaction-debet", "");
                transactionNode.addAttribute("transaction-credit", transaction.getAmount().toString());
                credit += transaction.getAmount();
            }

            transactionNode.addAttribute("transaction-text", transaction.getText());

            doc.getRoot().addChild(transactionNode);
        }
        doc.getRoot().addAttribute("debet-sum", debet.toString());
        doc.getRoot().addAttribute("credit-sum", credit.toString());
        
        return doc;
    }
}
