/*
 * Builds a VAT report for a chosen date range and shows it in a document viewer. A VenusWorker's
 * executeWorker fills the data source and title fields, and updateGui opens the
 * "vat-report.jasper" template only if both are set. The only differences from the tax declaration
 * action are this template, the title suffix and an assembler built without the extra true
 * argument.
 */
package se.calrelix.venus.accounting.action;

import java.util.Date;

import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.openide.util.Exceptions;

import se.calrelix.venus.accounting.document.DocumentResourceStreamFactory;
import se.calrelix.venus.accounting.document.assembler.VatReportAssembler;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.calrelix.venus.support.gui.VenusWorker;
import se.digitman.lightxml.XmlDocument;

public class ExportVatReportAction extends VenusAction {

	public static final String FIRST_PERIOD = "firstPeriod";
	public static final String END_PERIOD = "endPeriod";

	public ExportVatReportAction() {
		super("Momsrapport");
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
					if (HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null) {
						// Expects Dates at params[0] and params[1]; any cast or index failure is
						// caught below and leaves the fields null.
						XmlDocument doc = new VatReportAssembler((Date)params[0], (Date)params[1]).process();
						// The "//report" select expression makes each report element in the XML
						// one record for the template.
						xmlData = new JRXmlDataSource(doc.asInputStream("UTF-8"), "//report");
						docTitle = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName() + " - Momsrapport";
					}					
				} catch (Exception ex) {
					Exceptions.printStackTrace(ex);
				}
				return null;
			}
			
			@Override
			protected void updateGui() {
				// Guards against an inactive session or failed assembly, where either field is
				// still null.
				if (docTitle != null && xmlData != null) {
					viewer = new DocumentViewerTopComponent();
					viewer.setDocumentStream(docTitle, new DocumentResourceStreamFactory().getStream("vat-report.jasper"), null, xmlData);
				}
			}
			
			@Override
			protected String getProgressMessage() {
				return "Skapar dokument";
			}
		}.execute();
	}

}
