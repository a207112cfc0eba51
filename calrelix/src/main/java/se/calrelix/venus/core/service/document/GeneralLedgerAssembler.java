/*
 * Builds the general ledger report as an XML document: a report root with company name and report
 * date, one period node, and under it one account node per listed account. For each account,
 * process() starts from the balance brought forward (opening balance plus movements from the
 * financial year's start to the day before beginDate). It then walks the account's vouchers for
 * the year, keeps those inside the date span, and writes one row per transaction on the account,
 * with a running balance. When showHistory is set, rows from replaced vouchers follow, and
 * accounts with no rows and a zero opening balance are left out.
 */
package se.calrelix.venus.core.service.document;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.AccountService;
import se.calrelix.venus.core.service.AccountServiceImpl;
import se.calrelix.venus.core.service.VoucherService;
import se.calrelix.venus.core.service.VoucherServiceImpl;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class GeneralLedgerAssembler extends AbstractAssembler
{
   private final Organisation organisation;
   private final Date beginDate;
   private final Date endDate;
   private final List<Account> accounts;
   private final boolean showHistory;
   private final FinancialYear finacialYear;

   /**
    * Both services are static, so every GeneralLedgerAssembler shares the same two instances.
    */
   private static final VoucherService VOUCHER_SERVICE = new VoucherServiceImpl();
   private static final AccountService ACCOUNT_SERVICE = new AccountServiceImpl();

   /**
    * Sparar data för formatering av huvudboken
    * @param organisation
    * @param finacialYear
    * @param beginDate
    * @param endDate
    * @param accounts
    * @param showHistory
    */
   public GeneralLedgerAssembler(Organisation organisation, FinancialYear finacialYear, Date beginDate, Date endDate, List<Account> accounts, boolean showHistory)
   {
      // The inputs are only stored here; all lookups happen in process(), and the account list is
      // kept as the same reference the caller passed.
      this.organisation = organisation;
      this.beginDate = beginDate;
      this.endDate = endDate;
      this.accounts = accounts;
      this.showHistory = showHistory;
      this.finacialYear = finacialYear;
   }

   /**
    * Each call builds a fresh document and queries both services again, so repeated calls reflect
    * the data at the time of each call.
    */
   public XmlDocument process()
   {      
      XmlNode reportNode = NodeFactory.createNode("report");
      XmlDocument boxDoc =  new XmlDocument(reportNode);

      //rubrik
      boxDoc.getRoot().addAttribute("company-name", organisation.getName());
      // The report date is the moment process() runs, not a date from the period.
      boxDoc.getRoot().addAttribute("report-date", new DateUtilities(new Date()).toString());

      XmlNode periodNode = NodeFactory.createNode("period");
      periodNode.addAttribute("begins", new DateUtilities(beginDate).toString());
      periodNode.addAttribute("ends", new DateUtilities(endDate).toString());

      //Formatera konton
      for (Account account : accounts)
      {
         Double transactionDebit = 0.0;
         Double transactionCredit = 0.0;
         // The start value is the balance brought forward, e.g. opening balance 1000 and earlier
         // movements of -200 give 800, written as opening-debit "800.00".
         Double accumulatedBalance = account.getOpeningBalance() + getAccountBalanceUpToBeginDate(account);

         //Account
        XmlNode accountNode = NodeFactory.createNode("account");
        accountNode.addAttribute("number", account.getNumber());
        // The column is chosen by the sign of the balance brought forward, which includes the
        // earlier movements.
        accountNode.addAttribute("opening-debit", accumulatedBalance >= 0 ? formatBalance(accumulatedBalance) : "");
        // A negative start keeps its minus sign in the credit column, so -300 gives "-300.00".
        accountNode.addAttribute("opening-credit", accumulatedBalance < 0 ? formatBalance(accumulatedBalance) : "");

        //Populate
        List<Voucher> vouchersByAccount = VOUCHER_SERVICE.findByAccountNumberAndFinancialYearId(organisation.getDatabaseName(), account.getNumber(), finacialYear.getId(), true);

        for (Voucher voucher : vouchersByAccount)
        {
            // Both ends count by calendar day, so a voucher dated on endDate is kept whatever its
            // time of day.
            if (isInDateSpan(voucher, beginDate, endDate))
            {
                // Reset for each voucher, so every voucher's history is added at most once per
                // account.
                boolean historyAdded = false;
                for (TransactionRecord transaction : voucher.getTransactionRecords())
                {
                    // A voucher with several rows on the same account gives one report row per
                    // matching row.
                    if (transaction.getAccount().getNumber().equals(account.getNumber()))
                    {
                        XmlNode voucherTransactionNode = NodeFactory.createNode("voucher-transaction");
                        voucherTransactionNode.addAttribute("number", voucher.getName() + (showHistory ? " ("+voucher.getSignature() + ")" : ""));
                        voucherTransactionNode.addAttribute("voucher-date", new DateUtilities(voucher.getDate()).toString());
                        voucherTransactionNode.addAttribute("label", voucher.getText());

                        // An amount of zero counts as debit.
                        if (transaction.getAmount() >= 0)
                        {
                            voucherTransactionNode.addAttribute("debit", formatBalance(transaction.getAmount()).toString());
                            voucherTransactionNode.addAttribute("credit", "");
                            // Debits add up positive amounts and credits add up negative ones, so
                            // rows of 500 and -200 give sums "500.00" and "-200.00" and move the
                            // balance by 300.
                            transactionDebit += transaction.getAmount();
                        }
                        else
                        {
                            voucherTransactionNode.addAttribute("debit", "");
                            voucherTransactionNode.addAttribute("credit", formatBalance(transaction.getAmount()).toString());
                            transactionCredit += transaction.getAmount();
                        }

                        // The running balance follows the order of the vouchers and rows as the
                        // service and voucher return them.
                        accumulatedBalance = accumulatedBalance + transaction.getAmount();
                        voucherTransactionNode.addAttribute("accumulated-balance", formatBalance(accumulatedBalance));
                        accountNode.addChild(voucherTransactionNode);

                        // History rows follow the first row of the voucher on this account. They
                        // never change the sums or the balance.
                        if (showHistory && !historyAdded)
                        {
                            accountNode.addChildren(getVoucherHistoryTransactions(voucher, account));
                            historyAdded = true;
                        }
                    }
                } //verificationRow
            }
        } //voucher

         //Skriv summor
         accountNode.addAttribute("transactions-debit", formatBalance(transactionDebit));
         accountNode.addAttribute("transactions-credit", formatBalance(transactionCredit));
         // The closing balance is the start value plus every period row, e.g. 800 + 500 - 200 =
         // 1100.
         accountNode.addAttribute("accumulated-balance", formatBalance(accumulatedBalance));

         //Don't show accounts with no transactions and no opening balance.
         if (accountNode.getChildren().isEmpty() && account.getOpeningBalance() == 0)
            continue;

         // Accounts appear in the order of the input list.
         periodNode.addChild(accountNode);
      }

      boxDoc.getRoot().addChild(periodNode);

      return boxDoc;
   }

   private Double getAccountBalanceUpToBeginDate(Account account)
   {
      // Date.equals compares exact milliseconds, so only a beginDate identical to the year's start
      // skips the lookup and brings forward nothing.
      if (this.finacialYear.getStartDate().equals(beginDate))
         return 0.0;
      // The period's own rows start on beginDate, so the balance brought forward ends the day
      // before it.
      Calendar dayBefore = Calendar.getInstance();
      dayBefore.setTime(beginDate);
      dayBefore.add(Calendar.DAY_OF_MONTH, -1);
      // With beginDate on the first of a month, the sum covers the year's start through the last
      // day of the month before.
      return ACCOUNT_SERVICE.getBalanceBetweenDates(organisation.getDatabaseName(), account.getNumber(), finacialYear.getStartDate(), dayBefore.getTime());
   }

    /**
     * Collects report rows from the chain of vouchers that the given voucher replaced, nearest
     * first; the given voucher itself is not included.
     */
    private List<XmlNode> getVoucherHistoryTransactions(Voucher voucher, Account account)
    {
        List<XmlNode> historyNodes = new ArrayList<XmlNode>();
        List<Voucher> historicVouchers = new ArrayList<Voucher>();

        Voucher tmpVoucher = voucher;

        //Create voucher history chain
        while (tmpVoucher != null)
        {
            // The walk stops at the first voucher whose getSubstitutedVoucher returns null.
            tmpVoucher = tmpVoucher.getSubstitutedVoucher();

            if (tmpVoucher != null)
                historicVouchers.add(tmpVoucher);
        }

        for (Voucher voucherHistory : historicVouchers)
        {
            for (TransactionRecord transaction : voucherHistory.getTransactionRecords())
            {
                if (account.getNumber().equals(transaction.getAccount().getNumber()))
                {
                    XmlNode voucherTransactionNode = NodeFactory.createNode("voucher-transaction");
                    voucherTransactionNode.addAttribute("number", voucherHistory.getName() + " (" + voucherHistory.getSignature() + ")");
                    // Date and label come from the current voucher, so history rows show the same
                    // date and text as the row they follow.
                    voucherTransactionNode.addAttribute("voucher-date", new DateUtilities(voucher.getDate()).toString());
                    voucherTransactionNode.addAttribute("label", voucher.getText());

                    if (transaction.getAmount() >= 0)
                    {
                         // History amounts are wrapped in parentheses, e.g. "(500.00)", and are
                         // not added to any sum.
                         voucherTransactionNode.addAttribute("debit", "(" + formatBalance(transaction.getAmount()).toString() + ")");
                         voucherTransactionNode.addAttribute("credit", "");
                    }
                    else
                    {
                         voucherTransactionNode.addAttribute("debit", "");
                         voucherTransactionNode.addAttribute("credit", "(" + formatBalance(transaction.getAmount()).toString()  + ")");
                    }

                    // The balance column holds the word "Historia" instead of a number.
                    voucherTransactionNode.addAttribute("accumulated-balance", "Historia");
                    historyNodes.add(voucherTransactionNode);
                }
             }
        }

        return historyNodes;

    }
}
