/*
 * Renders one transaction record as a transaction element. It carries the row number, the account
 * number, the text as an optional label, and the amount formatted by the inherited formatBalance.
 */
package se.calrelix.venus.box.exporting;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.digitman.lightxml.XmlNode;

/**
 * Transform a {@link TransactionRecord} object to a Xml node.
 */
class TransactionRecordNodeExporter extends DefaultXmlNodeExporter {

	private TransactionRecord transactionRecord;

	TransactionRecordNodeExporter(TransactionRecord transactionRecord) {
		this.transactionRecord = transactionRecord;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XmlNode getXmlNode() {

		XmlNode result = BoxDocumentNode.TRANSACTION.createNode();
		// String.valueOf writes "null" for a missing row number; the voucher exporter assigns row
		// numbers before this is called.
		result.addAttribute("row", String.valueOf(transactionRecord.getRowNumber()));
		result.addAttribute("account-number", String.valueOf(transactionRecord.getAccount().getNumber()));

		if (transactionRecord.getText() != null
				&& !transactionRecord.getText().equals("")) {
			// The label is written only when the text is non-empty.
			result.addAttribute("label", transactionRecord.getText());
		}

		result.addAttribute("balance", formatBalance(transactionRecord.getAmount()));

		return result;
	}
}
