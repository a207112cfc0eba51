/*
 * Builds a FinancialYear from an XML node: dates from the begins and ends attributes, then status
 * and optional preliminary tax, then an accounting plan from an accounts child and one voucher
 * number series per voucher-number-series child of vouchers. Each nested object comes from its own
 * importer and is linked back to the year before being added, and AccountingPlanImporter may throw
 * for an unsupported plan.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class FinancialYearImporter implements DomainObjectImporter<FinancialYear> {
    
    private final XmlNode xmlNode;
    
    public FinancialYearImporter(XmlNode xmlNode) {
        this.xmlNode = xmlNode;
    }
    
    @Override
    public FinancialYear getDomainObject() {
        FinancialYear resultingFinancialYear = new FinancialYear(
                new DateUtilities(xmlNode.getAttribute("begins")).get(),
                        new DateUtilities(xmlNode.getAttribute("ends")).get());
        resultingFinancialYear.setStatus(getBoxStatus());
        if(xmlNode.hasAttribute("preliminary-tax")) {
            resultingFinancialYear.setPreliminaryTax(Double.valueOf(xmlNode.getAttribute("preliminary-tax")));
        }
        if(xmlNode.hasChildNamed("accounts")) {
            AccountingPlan accountingPlan = new AccountingPlanImporter(xmlNode.getChild("accounts")).getDomainObject();
            accountingPlan.setFinancialYear(resultingFinancialYear);
            resultingFinancialYear.setAccountingPlan(accountingPlan);
        }
        if(xmlNode.hasChildNamed("vouchers")) {
            for(XmlNode voucherNumberSeriesNode : xmlNode.getChild("vouchers").getChildren("voucher-number-series")) {
                VoucherNumberSeries series = new VoucherNumberSeriesImporter(voucherNumberSeriesNode).getDomainObject();
                series.setFinancialYear(resultingFinancialYear);
                resultingFinancialYear.addVoucherNumberSeries(series);
            }
        }
        
        return resultingFinancialYear;
    }
    
    /**
     * Without a status attribute DEFAULT_STATUS is kept; otherwise hyphens become underscores and
     * the text is uppercased, so "a-b" looks up constant A_B, and a value with no matching
     * constant makes valueOf throw IllegalArgumentException.
     */
    private FinancialYear.Status getBoxStatus() {
        FinancialYear.Status result = FinancialYear.DEFAULT_STATUS;
        if(xmlNode.hasAttribute("status")) {
            result = FinancialYear.Status.valueOf(xmlNode.getAttribute("status").replaceAll("-", "_").toUpperCase());
        }
        return result;
    }
}
