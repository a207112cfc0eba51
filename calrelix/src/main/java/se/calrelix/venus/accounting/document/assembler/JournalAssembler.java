/*
 * Builds the journal report XML for a period. The constructor converts the organisation to an XML
 * document once. process() adds the period dates and history flag to that document's root, removes
 * three namespace attributes and runs it through the preliminary journal template, which yields a
 * period node holding voucher nodes and their rows. On that result it may keep only rows for the
 * requested accounts, may fold substituted rows in as numbered history under a current
 * transaction, and then sets or blanks each signature. Last, it writes the row count onto the
 * period node.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import se.calrelix.venus.accounting.document.resource.ReportTemplate;
import se.calrelix.venus.box.exporting.OrganisationToBoxDocumentParser;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.document.AbstractAssembler;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.lightxml.transform.XmlTransformer;

public class JournalAssembler extends AbstractAssembler {
    private final Date beginDate;
    private final Date endDate;
    private final List<Account> accounts;
    private final boolean showHistory;
    private XmlDocument boxDoc;
    /**
     * Running row total, added to by includeSignaturesAndRecalcNumberOfTransactions and then
     * written as the period's number-of-transactions attribute.
     */
    private int nbrOfTransactions = 0;

    public JournalAssembler(Organisation organisation, Date beginDate, Date endDate) {
        // An empty account list makes process skip filterAccounts, so every voucher stays; history
        // is off.
        this(organisation, beginDate, endDate, Collections.EMPTY_LIST, false);
    }

    public JournalAssembler(Organisation organisation, Date beginDate, Date endDate, List<Account> accounts, boolean showHistory) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.showHistory = showHistory;
        // process adds its attributes to this document, built here once per assembler.
        this.boxDoc = new OrganisationToBoxDocumentParser(organisation).process();
        this.accounts = accounts;
    }

    public XmlDocument process() {
        // These root attributes are set before the transform, so they are part of the template's
        // input.
        boxDoc.getRoot().addAttribute("period-start", beginDate);
        boxDoc.getRoot().addAttribute("period-end", endDate);
        boxDoc.getRoot().addAttribute("show-history", String.valueOf(showHistory));
        removeNameSpaceAttributes(boxDoc);
        XmlDocument prelDoc = new XmlDocument(new XmlTransformer(boxDoc, ReportTemplate.JOURNAL_PRELIMINARY.getResourceAsStream()).process());
        // Filtering runs before addHistory, so substituted rows for accounts outside the list are
        // already gone when history is built.
        if (!accounts.isEmpty()) {
            filterAccounts(prelDoc);
        }
        if (showHistory) {
            addHistory(prelDoc);
        }
        // signaturer i enlighet med showHistory och recalc antal transaktioner:
        includeSignaturesAndRecalcNumberOfTransactions(prelDoc, showHistory);
        prelDoc.getRoot().getChild("period").addAttribute("number-of-transactions", nbrOfTransactions);
        return prelDoc;
    }

    private void removeNameSpaceAttributes(XmlDocument boxDoc) {
        boxDoc.getRoot().removeAttribute("xmlns");
        boxDoc.getRoot().removeAttribute("xmlns:xsi");
        boxDoc.getRoot().removeAttribute("xsi:schemaLocation");
    }

    private void filterAccounts(XmlDocument prelDoc) {
        //get all account numbers and add them to a list for later comparison
        List<String> accountNumbers = new ArrayList<String>();
        for (Account account : accounts) {
            accountNumbers.add(account.getNumber());
        }
        //get voucher nodes, include them only if it has transactions with the accounts
        for (XmlNode voucherNode : prelDoc.getRoot().getChild("period").getChildren("voucher")) {
            List<XmlNode> transactions = new ArrayList<XmlNode>();
            boolean removeVoucherNode = true;
            //iterate over the transactions in the voucher and collect those
            //that use one of the requested account numbers
            for (Iterator<XmlNode> transactionsIterator = new LinkedList<XmlNode>(voucherNode.getChildren()).iterator(); transactionsIterator.hasNext();) {
                XmlNode transactionNode = transactionsIterator.next();
                if (accountNumbers.contains(transactionNode.getAttribute("account-number"))) {
                    transactions.add(transactionNode);
                    removeVoucherNode = false;
                }
            }
            //if the voucher has no transactions with the set of accounts requested
            //then we remove it
            if (removeVoucherNode) {
                // A voucher with no row on a listed account is dropped entirely.
                voucherNode.getParent().removeChild(voucherNode);
            } //else we remove all children in the affected voucher and add only the selected transactions 
            //to the affected voucher
            else {
                // Non-matching rows are removed and the matching ones re-added in their original
                // order; for example, rows on 1930, 3010 and 2611 with only 3010 requested leave
                // just the 3010 row.
                voucherNode.removeChildren();
                voucherNode.addChildren(transactions);
            }
        }
    }

    private void addHistory(XmlDocument prelDoc) {
        for (XmlNode voucherNode : prelDoc.getRoot().getChild("period").getChildren("voucher")) {
            // Only vouchers marked with has-history are touched; the others keep their rows as
            // they are.
            if (voucherNode.hasAttribute("has-history")) {
                // First pass: a substituted row whose account, label, debit and credit all equal
                // those of some current transaction carries no change, so it is removed before
                // history is built.
                for (XmlNode substitutedNode : voucherNode.getChildren("substituted-transaction")) {
                    for (XmlNode nodeToKeep : voucherNode.getChildren("transaction")) {
                        removeDuplicatedNodes(nodeToKeep, substitutedNode, voucherNode);
                    }
                }
                // Revisions count down in document order; with three substituted rows left, the
                // first gets rev 3, the next 2 and the last 1.
                int rev = voucherNode.getChildren("substituted-transaction").size();
                List<XmlNode> historyNodes = new ArrayList<XmlNode>();
                for (XmlNode substitutedNode : voucherNode.getChildren("substituted-transaction")) {
                    historyNodes.add(updateHistoryNode(substitutedNode, rev--));
                    // Each substituted row is replaced by its history copy, so none stays directly
                    // under the voucher.
                    voucherNode.removeChild(substitutedNode);
                }
                // The whole history list goes under a single transaction: the first one whose row
                // matches any history row. If none matches, the history copies are dropped, since
                // the substituted rows are already removed.
                if (isTransactionHistory(voucherNode, historyNodes)) {
                    getTransactionNodeWithHistory(voucherNode, historyNodes).addChildren(historyNodes);
                }
            }
        }
    }

    /**
     * Transactions are scanned in order and each is checked against every history row; for
     * transaction rows 1 and 2 and history rows 2 and 3, row 2 is returned. Returns null if
     * nothing matches or the list is empty.
     */
    private XmlNode getTransactionNodeWithHistory(XmlNode voucherNode, List<XmlNode> historyNodes) {
        for (XmlNode transaction : voucherNode.getChildren("transaction")) {
            for (XmlNode transactionHistory : historyNodes) {
                if (transaction.getAttribute("row").equals(transactionHistory.getAttribute("row"))) {
                    return transaction;
                }
            }
        }
        return null;
    }

    private boolean isTransactionHistory(XmlNode voucherNode, List<XmlNode> historyNodes) {
        return getTransactionNodeWithHistory(voucherNode, historyNodes) != null;
    }

    private void removeDuplicatedNodes(XmlNode nodeToKeep, XmlNode substitutedNode, XmlNode voucherNode) {
        if (nodesAreEqual(nodeToKeep, substitutedNode)) {
            voucherNode.removeChild(substitutedNode);
        }
    }

    /**
     * Row, signature and date are not compared, so rows that differ only in those attributes count
     * as equal.
     */
    private boolean nodesAreEqual(XmlNode nodeToKeep, XmlNode substitutedNode) {
        if (!nodeToKeep.getAttribute("account-number").equals(substitutedNode.getAttribute("account-number"))) {
            return false;
        } else if (!nodeToKeep.getAttribute("account-label").equals(substitutedNode.getAttribute("account-label"))) {
            return false;
        } else if (!nodeToKeep.getAttribute("debit").equals(substitutedNode.getAttribute("debit"))) {
            return false;
        } else if (!nodeToKeep.getAttribute("credit").equals(substitutedNode.getAttribute("credit"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies the substituted row's data into a new transaction node marked substituted="true". The
     * row attribute is parsed as an integer, so a non-numeric row throws NumberFormatException.
     */
    private XmlNode updateHistoryNode(XmlNode substitutedNode, int rev) throws NumberFormatException {
        XmlNode historyNode = NodeFactory.createNode("transaction");
        historyNode.addAttribute("row", Integer.valueOf(substitutedNode.getAttribute("row")));
        historyNode.addAttribute("rev", rev);
        historyNode.addAttribute("account-number", substitutedNode.getAttribute("account-number"));
        historyNode.addAttribute("account-label", substitutedNode.getAttribute("account-label"));
        historyNode.addAttribute("debit", substitutedNode.getAttribute("debit"));
        historyNode.addAttribute("credit", substitutedNode.getAttribute("credit"));
        historyNode.addAttribute("signature", substitutedNode.getAttribute("signature"));
        historyNode.addAttribute("date", substitutedNode.getAttribute("date"));
        historyNode.addAttribute("substituted", "true");
        return historyNode;
    }

    /**
     * With signatures off, each signature becomes an empty string rather than being removed. Every
     * direct child of every child of period is counted, together with the history rows under it.
     */
    private void includeSignaturesAndRecalcNumberOfTransactions(XmlDocument prelDoc, boolean includeSignatures) {
        XmlNode periodRoot = prelDoc.getRoot().getChild("period");
        for (XmlNode voucher : periodRoot.getChildren()) {
            for (XmlNode transaction : voucher.getChildren()) {
                // With signatures on, a fixed prefix is put in front of the stored value, so a
                // signature "X" becomes "Skapad av X".
                transaction.addAttribute("signature", includeSignatures ? "Skapad av " + transaction.getAttribute("signature") : "");
                // For example, a transaction holding two history rows adds 3 to the count.
                nbrOfTransactions += 1 + transaction.getChildren("transaction").size();
            }
        }
    }
}
