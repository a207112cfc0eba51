/*
 * Renders a voucher number series as an element. The series label goes into the number attribute
 * and its name into the label attribute, followed by one voucher child per voucher in the order
 * getVouchers returns them.
 */
package se.calrelix.venus.box.exporting;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.digitman.lightxml.XmlNode;

class VoucherNumberSeriesNodeExporter extends DefaultXmlNodeExporter {

	private VoucherNumberSeries voucherNumberSeries;

	VoucherNumberSeriesNodeExporter(VoucherNumberSeries voucherNumberSeries) {
		this.voucherNumberSeries = voucherNumberSeries;
	}

	@Override
	public XmlNode getXmlNode() {
		XmlNode result = BoxDocumentNode.VOUCHER_NUMBER_SERIES.createNode();
		result.addAttribute("number", voucherNumberSeries.getLabel());
		result.addAttribute("label", voucherNumberSeries.getName());

		for (Voucher voucher : voucherNumberSeries.getVouchers()) {
			result.addChild(new VoucherNodeExporter(voucher).getXmlNode());
		}

		return result;
	}
}
