/*
 * Builds a YEAR element for one financial year. Date range, status and preliminary tax become
 * attributes. The accounting plan becomes an ACCOUNTS child, and a VOUCHERS child holds one
 * element per voucher number series.
 */
package se.calrelix.venus.box.exporting;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

class FinancialYearNodeExporter extends DefaultXmlNodeExporter {
	
	private FinancialYear financialYear;

	FinancialYearNodeExporter(FinancialYear financialYear) {
		this.financialYear = financialYear;
	}

	public XmlNode getXmlNode() {
		XmlNode result = BoxDocumentNode.YEAR.createNode();
		result.addAttribute("begins", new DateUtilities(financialYear.getStartDate()).toString());
		result.addAttribute("ends", new DateUtilities(financialYear.getStopDate()).toString());
		// Status names are lower-cased with underscores turned into hyphens, e.g. A_B becomes
		// "a-b".
		result.addAttribute("status", financialYear.getStatus().name().toLowerCase().replace("_", "-"));
		// The preliminary tax must be non-null; its toString is written as it is.
		result.addAttribute("preliminary-tax", financialYear.getPreliminaryTax().toString());
		
		AccountListNodeExporter accounts = new AccountListNodeExporter(financialYear.getAccountingPlan(), BoxDocumentNode.ACCOUNTS.getNodeName());
		result.addChild(accounts.getXmlNode());
		
		XmlNode vouchers = BoxDocumentNode.VOUCHERS.createNode();
		for (VoucherNumberSeries series : financialYear.getVoucherNumberSeriesList()) {
			vouchers.addChild(new VoucherNumberSeriesNodeExporter(series).getXmlNode());
		}
		// An empty VOUCHERS element is left out when the year has no series.
		if (vouchers.getChildren().size() > 0)
			result.addChild(vouchers);
		
		return result;
		
	}
}
