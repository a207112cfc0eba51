/*
 * Builds the XML element for an accounting plan under a tag chosen by the caller. It records the
 * plan type, then adds one child per account from the account exporter. Each child gets one SRU
 * child per code that the form provider returns for that account.
 */
package se.calrelix.venus.box.exporting;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.resource.taxreturnform.FormProvider;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

class AccountListNodeExporter extends DefaultXmlNodeExporter {
	
	private AccountingPlan accountingPlan;
	private String tagName;
	private static final String DEFAULT_TAX_RETURN_FORM = "INK2";
	/**
	 * Every instance reads codes from the INK2 form; only the plan and the tag name vary.
	 */
	private FormProvider provider = new FormProvider(DEFAULT_TAX_RETURN_FORM);
	
	AccountListNodeExporter(AccountingPlan accountingPlan, String tagName) {
		this.accountingPlan = accountingPlan;
		this.tagName = tagName;
	}

	public XmlNode getXmlNode() {
		XmlNode result = NodeFactory.createNode(tagName);
		// A plan without a type is written as "EUBAS97".
		String type = accountingPlan.getType() == null ? "EUBAS97" : accountingPlan.getType();
		result.addAttribute("accounting-plan-type", type);
		for (Account account : accountingPlan.getAccounts()) {
			XmlNode accountNode = new AccountNodeExporter(account).getXmlNode();
			// A null account node is left out together with its codes.
			if (accountNode != null) {
				for (String code : provider.getCodes(account)) {
					XmlNode sru = BoxDocumentNode.SRU.createNode();
					sru.addText(code);
					accountNode.addChild(sru);
				}
				result.addChild(accountNode);
			}
		}
		return result;
	}
}
