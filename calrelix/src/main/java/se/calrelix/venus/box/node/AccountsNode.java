/*
 * Node heading the chart of accounts. A BAS96 plan gets an error icon and a tooltip saying the
 * plan type is not supported, and the node has its own help page.
 */
package se.calrelix.venus.box.node;

import org.openide.util.HelpCtx;

import se.calrelix.venus.base.help.BaseHelp;
import se.digitman.lightxml.XmlNode;

public class AccountsNode extends AbstractBoxNode {

    public AccountsNode(XmlNode xmlNode) {
        super(xmlNode);
    }

    @Override
    protected void setup() {
        setName("Kontoplan");
        setIcon(isAcceptedAccountingPlan() ? "table" : "table_error");
    }

    @Override
    public String getShortDescription() {
        // A null description means accepted plans show no tooltip.
        return isAcceptedAccountingPlan() ? null : "<html>Kontoplanen är av den äldre typen \"BAS96\" och programmet stöder inte den.<br/>Kontakta vår support om du vill ha hjälp med konvertering.</html>";
    }

    private boolean isAcceptedAccountingPlan() {
        // A plan is rejected only when the attribute exists and equals "bas96" ignoring case.
        // "BAS96" is rejected, while a missing attribute or any other value is accepted.
        return !(getXmlNode().hasAttribute("accounting-plan-type") && getXmlNode().getAttribute("accounting-plan-type").equalsIgnoreCase("bas96"));
    }

    @Override
    public HelpCtx getHelpCtx() {
        return BaseHelp.getInstance().getHelpPage("Konton vid import");
    }

}
