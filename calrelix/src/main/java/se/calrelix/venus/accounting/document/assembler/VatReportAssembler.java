/*
 * Builds a VAT report XML document under a "report" root from the active session's accounts,
 * transactions and financial year. Fields mapped in taxAccounts get their balances either from
 * period account balances (as absolute values) or from signed transaction sums collected into
 * accountBalanceMap. Derived nodes are then computed by reading those fields back out of root: the
 * amount to pay or return, the preliminary and total amounts, per-account booking rows and
 * turnover bases. polish() finally formats every top-level balance. If there is no active session
 * or financial year, the report root is returned empty; getBalance() exposes the total difference
 * stored by the last process().
 */
package se.calrelix.venus.accounting.document.assembler;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.service.document.AbstractAssembler;
import se.calrelix.venus.core.support.AccountSequencer;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class VatReportAssembler extends AbstractAssembler {

    /**
     * Field numbers whose balances come from period account balances; each is looked up in
     * taxAccounts to get the accounts string.
     */
    private String[] fieldNames = {"05", "06", "07", "08", "20", "21", "22", "23", "24", "35", "36", "37", "38", "39", "40", "41", "42"};
    /**
     * Field numbers whose signed balances are summed from the period's transaction records.
     */
    private String[] vatFieldNames = {"10", "11", "12", "30", "31", "32"};
    /**
     * Maps a field number to the accounts string passed to getBalanceBetweenDates or
     * AccountSequencer.getAccountNumbers.
     */
    private Map<String, String> taxAccounts;
    private XmlNode root;
    /**
     * Node names whose balances polish keeps signed; filled only if a session was active at
     * construction.
     */
    private List<String> absExcludes;
    /**
     * Set by getCalculatedFields to the fieldTotDiff value and returned formatted by getBalance().
     */
    private Double vatBalance = 0.0d;
    private Date startDate;
    private Date endDate;
    private Map<String, String> accountNameMap = new TreeMap<String, String>();
    /**
     * The two-argument constructor passes true, so field48 is negated by default.
     */
    private boolean shiftSignInField48;

    public VatReportAssembler(Date startDate, Date endDate) {
        this(startDate, endDate, true);
    }
    
    public VatReportAssembler(Date startDate, Date endDate, boolean shiftSignInField48) {
        this.startDate = startDate;        
        this.endDate = endDate;
        this.shiftSignInField48 = shiftSignInField48;
        init();
        // The pattern "#" has no fraction digits, so values it formats come out as whole numbers.
        setFormatter(new DecimalFormat("#"));
    }
    
    private void init() {
        if (HandlerFactory.getSessionHandler().getActiveSession() != null) {
            taxAccounts = HandlerFactory.getSessionHandler().getActiveSession().getTaxAccountService().getAllTaxAccountsAsMap();
            // If no tax accounts exist yet, they are populated once and the map is read again.
            if(taxAccounts.isEmpty()) {
                HandlerFactory.getSessionHandler().getActiveSession().getTaxAccountService().populateTaxAccounts();
                taxAccounts = HandlerFactory.getSessionHandler().getActiveSession().getTaxAccountService().getAllTaxAccountsAsMap();
            }
            // fields whose balances keep their sign when polished
            absExcludes = new ArrayList<String>();
            absExcludes.add("field48");
            absExcludes.add("field49");
            absExcludes.add("fieldTotDiff");
        }
    }

    @Override
    public XmlDocument process() {
        // A fresh root for each call; every helper below reads field values back from it by name.
        root = NodeFactory.createNode("report");

        if (HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null) {

            root.addAttribute("organisation-name", HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName());
            root.addAttribute("organisation-number", HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getCorporateIdentityNumber());
            // The date string loses its dashes and keeps only its first six characters.
            root.addAttribute("first-period", new DateUtilities(startDate).toString().replaceAll("-", "").substring(0, 6));
            root.addAttribute("last-period", new DateUtilities(endDate).toString().replaceAll("-", "").substring(0, 6));

            root.addAttribute("date", new DateUtilities(new Date()).toString());
            for (String name : fieldNames) {
                XmlNode node = NodeFactory.createNode("field" + name);
                // Absolute balance, with zero written as an empty string; readers of balance treat
                // null or empty as 0.
                node.addAttribute("balance", getAccountBalanceByPeriod(taxAccounts.get(name)));
                root.addChild(node);
            }

            // Must run before the VAT fields, since it fills accountBalanceMap and the account
            // names used for the account nodes.
            populateAccountBalanceMap();
            for (String name : vatFieldNames) {
                XmlNode node = NodeFactory.createNode("field" + name);
                // Unlike the fields above, these sums keep their sign.
                node.addAttribute("balance", getVatAccountBalanceFromMap(taxAccounts.get(name)).toString());

                root.addChild(node);
            }
            XmlNode node = NodeFactory.createNode("field48");
            if(shiftSignInField48) {
                // With the flag on, a summed 150.0 is written as "-150.0".
                node.addAttribute("balance", -getVatAccountBalanceFromMap(taxAccounts.get("48")).doubleValue() + "");
            }
            else {
                node.addAttribute("balance", getVatAccountBalanceFromMap(taxAccounts.get("48")) + "");
            }

            root.addChild(node);

            // Account rows are added only when tax accounts exist.
            if (!taxAccounts.isEmpty()) {
                root.addChildren(getVatTransactionBalances());
            }

            // Requires every field from 10 to 48 to be in root already, because field49 and the
            // total are computed from them.
            root.addChild(getVatReturnNode());
            root.addChild(getPreliminaryTaxNode());
            root.addChild(getTotalPayOrReturnNode());
            root.addChildren(getCalculatedFields());
            // Runs after every node is added, so every top-level balance, including the derived
            // ones, is formatted.
            polish();
        }

        return new XmlDocument(root);
    }

    private String getAccountBalanceByPeriod(String accountsList) {
        if (accountsList == null) {
            return null;
        }
        // For example, -1200.0 gives "1200.0" and 0.0 gives "".
        Double result = Math.abs(getPeriodBalanceBetweenDates(accountsList));
        return result == 0 ? "" : result.toString();
    }

    private double getPeriodBalanceBetweenDates(String accounts) {
        return HandlerFactory.getSessionHandler().getActiveSession().getAccountService().getBalanceBetweenDates(accounts, startDate, endDate);
    }

    private XmlNode getVatReturnNode() {
        XmlNode node = NodeFactory.createNode("field49");
        Double vatReturn = getVatReturnBalance();

        node.addAttribute("balance", vatReturn.toString());

        return node;
    }

    private XmlNode getPreliminaryTaxNode() {
        XmlNode node = NodeFactory.createNode("preliminaryTaxField");

        Double result = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getPreliminaryTax();

        node.addAttribute("balance", result.toString());

        return node;
    }

    private XmlNode getTotalPayOrReturnNode() {
        XmlNode node = NodeFactory.createNode("totalPayOrReturnField");

        Double result = getVatReturnBalance() + HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getPreliminaryTax();
        node.addAttribute("balance", result.toString());

        return node;
    }

    private Double getVatReturnBalance() {
        return getVatReturnBalance(1);
    }

    /**
     * Returns field48 minus the sum of the six VAT fields. With operator 1 each value is first
     * truncated, so field48 -12.7 and fields -3.9 and -4.2 give -12 - (-3 - 4) = -5.
     */
    private Double getVatReturnBalance(int operator) {
        Double vatReturn = 0d;
        String[] vatNames = {"10", "11", "12", "30", "31", "32"};
        for (String name : vatNames) {
            Double balance = getBalance("field" + name, operator);
            vatReturn = vatReturn - balance;
        }

        Double balance = getBalance("field48", operator);
        vatReturn = balance + vatReturn;

        return vatReturn;
    }

    /**
     * This is field48's fractional part minus the six fields' fractional parts, each with its
     * balance's sign: what the truncation of field49 leaves out. For example, field48 -12.1 and
     * fields -3.25 and -4.5 give -.1 + .25 + .5 = .65.
     */
    private Double getDecimalAccountBalance() {
        Double resultBalance = 0d;
        String[] vatNames = {"10", "11", "12", "30", "31", "32"};
        for (String name : vatNames) {
            Double balance = getDecimalBalance("field" + name);
            resultBalance = resultBalance + balance;
        }

        Double balance = getDecimalBalance("field48");

        resultBalance = balance - resultBalance;

        return resultBalance;
    }

    // returns only the fractional part of the field's balance
    private Double getDecimalBalance(String name) {
        // A missing or empty balance counts as 0.
        Double balance = root.getChild(name).getAttribute("balance") != null && !root.getChild(name).getAttribute("balance").equals("") ? Double.valueOf(root.getChild(name).getAttribute("balance")) : 0.0d;

        // The sign stays, so -12.5 yields -0.5.
        balance = BigDecimal.valueOf(balance).remainder(BigDecimal.ONE).doubleValue();

        return balance;
    }

    private Collection<XmlNode> getCalculatedFields() {
        List<XmlNode> nodes = new ArrayList<XmlNode>();

        XmlNode node;

        Double sum = 0d;
        String[] vatNames = {"10", "11", "12", "30", "31", "32"};
        // Each field's balance is divided by the factor at the same index; field10 at -250 gives
        // fieldOms10 = -1000, and the running sum subtracts it, adding 1000.
        double[] factors = {0.25, 0.12, 0.06, 0.25, 0.12, 0.06};
        for (int i = 0; i < vatNames.length; i++) {
            node = getCalculatedNode(vatNames[i], factors[i]);
            // No-break spaces are stripped before parsing the balance string.
            sum = sum - Double.valueOf(node.getAttribute("balance").replaceAll("\u00a0", ""));
            nodes.add(node);
        }

        node = NodeFactory.createNode("fieldOmsSum");
        node.addAttribute("balance", sum.toString());
        nodes.add(node);

        node = NodeFactory.createNode("fieldBokOms");
        node.addAttribute("balance", formatBalance(getBookedNet(), 1));
        nodes.add(node);

        node = NodeFactory.createNode("fieldTotDiff");
        // The difference is taken between the two formatted values, and it is also kept in
        // vatBalance for getBalance().
        Double totSum = Double.valueOf(formatBalance(sum, 1)) - Double.valueOf(formatBalance(getBookedNet(), 1));
        vatBalance = totSum;
        node.addAttribute("balance", totSum.toString());
        nodes.add(node);

        return nodes;
    }

    private XmlNode getCalculatedNode(String fieldSubfix, double factor) {
        Double balance = getBalance("field" + fieldSubfix) / factor;
        XmlNode node = NodeFactory.createNode("fieldOms" + fieldSubfix);
        node.addAttribute("balance", balance.toString());

        return node;
    }

    private Double getBookedNet() {
        Double result = 0d;
        // These fields were written as absolute values or as empty strings, so every term is zero
        // or positive.
        String[] vatNames = {"05", "06", "07", "08", "20", "21", "22", "23", "24"};

        for (String name : vatNames) {
            result = result + getBalance("field" + name, 0);
        }

        return result;
    }

    private void polish() {
        for (XmlNode node : root.getChildren()) {
            Double balance = node.getAttribute("balance") != null && !node.getAttribute("balance").equals("") ? Double.valueOf(node.getAttribute("balance")) : 0.0d;
            // For example, field10 at -250 is written as formatted 250, while field49 at -5 keeps
            // its sign.
            if (!absExcludes.contains(node.getName())) {
                node.addAttribute("balance", formatBalance(Math.abs(balance), 1));
            } else {
                node.addAttribute("balance", formatBalance(Double.valueOf(balance), 1));
            }
        }
    }

    private Double getBalance(String name) {
        return getBalance(name, 0);
    }

    // operator 0 reads the full balance, operator 1 drops its decimals
    private Double getBalance(String name, int operator) {
        // Any operator other than 0 or 1 yields 0.
        Double balance = 0d;
        if (operator == 0) {
            balance = root.getChild(name).getAttribute("balance") != null && !root.getChild(name).getAttribute("balance").equals("") ? Double.valueOf(root.getChild(name).getAttribute("balance")) : 0.0d;
        } else if (operator == 1) {
            // longValue truncates toward zero: 12.9 becomes 12 and -12.9 becomes -12.
            balance = root.getChild(name).getAttribute("balance") != null && !root.getChild(name).getAttribute("balance").equals("") ? Double.valueOf(root.getChild(name).getAttribute("balance")).longValue() : 0.0d;
        }
        return balance;
    }

    /**
     * Account number to summed amount; the TreeMap keeps the keys sorted, so account nodes come
     * out in number order.
     */
    private Map<String, Double> accountBalanceMap = new TreeMap<String, Double>();

    private void populateAccountBalanceMap() {
        List<TransactionRecord> transactionRecordsForVatReport = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().getTransactionRecordsForVatReport(startDate, endDate);

        for (TransactionRecord transaction : transactionRecordsForVatReport) {

            addBalanceToMap(transaction, accountBalanceMap);
            populateAccountNameMap(transaction.getAccount());
        }
    }

    private Double getVatAccountBalanceFromMap(String... vatAccounts) {
        Double result = 0.0d;
        // Accounts without transaction records in the period add nothing.
        List<String> vatAccountList = AccountSequencer.getAccountNumbers(vatAccounts);
        for (String vatAccount : vatAccountList) {
            if (accountBalanceMap.containsKey(vatAccount)) {
                result = result + accountBalanceMap.get(vatAccount);
            }
        }
        return result;
    }

    private List<XmlNode> getVatTransactionBalances() {
        List<XmlNode> result = new ArrayList<XmlNode>();
        result.addAll(createNodesFromMap(accountBalanceMap));
        // The 2650 row carries the field49 amount from truncated fields, and the 3740 row carries
        // the fractional remainder that truncation dropped.
        result.add(get2650Node());
        result.add(get3740Node());
        return result;
    }

    private void populateAccountNameMap(Account account) {
        accountNameMap.put(account.getNumber(), account.getName());
    }

    private List<XmlNode> createNodesFromMap(Map<String, Double> accountBalanceMap) {
        List<XmlNode> result = new ArrayList<XmlNode>();
        for (String accountNumber : accountBalanceMap.keySet()) {
            result.add(createAccountNode(accountNumber, accountNameMap.get(accountNumber), accountBalanceMap.get(accountNumber), 0));
        }
        return result;
    }

    /**
     * The first record for an account seeds 0; amounts 100 and -30 on the same account leave 70.
     */
    private void addBalanceToMap(TransactionRecord transaction, Map<String, Double> map) {
        if (!map.containsKey(transaction.getAccount().getNumber())) {
            map.put(transaction.getAccount().getNumber(), 0.0);
        }
        map.put(transaction.getAccount().getNumber(), transaction.getAmount() + map.get(transaction.getAccount().getNumber()));
    }

    private XmlNode get2650Node() {
        String vatAccount = "2650";
        // The account is looked up in the active financial year's accounting plan.
        Account account = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findByNumberAndAccountingPlan(vatAccount, HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan());
        return createAccountNode(account.getNumber(), account.getName(), getVatReturnBalance(), 0);
    }

    private XmlNode get3740Node() {
        Account account = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findByNumberAndAccountingPlan("3740", HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan());
        return createAccountNode(account.getNumber(), account.getName(), getDecimalAccountBalance(), 0);
    }

    private Double getVatToClear(Map<String, Double> map) {
        Double result = 0.0;

        for (Double balance : map.values()) {
            result = result + balance;
        }

        return result;
    }

    /**
     * A negative balance goes into debit with its sign flipped, so -400 gives debit 400 and an
     * empty credit; zero and positive balances fill credit and leave debit empty.
     */
    private XmlNode createAccountNode(String number, String name, Double balance, int operator) {
        XmlNode node = NodeFactory.createNode("account");
        node.addAttribute("number", number);
        node.addAttribute("name", name);

        if (balance < 0) {
            node.addAttribute("debit", formatBalance(-balance, operator));
            node.addAttribute("credit", "");
        } else {
            node.addAttribute("debit", "");
            node.addAttribute("credit", formatBalance(-balance, operator));
        }

        return node;
    }
    
    /**
     * Returns the formatted fieldTotDiff from the last process(); before any call it formats 0.0.
     */
    public String getBalance() {
        
        return formatBalance(vatBalance, 1);
    }
}
