/*
 * Builds the organisation element of the export from an Organisation and a list of financial
 * years. Scalar fields become attributes (id, giro numbers, VAT flag, name, type, VAT period).
 * Identity number, seat, addresses, homepage, tax accounts and financial years become child nodes.
 * Addresses, tax accounts and each financial year are rendered by their own exporters, and their
 * nodes are attached here.
 */
package se.calrelix.venus.box.exporting;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.digitman.lightxml.XmlNode;

/**
 * Transform a {@link Organisation} object to a Xml node.
 */
class OrganisationNodeExporter extends DefaultXmlNodeExporter {

	private Organisation organisation;
	private List<FinancialYear> financialYears = new ArrayList<FinancialYear>();

	OrganisationNodeExporter(Organisation organisation,
			List<FinancialYear> financialYears) {
		this.organisation = organisation;
		// The years are copied into this exporter's own list, so later changes to the caller's
		// list do not alter the export; a null list fails here with a NullPointerException.
		this.financialYears.addAll(financialYears);
	}

	@Override
	public XmlNode getXmlNode() {

		XmlNode result = BoxDocumentNode.ORGANISATION.createNode();

		// The id is the database name up to its last underscore, for example "shop_2" gives
		// "shop"; a name without an underscore makes lastIndexOf return -1 and substring throw.
		result.addAttribute("id", organisation.getDatabaseName().substring(0, 
				organisation.getDatabaseName().lastIndexOf("_")));
		
		// Null or empty giro numbers leave the attribute out rather than writing an empty value;
		// the same rule applies to the identity number and seat below.
		if (organisation.getBankgiro() != null
				&& !organisation.getBankgiro().equals("")) {
			result.addAttribute("bankgiro", organisation.getBankgiro());
		}
		if (organisation.getPlusgiro() != null
				&& !organisation.getPlusgiro().equals("")) {
			result.addAttribute("plusgiro", organisation.getPlusgiro());
		}

		result.addAttribute("is-vat-registered", String
				.valueOf(organisation.isVatRegistered()));

		result.addAttribute("name", organisation.getName());
		result
				.addAttribute("organisation-type", organisation
						.getOrganisationType().getLabel());

		if (organisation.getCorporateIdentityNumber() != null
				&& !organisation.getCorporateIdentityNumber().equals("")) {
			result.addChild(BoxDocumentNode.CORPORATE_IDENTITY_NUMBER
					.createNode(organisation.getCorporateIdentityNumber()));
		}

		if (organisation.getSeat() != null && !organisation.getSeat().equals("")) {
			result.addChild(BoxDocumentNode.SEAT.createNode(organisation.getSeat()));
		}

		result.addAttribute("vat-period", organisation.getOrganisationVatPeriod()
				.getLabel());

		XmlNode invoiceAddress = new AddressNodeExporter(organisation
				.getInvoiceAddress()).getXmlNode();
		// A null result from the address exporter means no address child is added; otherwise a
		// label attribute tells the invoice and delivery addresses apart.
		if (invoiceAddress != null) {
			invoiceAddress.addAttribute("label", "invoice");
			result.addChild(invoiceAddress);
		}
		
		XmlNode deliveryAddress = new AddressNodeExporter(organisation
				.getDeliveryAddress()).getXmlNode();
		if (deliveryAddress != null) {
			deliveryAddress.addAttribute("label", "delivery");
			result.addChild(deliveryAddress);
		}

		// Only null is checked here, so an empty URL still yields a homepage node.
		if (organisation.getUrl() != null) {
			result.addChild(BoxDocumentNode.HOMEPAGE.createNode(organisation
					.getUrl()));
		}

		XmlNode taxAccounts = (new TaxAccountsNodeExporter(organisation))
				.getXmlNode();
		// The tax accounts node is always attached, even when it has no children.
		result.addChild(taxAccounts);

		XmlNode financialYearNodes = BoxDocumentNode.FINANCIAL_YEARS
				.createNode();
		for (FinancialYear financialYear : financialYears) {
			XmlNode financialYearNode = new FinancialYearNodeExporter(
					financialYear).getXmlNode();
			// A financial year whose node has no children is dropped, but the financial-years
			// wrapper is always added, even when empty.
			if (financialYearNode.getChildren().size() > 0) {
				financialYearNodes.addChild(financialYearNode);
			}
		}
		result.addChild(financialYearNodes);

		return result;
	}
}
