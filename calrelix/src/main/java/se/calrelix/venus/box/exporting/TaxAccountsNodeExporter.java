/*
 * Loads all tax accounts of the organisation's database through its session, then renders them as
 * a tax-accounts element with one child per account that has account numbers. Each child carries
 * the account's name and account numbers as attributes.
 */
package se.calrelix.venus.box.exporting;

import java.util.List;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.TaxAccount;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.digitman.lightxml.XmlNode;

/**
 * Transform the tax accounts of an {@link Organisation} to a Xml node.
 */
class TaxAccountsNodeExporter extends DefaultXmlNodeExporter {

	private List<TaxAccount> taxAccounts;

	/**
	 * Constructor.
	 * 
	 * @param organisation
	 *            the organisation whose tax accounts are exported
	 */
	public TaxAccountsNodeExporter(Organisation organisation) {

		// The query runs once, when the exporter is constructed, not when getXmlNode is called.
		Session session = HandlerFactory.getSessionHandler().getSession(
				organisation.getDatabaseName());
		this.taxAccounts = session.getTaxAccountService().findAll();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XmlNode getXmlNode() {

		XmlNode result = BoxDocumentNode.TAX_ACCOUNTS.createNode();

		for (TaxAccount taxAccount : taxAccounts) {
			// Accounts with null or empty account numbers are skipped, so the element may end up
			// with no children.
			if (taxAccount.getAccountNumbers() == null
					|| taxAccount.getAccountNumbers().equals("")) {
				continue;
			}

			XmlNode taxAccountNode = BoxDocumentNode.TAX_ACCOUNT.createNode();
			taxAccountNode.addAttribute("name", taxAccount.getName());
			taxAccountNode.addAttribute("account-numbers", taxAccount
					.getAccountNumbers());
			result.addChild(taxAccountNode);
		}

		return result;
	}
}
