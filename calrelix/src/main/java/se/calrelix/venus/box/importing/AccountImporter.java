/*
 * Builds an Account from the attributes of one XML account node; only number is always read, and
 * each optional attribute is copied only when present, so absent ones leave the Account's own
 * values.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.core.domain.Account;
import se.digitman.lightxml.XmlNode;

public class AccountImporter implements DomainObjectImporter<Account> {
    
    private final XmlNode xmlNode;
    
    public AccountImporter(XmlNode xmlNode) {
        this.xmlNode = xmlNode;
    }
    
    @Override
    public Account getDomainObject() {
        Account resultingAccount = new Account();
        resultingAccount.setNumber(xmlNode.getAttribute("number"));
        if(xmlNode.hasAttribute("number-previous-year")) {
            resultingAccount.setNumberLastYear(xmlNode.getAttribute("number-previous-year"));
        }
        if(xmlNode.hasAttribute("label")) {
            resultingAccount.setName(xmlNode.getAttribute("label"));
        }
        if(xmlNode.hasAttribute("opening-balance")) {
            // Double.valueOf throws NumberFormatException on a non-numeric value, which aborts the
            // import of the node.
            resultingAccount.setOpeningBalance(Double.valueOf(xmlNode.getAttribute("opening-balance")));
        }
        // Only the exact strings "true" or "1" block the account; "TRUE", "yes" or a missing
        // attribute give false.
        resultingAccount.setBlocked(xmlNode.hasAttribute("blocked") && (xmlNode.getAttribute("blocked").equals("true") || xmlNode.getAttribute("blocked").equals("1")));
        if(xmlNode.hasAttribute("unit")) {
            resultingAccount.setUnit(xmlNode.getAttribute("unit"));
        }
        return resultingAccount;
    }
}
