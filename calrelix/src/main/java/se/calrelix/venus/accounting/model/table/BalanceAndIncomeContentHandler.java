/*
 * Builds the rows of a simplified balance sheet and income statement from balances per account
 * span. The constructor asks the session's account service once for the balances of every
 * AccountSpan up to the selected period and keeps that map. Each row method reads from this
 * snapshot, so later postings need a new handler. getBalance looks a span up in the map and
 * negates it when the span is signed, and the total rows add these results. Section headings are
 * rows with a null amount.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import se.calrelix.venus.accounting.support.AccountSpan;
import se.calrelix.venus.base.model.LabeledAmount;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.AccountingPeriod;

/**
 * Beräkningsobjekt som kan presentera resultat- och balansräkningsutfallet
 * separat. 
 */
public class BalanceAndIncomeContentHandler
{
    /**
     * Period indexes 0 to 11 for the months, plus SIMPLIFIED_ANNUAL_ACCOUNTS, which the
     * session-only constructor uses; the value is passed unchanged to getBalancesUpToPeriod.
     */
    public final static int JANUARI = 0;
    public final static int FEBRUARI = 1;
    public final static int MARS = 2;
    public final static int APRIL = 3;
    public final static int MAY = 4;
    public final static int JUNE = 5;
    public final static int JULY = 6;
    public final static int AUGUST = 7;
    public final static int SEPTEMBER = 8;
    public final static int OCTOBER = 9;
    public final static int NOVEMBER = 10;
    public final static int DECEMBER = 11;
    public final static int SIMPLIFIED_ANNUAL_ACCOUNTS = 12;

    private Session session;
    private Map<String, Double> balanceAndIncomeMap;
    /**
     * Shared by all instances and filled once when the class loads, so every query asks for the
     * same span strings, which are also the keys of the map.
     */
    private final static List<String> accountSpans = new ArrayList<String>();

    static
    {
        // Samlar alla kontointervall som ska summeras
        for (AccountSpan span : AccountSpan.values())
        {
            accountSpans.add(span.getSpan());
        }
    }

    private final int selectedPeriod;

    public BalanceAndIncomeContentHandler(Session session)
    {
        this(session, SIMPLIFIED_ANNUAL_ACCOUNTS);
    }

    public BalanceAndIncomeContentHandler(Session session, int selectedPeriod)
    {
        // The session is kept for the later period and financial-year queries, which go to the
        // session again rather than to the map.
        this.session = session;
        this.selectedPeriod = selectedPeriod;
        // Hämtar saldon per kontointervall fram till vald period
        balanceAndIncomeMap =
            session.getAccountService().getBalancesUpToPeriod(accountSpans,
                    session.getFinancialYearId(), getSelectedPeriod());
    }

    /**
     * @return beräknat innehåll i balansräkningen
     */
    public List<LabeledAmount> getBalanceData()
    {
        List<LabeledAmount> result = new ArrayList<LabeledAmount>();
        // Headings carry a null amount; the closing total row is summed from the five capital and
        // debt spans rather than read as a single span.
        result.add(new LabeledAmount("TILLGÅNGAR", null));
        result.add(new LabeledAmount("Anläggningstillgångar", getBalance(AccountSpan.FIXED_ASSETS)));
        result.add(new LabeledAmount("Lager och pågående arbeten", getBalance(AccountSpan.STOCK_AND_WORK_IN_PROGRESS)));
        result.add(new LabeledAmount("Kundfordringar", getBalance(AccountSpan.ACCOUNTS_RECEIVABLES)));
        result.add(new LabeledAmount("Övriga kortfristiga fordringar", getBalance(AccountSpan.OTHER_SHORT_TERM_RECEIVABLES)));
        result.add(new LabeledAmount("Likvida medel", getBalance(AccountSpan.LIQUID_RESOURCES)));
        result.add(new LabeledAmount("Summa Tillgångar", getBalance(AccountSpan.TOTAL_ASSETS)));
        result.add(new LabeledAmount("EGET KAPITAL OCH SKULDER", null));
        result.add(new LabeledAmount("Eget kapital", getBalance(AccountSpan.EQUITY)));
        result.add(new LabeledAmount("Resultat", getBalance(AccountSpan.RESULT)));
        result.add(new LabeledAmount("Obeskattade reserver och avsättningar", getBalance(AccountSpan.UNTAXED_RESERVES_AND_PROVISIONS)));
        result.add(new LabeledAmount("Långfristiga skulder", getBalance(AccountSpan.LONG_TERM_LIABILITIES)));
        result.add(new LabeledAmount("Kortfristiga skulder", getBalance(AccountSpan.CURRENT_LIABILITIES)));
        result.add(new LabeledAmount("Summa eget kapital och skulder", getTotalCapitalAndDebts()));
        return result;
    }

    /**
     * @return beräknat innehåll i resultatsräkningen
     */
    public List<LabeledAmount> getIncomeData()
    {
        List<LabeledAmount> result = new ArrayList<LabeledAmount>();
        result.add(new LabeledAmount("RÖRELSENS INTÄKTER", null));
        result.add(new LabeledAmount("Nettoomsättning", getBalance(AccountSpan.NET_TURNOVER)));
        result.add(new LabeledAmount("Övriga rörelseintäkter", getBalance(AccountSpan.OTHER_OPERATING_INCOME)));
        result.add(new LabeledAmount("RÖRELSENS KOSTNADER", null));
        result.add(new LabeledAmount("Material- och varukostnader", getBalance(AccountSpan.COST_OF_MATERIAL_AND_GOODS)));
        // This single row is built from two spans added together.
        result.add(new LabeledAmount("Övriga rörelsekostnader mm", getBalance(AccountSpan.OTHER_OPERATING_EXPENSES_1) + getBalance(AccountSpan.OTHER_OPERATING_EXPENSES_2)));
        result.add(new LabeledAmount("Personalkostnader", getBalance(AccountSpan.COSTS_OF_PERSONNEL)));
        result.add(new LabeledAmount("Avskrivningar", getBalance(AccountSpan.WRITEOFFS)));
        result.add(new LabeledAmount("Rörelseresultat efter avskrivningar", getBalance(AccountSpan.OPERATING_PROFIT_OR_LOSS_AFTER_WRITEOFFS)));
        result.add(new LabeledAmount("Finansiella intäkter och kostnader", getBalance(AccountSpan.FINANCIAL_INCOMES_AND_EXPENSES)));
        // Computed rows add up span results rather than read a single span, so any sign rule on
        // the parts carries into the sum.
        result.add(new LabeledAmount("Resultat efter finansiella poster", getOutcomeAfterFinancialIncomeAndExpenses()));
        result.add(new LabeledAmount("Övriga poster", getBalance(AccountSpan.OTHER_ENTRIES)));
        result.add(new LabeledAmount("Skatt", getBalance(AccountSpan.TAX)));
        result.add(new LabeledAmount("Årets resultat", getNetProfitOrLossForTheYear()));
        return result;
    }

    public List<Double> getTransactionValuesByPeriod(String accounts)
    {
        // Unlike the row methods, this queries the service on each call, for the given account
        // string over the whole financial year, and does not use the selected period.
        return session.getAccountService().getBalancesByPeriod(accounts,
                    this.session.getFinancialYearId());
    }

    public List<AccountingPeriod> getAccountingPeriods()
    {
        // Returns an empty list when the session has no financial year selected.
        return this.session.getFinancialYear() != null ?
                this.session.getFinancialYear().getAccountingPeriods() : 
                Collections.EMPTY_LIST;
    }

    private Double getBalance(AccountSpan accountSpan)
    {
        Double result = balanceAndIncomeMap.get(accountSpan.getSpan());
        // Signed spans are negated through signedBalance, so a stored -500 on a signed span is
        // shown as 500.
        return accountSpan.isSigned() ? signedBalance(result) : result;
    }

    /**
     * @return "Resultat efter finansiella poster"
     */
    Double getOutcomeAfterFinancialIncomeAndExpenses()
    {
        // With results of 100 for operating profit after write-offs and -20 for financial items,
        // this returns 80.
        return getBalance(AccountSpan.OPERATING_PROFIT_OR_LOSS_AFTER_WRITEOFFS)
                + getBalance(AccountSpan.FINANCIAL_INCOMES_AND_EXPENSES);
    }

    /**
     * @return "Årets resultat"
     */
    Double getNetProfitOrLossForTheYear()
    {
        // Continuing the figures above, 80 plus a year span result of -15 gives 65.
        return getOutcomeAfterFinancialIncomeAndExpenses() +
               getBalance(AccountSpan.NET_PROFIT_OR_LOSS_FOR_THE_YEAR);
    }

    /**
     * @return "Summa eget kapital och skulder"
     */
    Double getTotalCapitalAndDebts()
    {
        // Each term passes through getBalance, so signed spans are negated before the sum.
        return getBalance(AccountSpan.EQUITY) +
                getBalance(AccountSpan.RESULT) +
                getBalance(AccountSpan.UNTAXED_RESERVES_AND_PROVISIONS) +
                getBalance(AccountSpan.LONG_TERM_LIABILITIES) +
                getBalance(AccountSpan.CURRENT_LIABILITIES);
    }

    private Double signedBalance(Double balance)
    {
        // Zero maps to 0d instead of being negated, so the result is never -0.0, which would print
        // with a minus sign.
        return balance != 0 ?
                -balance :
                0d;
    }

    private int getSelectedPeriod()
    {
        return selectedPeriod;
    }
}
