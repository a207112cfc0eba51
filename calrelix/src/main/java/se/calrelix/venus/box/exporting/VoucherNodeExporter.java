/*
 * Renders a voucher as an element with number, label, optional dates and signature, and one
 * transaction child per record. When the voucher is a substitute, the voucher it replaced is
 * appended as a substituted-voucher child. populateVoucher fills both kinds of element, so a chain
 * of substitutions nests one level per replaced voucher.
 */
package se.calrelix.venus.box.exporting;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

class VoucherNodeExporter extends DefaultXmlNodeExporter {

	private Voucher voucher;

	VoucherNodeExporter(Voucher voucher) {
		this.voucher = voucher;
	}

	@Override
	public XmlNode getXmlNode() {
		return populateVoucher(BoxDocumentNode.VOUCHER.createNode(), voucher);
	}

	/**
	 * Uses the same populateVoucher on the replaced voucher, which recurses if that voucher is
	 * itself a substitute.
	 */
	private XmlNode getHistory(Voucher substitutingVoucher) {
		return populateVoucher(BoxDocumentNode.SUBSTITUTED_VOUCHER.createNode(),
				substitutingVoucher.getSubstitutedVoucher());
	}

	private XmlNode populateVoucher(XmlNode result, Voucher sourceVoucher) {
		result.addAttribute("number", Integer.valueOf(sourceVoucher.getNumber()));
		result.addAttribute("label", sourceVoucher.getText());

		if (sourceVoucher.getDate() != null) {
			result.addAttribute("voucher-date", new DateUtilities(sourceVoucher.getDate())
					.toString());
		}

		if (sourceVoucher.getCreated() != null) {
			result.addAttribute("registration-date", new DateUtilities(sourceVoucher.getCreated())
					.toString());
		}

		if (sourceVoucher.getSignature() != null) {
			result.addAttribute("signature", sourceVoucher.getSignature());
		}

		// Only records without a row number take the next counter value, so rows null, 5, null
		// become 1, 5, 2; the records themselves are modified.
		int row = 1;
		for (TransactionRecord record : sourceVoucher.getTransactionRecords()) {
			if (record.getRowNumber() == null) {
				record.setRowNumber(row++);
			}
			result.addChild(new TransactionRecordNodeExporter(record).getXmlNode());
		}

		if (sourceVoucher.isSubstitute()) {
			result.addChild(getHistory(sourceVoucher));
		}

		return result;
	}
}
