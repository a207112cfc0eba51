/*
 * Builds the accounting scheme report for one tax return form. The constructor loads the year's
 * tax return forms and the accounting scheme definition, starts the result document with header
 * attributes and indexes the financial year's accounts by number. parse merges the chosen form
 * with the scheme through an XSL transform. It then walks the merged tree with parseXmlNode,
 * copying its node structure and attaching each field's matching accounts and balances, and
 * finally transforms the result with the accounting scheme report template. parse extends the
 * parsedXmlSource root created in the constructor, so each call appends to the same result.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import se.calrelix.venus.accounting.document.resource.ReportTemplate;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.service.document.AbstractAssembler;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.lightxml.transform.XmlTransformer;
import se.digitman.util.DateUtilities;
import se.digitman.util.resource.ResourceLoader;

/**
 * Parses an account tax return form mapping and account list into a summary sheet
 * representing the accounting scheme as in "räkenskapsschema".
 */
public class AccountingSchemeAssembler extends AbstractAssembler {

    private final XmlDocument taxReturnFormDoc;
    private final XmlDocument accountingSchemeDoc;
    private XmlDocument parsedXmlSource;
    private final String taxForm;
    /**
     * Keyed by account number; parseXmlNode matches these keys against account number prefixes
     * from the scheme. Being a HashMap, it gives the accounts under a field no defined order.
     */
    Map<String, Account> availableAccounts = new HashMap<String, Account>();
    
    /**
     * Form used by the one-argument constructor; it must equal the name attribute of a form
     * element in the tax return forms file to be selected.
     */
    private static final String DEFAULT_TAX_FORM = "INK2";

    public AccountingSchemeAssembler(Session session) {
        this(session, DEFAULT_TAX_FORM);
    }

    public AccountingSchemeAssembler(Session session, String taxForm) {

        this.taxForm = taxForm;

        // The tax return forms are selected by the year of the financial year's stop date
        String year = String.format("%tY", session.getFinancialYear().getStopDate());
        // A stop date in year YYYY loads tax-return-forms-YYYY.xml, and that resource must exist
        // for the year.
        taxReturnFormDoc = new XmlDocument(new DocumentToXmlNodeParser(ResourceLoader.getResourceAsStream("/se/calrelix/venus/core/resource/taxreturnform/tax-return-forms-" + year + ".xml")).parse());
        accountingSchemeDoc = new XmlDocument(new DocumentToXmlNodeParser(ResourceLoader.getResourceAsStream("/se/calrelix/venus/accounting/document/resource/accounting-scheme.xml")).parse());

        // Root of the result; the header attributes are set here, and parse later adds the
        // description and the scheme tree.
        parsedXmlSource = new XmlDocument(NodeFactory.createNode("result"));
        parsedXmlSource.getRoot().addAttribute("form", taxForm);
        parsedXmlSource.getRoot().addAttribute("label", "Räkenskapsschema");
        parsedXmlSource.getRoot().addAttribute("company-name", session.getOrganisation().getName());
        parsedXmlSource.getRoot().addAttribute("report-date", new DateUtilities(new Date()).toString());

        Long fyId = session.getFinancialYearId();
        // Only accounts of the session's financial year are indexed, so fields can only pick up
        // those.
        List<Account> aps = session.getAccountService().findAccountsByFinancialYearId(fyId);
        for (Account account : aps) {
            availableAccounts.put(account.getNumber(), account);
        }
    }

    /**
     * The accounting scheme is built by parse().
     */
    @Override
    public XmlDocument process() {
        return parse();
    }

    /**
     * The merge stylesheet and the report template are loaded as resources on each call. The first
     * turns the combined form and scheme into the tree walked below, and the second formats the
     * filled result.
     */
    public XmlDocument parse() {
        XmlDocument xmlSource = createXmlSource(taxForm);
        StreamSource xslSource = new StreamSource(ResourceLoader.getResourceAsStream("/se/calrelix/venus/accounting/document/resource/accounting-scheme-merge.xsl"));
        XmlNode accountingSchemeSource = new XmlTransformer(xmlSource, xslSource).process();
        // The merged tree's description is copied to the result root before its children are
        // walked.
        parsedXmlSource.getRoot().addAttribute("description", accountingSchemeSource.getAttribute("description"));
        parseXmlNode(parsedXmlSource.getRoot(), accountingSchemeSource);

        return new XmlDocument(new XmlTransformer(parsedXmlSource, ReportTemplate.ACCOUNTING_SCHEME.getResourceAsStream()).process());
    }

    /**
     * Recursively copies the merged tree into parent. Each node element becomes a node with its
     * label, and its children are handled the same way. Each field element becomes a field with
     * its matching accounts. Any other element is skipped together with its children.
     */
    private void parseXmlNode(XmlNode parent, XmlNode currentNode) {

        for (XmlNode node : currentNode.getChildren()) {

            if (node.getName().equals("node")) {
                XmlNode nodeToAdd = NodeFactory.createNode("node");
                nodeToAdd.addAttribute("label", node.getAttribute("label"));
                parseXmlNode(nodeToAdd, node);
                parent.addChild(nodeToAdd);

            } else if (node.getName().equals("field")) {

                XmlNode nodeToAdd = NodeFactory.createNode("field");
                int sum = 0;
                nodeToAdd.addAttribute("field", node.getAttribute("field"));
                nodeToAdd.addAttribute("description", node.getAttribute("description"));

                if (node.hasAttribute("code")) {
                    nodeToAdd.addAttribute("code", node.getAttribute("code"));
                }
                if (node.hasAttribute("income-code")) {
                    nodeToAdd.addAttribute("income-code", node.getAttribute("income-code"));
                }
                if (node.hasAttribute("cost-code")) {
                    nodeToAdd.addAttribute("cost-code", node.getAttribute("cost-code"));
                }

                // The excluded-accounts children are gathered before any accounts prefix is
                // scanned, so every prefix of this field is filtered by the same list.
                List<String> excludedAccounts = new ArrayList<String>();
                List<XmlNode> accountNodes = new ArrayList<XmlNode>();

                for (XmlNode excludedAccountsNode : node.getChildren("excluded-accounts")) {
                    excludedAccounts.add(excludedAccountsNode.getAttribute("number"));
                }

                for (XmlNode accountsNode : node.getChildren("accounts")) {

                    // An account belongs to the field when its number starts with the accounts
                    // prefix and with no excluded prefix. With prefix "30" and exclusion "3041",
                    // account 3010 is included and 3041 is not. An account matched by two accounts
                    // prefixes, such as "3" and "30", is added once per match.
                    for (String accountNumber : availableAccounts.keySet()) {

                        if (accountNumber.startsWith(accountsNode.getAttribute("number"))) {
                            boolean add = true;
                            for (String exclude : excludedAccounts) {
                                if (accountNumber.startsWith(exclude)) {
                                    add = false;
                                    break;
                                }
                            }
                            // An account with neither opening balance nor transactions has no
                            // accumulated balance and adds nothing, so it is left out.
                            if (add && availableAccounts.get(accountNumber).getAccumulatedBalance() != null) {
                                XmlNode accountNodeToAdd = NodeFactory.createNode("account");
                                accountNodeToAdd.addAttribute("number", accountNumber);

                                Double accumulatedBalance = 0.0;
                                // Accounts 2000-8979 are reported with reversed sign
                                if (Integer.valueOf(accountNumber) >= 2000 && Integer.valueOf(accountNumber) < 8980) {
                                    accumulatedBalance = 0- availableAccounts.get(accountNumber).getAccumulatedBalance();
                                } else {
                                    accumulatedBalance = availableAccounts.get(accountNumber).getAccumulatedBalance();
                                }
                                accountNodeToAdd.addAttribute("accumulated-balance", accumulatedBalance.toString());
                                // The result attribute is copied only when it is present and
                                // non-empty.
                                if (accountsNode.getAttribute("result") != null && !accountsNode.getAttribute("result").equals("")) {
                                    accountNodeToAdd.addAttribute("result", accountsNode.getAttribute("result"));
                                }

                                accountNodes.add(accountNodeToAdd);
                            }
                        }
                    }
                }
                
                // The field is appended even when no account matched, which leaves it without
                // account children.
                for (XmlNode accountNode : accountNodes) {
                    nodeToAdd.addChild(accountNode);
                }

                parent.addChild(nodeToAdd);
            }
        }
    }

    // Combines the selected tax return form with the accounting scheme
    private XmlDocument createXmlSource(String taxForm) {

        XmlDocument xmlSource = new XmlDocument(NodeFactory.createNode("result"));

        // Only the first form whose name equals taxForm is added; when none matches, the source
        // holds just the accounting scheme.
        for (XmlNode formNode : taxReturnFormDoc.getRoot().getChildren("form")) {
            if (formNode.getAttribute("name").equals(taxForm)) {
                xmlSource.getRoot().addChild(formNode);
                break;
            }
        }

        // The scheme root is added after the form, so it comes second among the children of
        // result.
        xmlSource.getRoot().addChild(accountingSchemeDoc.getRoot());
        return xmlSource;
    }
}
