package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.Account;

/**
 * Objekt som kan räkna fram summan som en kontosekvens ska stå för
 * givet en uppsättning konton. Kontosekvensen kan antigen vara en
 * etikett som motsvarar en summarad i balans- eller
 * resultaträkningen som till exempel <i>Kundfordringar</i>, 
 * <i>Nettoomsättning</i>, eller så kan det vara en godtycklig kombination av
 * sammanhängande kontoserier och enstaka konton angivet direkt som en sträng 
 * på formen "<i>konto-konto,konto,...,konto-konto,konto,konto</i>".
 */
public class AccountSequence
{
    private final String sequence;
    private final String label;
    private final boolean affectedAccountsOnly;
    /**
     * Filled only once, by the first getAccounts call that runs with an active session and
     * financial year. Later calls return the same list whatever account list they pass.
     */
    private List<Account> accountCache = new ArrayList<Account>();
    /**
     * Maps each summary label to its account sequence. Summary rows such as "Summa Tillgångar"
     * overlap the detail rows they total. One value holds two ranges separated by ", " with a
     * space, which is why getAccounts trims each part.
     */
    private final static Map<String, String> LABELS = new HashMap<String, String>();
    static
    {
        LABELS.put("Anläggningstillgångar", "1000-1399");
        LABELS.put("Lager och pågående arbeten", "1400-1499");
        LABELS.put("Kundfordringar", "1500-1599");
        LABELS.put("Övriga kortfristiga fordringar", "1600-1899");
        LABELS.put("Likvida medel", "1900-1999");

        LABELS.put("Summa Tillgångar", "1000-1999");

        LABELS.put("Eget kapital", "2000-2099");
        LABELS.put("Resultat", "1000-2999");
        LABELS.put("Obeskattade reserver och avsättningar", "2100-2299");
        LABELS.put("Långfristiga skulder", "2300-2399");
        LABELS.put("Kortfristiga skulder", "2400-2999");

        LABELS.put("Summa eget kapital och skulder", "2000-2999");

        LABELS.put("Nettoomsättning", "3000-3499");
        LABELS.put("Övriga rörelseintäkter", "3500-3999");
        LABELS.put("Material- och varukostnader", "4000-4999");
        LABELS.put("Övriga rörelsekostnader mm", "5000-6999, 7900-7999");
        LABELS.put("Personalkostnader", "7000-7699");
        LABELS.put("Avskrivningar", "7700-7899");
        LABELS.put("Rörelseresultat efter avskrivningar", "3000-7999");
        LABELS.put("Finansiella intäkter och kostnader", "8000-8699");
        LABELS.put("Resultat efter finansiella poster", "3000-8699");
        LABELS.put("Övriga poster", "8700-8899");
        LABELS.put("Skatt", "8900-8989");
        LABELS.put("Årets resultat", "3000-8989");
    }

    /**
     * Initierar kontosekvensen.
     * @param label ej null, en sträng som antingen motsvarar en känd etikett 
     *        i systemet, eller utgörs av en kombination av kontosekvenser på formen 
     *        "konto-konto,konto,...,konto-konto,konto,konto ...",
     *        exempelvis "1000-1299" eller "1000,1005-1007,1109". Om en etikett
     *        anges delas den i {@code label} och {@code sequence} (tex. 
     *        "Kundfordringar" och "1500-1599"). Om inte blir {@code label} ""
     *        och {@code sequence} originalsträngen.
     */
    public AccountSequence(String label)
    {
        this(label, false);
    }

    /**
     * @param affectedAccountsOnly om {@code true} inkluderas endast sådana
     *                             konton som har ett ackumulerat saldo.
     */
    public AccountSequence(String label, boolean affectedAccountsOnly)
    {
        this.affectedAccountsOnly = affectedAccountsOnly;
        // Only digits, '-' and ',' count as a literal sequence. Any other character, even a space
        // as in "1000, 1005", sends the string to the label lookup. An empty string goes there
        // too.
        if (label.matches("[0-9\\-\\,]+"))
        {
            this.sequence = label;
            this.label = "";
        }
        else
        {
            if (!LABELS.containsKey(label))
            {
                // Unknown labels fail at construction, unlike the static getSequence, which
                // returns null.
                throw new RuntimeException("Invalid label parameter '" + label
                            + "'; must be defined name or valid sequence");
            }
            this.label = label;
            this.sequence = LABELS.get(label);
        }
    }

    /**
     * @param label etikett eller kontosekvensdefinition
     *              som antingen motsvarar en känd etikett
     *              i systemet, eller en kombination av kontosekvenser på formen 
     *              "konto-konto,konto,...,konto-konto,konto,konto ...",
     *              exempelvis "1000-1299" eller "1000,1005-1007,1109".
     *              Om /label/ inte matchar något av dessa mönster
     *              returneras {@code null}.
     * @return kontosekvensen på formen 1000,1005-1007,1109
     */
    public static String getSequence(String label)
    {
        // Same test as the constructor, so both accept exactly the same literal sequences.
        if (label.matches("[0-9\\-\\,]+"))
        {
            return label;
        }
        return LABELS.get(label); // Returnerar {@code null} om nyckeln ej förekommer
    }

    public String getSequence()
    {
        return this.sequence;
    }

    public String getLabel()
    {
        return this.label;
    }

    /**
     * Hittar de konton som ingår i kontosekvensen och lägger dem i
     * cachen. Om cachen redan är fylld, eller om aktiv session saknas,
     * eller om inget räkenskapsår finns valt returneras cachen omodifierad.
     */
    private List<Account> getAccounts(List<Account> accountList)
    {
        Session session = HandlerFactory.getSessionHandler().getActiveSession();
        // With no session or no financial year selected, the cache stays empty and getBalance
        // yields 0. It is then retried on the next call.
        if (accountCache.isEmpty() && session != null && session.getFinancialYearId() != null)
        {
            // Keyed by account number string. If the list holds duplicate numbers, the last one
            // wins.
            Map<String, Account> accounts = new HashMap<String, Account>();
            for (Account account : accountList)
            {
                accounts.put(account.getNumber(), account);
            }

            // Varje del representerar kombo eller singel '4000-4999' eller '4005'
            for (String numberPart : sequence.split(","))
            {
                // Needed for parts like " 7900-7999" that follow ", " in LABELS.
                numberPart = numberPart.trim();
                // A single number that is not in the list is skipped silently.
                if (numberPart.indexOf("-") == -1) // enstaka konto
                {
                    if (accounts.containsKey(numberPart))
                    {
                        if (affectedAccountsOnly)
                        {
                            if (accounts.get(numberPart).getAccumulatedBalance() != null)
                            {
                                accountCache.add(accounts.get(numberPart));
                            }
                        }
                        else
                        {
                            accountCache.add(accounts.get(numberPart));
                        }
                    }
                }
                else // [4000]-[4999]
                {
                    // Bounds are inclusive: "4000-4002" looks up "4000", "4001" and "4002". Keys
                    // are built from int, so they have no leading zeros. A part such as "4000-"
                    // passes the constructor's pattern but throws NumberFormatException here. If
                    // start exceeds end, the range adds nothing.
                    int accountNumber = Integer.valueOf(
                            numberPart.substring(0, numberPart.indexOf("-")));
                    int endAccount = Integer.valueOf(
                            numberPart.substring(numberPart.indexOf("-") + 1));
                    // Parts are added in sequence order, and overlaps are not removed.
                    // "1000-1010,1005" adds account 1005 twice, and getBalance then counts it
                    // twice.
                    while (accountNumber <= endAccount)
                    {
                        if (accounts.containsKey(accountNumber + ""))
                        {
                            if (affectedAccountsOnly)
                            {
                                if (accounts.get(accountNumber + "").
                                        getAccumulatedBalance() != null)
                                {
                                    accountCache.add(accounts.get(accountNumber + ""));
                                }
                            }
                            else
                            {
                                accountCache.add(accounts.get(accountNumber + ""));
                            }
                        }
                        accountNumber++;
                    }
                }
            }
        }
        return accountCache;
    }

    /**
     * @return summan alla belopp på de konton som förkommer i sekvensen, eller
     *         noll om inget av konton i sekvensen finns i kontolistan.
     */
    public double getBalance(List<Account> accountList)
    {
        // Accounts with a null accumulated balance count as 0. An empty cache gives 0.0.
        double result = 0d;
        for (Account account : getAccounts(accountList))
        {
            if (account.getAccumulatedBalance() != null)
            {
                result += account.getAccumulatedBalance();
            }
        }
        return result;
    }

}
