/*
 * Converts one account into an ACCOUNT element. Number, label and blocked flag are always written.
 * Previous-year number, description, balances and unit are added only when present and non-empty
 * or non-zero.
 */
package se.calrelix.venus.box.exporting;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.Account;
import se.digitman.lightxml.XmlNode;

class AccountNodeExporter extends DefaultXmlNodeExporter {
	
	private Account account;
	
	AccountNodeExporter(Account account) {
		this.account = account;
	}

	public XmlNode getXmlNode() {
		XmlNode result = BoxDocumentNode.ACCOUNT.createNode();
		result.addAttribute("number", account.getNumber());
		// The previous-year number is written only when it is set, non-empty and different from
		// the current number.
		if (account.getNumberLastYear() != null && !account.getNumberLastYear().equals("") && !account.getNumberLastYear().equals(account.getNumber())) {
			result.addAttribute("number-previous-year", account.getNumberLastYear());
		}
		// A missing name becomes an empty label, so the label attribute is always present.
		result.addAttribute("label", (account.getName() != null ? account.getName() : ""));
		if (account.getDescription() != null && !account.getDescription().equals("")) {
			result.addAttribute("description", account.getDescription());
		}
		
		// Balance accounts carry opening and closing balances. Other accounts carry their
		// accumulated balance as "result".
		if (account.isBalanceAccount()) {
			// Null or zero balances are omitted. Other values are written with two decimals and a
			// dot, e.g. 1234.5 becomes "1234.50".
			if (account.getOpeningBalance() != null && account.getOpeningBalance() != 0.00)
				result.addAttribute("opening-balance", formatBalance(account.getOpeningBalance()));
			if (account.getAccumulatedBalance() != null && account.getAccumulatedBalance() != 0.00)
				result.addAttribute("closing-balance", formatBalance(account.getAccumulatedBalance()));
		} else {
			if (account.getAccumulatedBalance() != null && account.getAccumulatedBalance() != 0.00)
				result.addAttribute("result", formatBalance(account.getAccumulatedBalance()));
		}
		
		if (account.getUnit() != null && !account.getUnit().equals("")) {
			result.addAttribute("unit", account.getUnit());
		}
		// The blocked flag is written as "true" or "false".
		result.addAttribute("blocked", String.valueOf(account.isBlocked()));

		return result;
	}
}
