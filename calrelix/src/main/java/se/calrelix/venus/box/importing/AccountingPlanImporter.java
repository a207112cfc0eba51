/*
 * Turns an XML accounts node into an AccountingPlan holding one Account per account child, each
 * built by AccountImporter and linked back to the plan. A validation pass over the children runs
 * first, so an unsupported plan is rejected with a BoxException before any account is created.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.box.BoxException;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.digitman.lightxml.XmlNode;

public class AccountingPlanImporter implements DomainObjectImporter<AccountingPlan> {
    
    private final XmlNode xmlNode;
    
    public AccountingPlanImporter(XmlNode xmlNode) {
        this.xmlNode = xmlNode;
    }
    
    @Override
    public AccountingPlan getDomainObject() {
        validateAccountingPlan();
        AccountingPlan resultingAccountingPlan = new AccountingPlan();
        // Without the attribute the type falls back to the fixed string EUBAS97.
        if(xmlNode.hasAttribute("accounting-plan-type")) {
            resultingAccountingPlan.setType(xmlNode.getAttribute("accounting-plan-type"));
        } else {
            resultingAccountingPlan.setType("EUBAS97");
        }
        for(XmlNode accountNode : xmlNode.getChildren("account")) {
            Account account = new AccountImporter(accountNode).getDomainObject();
            account.setAccountingPlan(resultingAccountingPlan);
            resultingAccountingPlan.addAccount(account);
        }
        return resultingAccountingPlan;
    }
    
    private void validateAccountingPlan() {
        for(XmlNode accountNode : xmlNode.getChildren("account")) {
            // Account 1910 rejects the plan only when it has a label that, lowercased, lacks
            // "kassa": "Kassa" passes, "Bank" throws, and no label passes.
            if(accountNode.getAttribute("number").equals("1910") && accountNode.hasAttribute("label") && !accountNode.getAttribute("label").toLowerCase().contains("kassa")) {
                throw new BoxException("Programmet stöder inte den importerade kontoplanen. Kontakta programsupporten för hjälp.", null);
            }
        }
    }
}
