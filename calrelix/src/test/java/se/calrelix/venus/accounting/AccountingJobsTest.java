/*
 * Sets up one new organisation with a 2026 financial year on the BAS 2012 plan before any test,
 * makes its database the active session, and then runs the bookkeeping jobs through that shared
 * session. voucher builds vouchers from alternating account numbers and amounts, looking each
 * account up by number with account. Every saved voucher stays in series A of the same year, so
 * the tests read only what their own vouchers add: the February income period, the last number of
 * the series, and an April to June VAT window. The tests check numbering, deletion, balance
 * checks, the VAT control and account ranges.
 */
package se.calrelix.venus.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;

import se.calrelix.venus.accounting.gui.component.TransactionRecordTable;
import se.calrelix.venus.accounting.gui.support.BarChartCreator;
import se.calrelix.venus.accounting.gui.support.VatTransactionControlProvider;
import se.calrelix.venus.accounting.gui.voucher.VoucherNodeFactory;
import se.calrelix.venus.accounting.model.table.BalanceAndIncomeContentHandler;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.support.AccountSequencer;

/**
 * The bookkeeping jobs on an organisation and year of the local data source, through the session
 * proxies the windows use.
 */
public class AccountingJobsTest {

    /**
     * Set once in createOrganisationAndYear and read by every helper and test.
     */
    private static Session session;

    @BeforeClass
    public static void createOrganisationAndYear() throws Exception {
        // The licence type is stored in the module's preferences before any session is opened.
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        Organisation organisation = new Organisation();
        // The time in the name makes each run's organisation new, so its year starts with no
        // vouchers.
        organisation.setName("Bokföringstest " + System.currentTimeMillis());
        Long id = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
        // The session is chosen by the organisation's database name; getActiveSession then returns
        // it.
        HandlerFactory.getSessionHandler().setActiveSession(HandlerFactory.getSessionHandler().getOrganisationService().find(id).getDatabaseName());
        session = HandlerFactory.getSessionHandler().getActiveSession();
        FinancialYear year = new FinancialYear(date("2026-01-01"), date("2026-12-31"));
        // The template gives the year its accounts, such as 1910, 3001 and 6110 used below.
        year.setAccountingPlan(session.getAccountService().getAccountingPlanTemplate("BAS 2012"));
        // The saved year's id becomes the session's year, which account and voucher read.
        session.setFinancialYearId(session.getFinancialYearService().save(year));
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static Account account(String number) {
        // Searches every account of the session's year; an unknown number fails the test with an
        // AssertionError that names it.
        for (Account account : session.getAccountService().findAccountsByFinancialYearId(session.getFinancialYearId())) {
            if (account.getNumber().equals(number)) {
                return account;
            }
        }
        throw new AssertionError("No account " + number);
    }

    /**
     * Arguments alternate account number and Double amount: voucher("A", "6110", 400d, "1910",
     * -400d) gives two rows of 400 and -400. An int amount would throw ClassCastException, and
     * voucher("A") gives a voucher with no rows.
     */
    private static Voucher voucher(String series, Object... numbersAndAmounts) throws Exception {
        Voucher voucher = new Voucher();
        voucher.setVoucherNumberSeries(session.getFinancialYear().getVoucherNumberSeries(series));
        // Every voucher is dated 2026-02-15 unless the caller changes the date.
        voucher.setDate(date("2026-02-15"));
        voucher.setText("Test");
        List<TransactionRecord> records = new ArrayList<TransactionRecord>();
        for (int i = 0; i < numbersAndAmounts.length; i += 2) {
            TransactionRecord record = new TransactionRecord();
            record.setAccount(account((String) numbersAndAmounts[i]));
            record.setAmount((Double) numbersAndAmounts[i + 1]);
            records.add(record);
        }
        voucher.setTransactionRecords(records);
        return voucher;
    }

    @Test
    public void savedVouchersAreNumberedInTheirSeriesAndShowInBalancesAndChart() throws Exception {
        // save returns the id; find reloads the voucher so that the number assigned on save can be
        // read.
        Voucher first = session.getVoucherService().find(session.getVoucherService().save(voucher("A", "6110", 400d, "1910", -400d)));
        Voucher second = session.getVoucherService().find(session.getVoucherService().save(voucher("A", "3001", -1000d, "1930", 1000d)));
        // Two saves in a row in series A get consecutive numbers.
        assertEquals(second.getNumber().intValue(), first.getNumber() + 1);

        // Values by period start with the opening balance at index 0, so February, which holds
        // both vouchers, is index 2.
        BalanceAndIncomeContentHandler handler = new BalanceAndIncomeContentHandler(session);
        // Index 0 is the opening balance; February holds both vouchers.
        assertEquals(Arrays.asList(0d, 0d, -1000d), handler.getTransactionValuesByPeriod("3000-3999").subList(0, 3));
        // Only checks that the chart can be built from these values without throwing.
        new BarChartCreator(handler).getIncomeChart();
    }

    @Test
    public void onlyTheLastVoucherOfASeriesMayBeDeleted() throws Exception {
        Voucher a = session.getVoucherService().find(session.getVoucherService().save(voucher("A", "6110", 100d, "1910", -100d)));
        Voucher b = session.getVoucherService().find(session.getVoucherService().save(voucher("A", "6110", 200d, "1910", -200d)));
        VoucherNodeFactory factory = new VoucherNodeFactory();
        // The child nodes are set up before asking, so the factory knows the series' vouchers.
        factory.setupChildNodes();
        // a is no longer the last of series A once b is saved, so only b may be deleted.
        assertFalse(factory.isDeleteable(a));
        assertTrue(factory.isDeleteable(b));
    }

    @Test
    public void aVoucherOutOfBalanceOrWithoutRowsIsRefused() throws Exception {
        // One voucher off by 10 and one with no rows; each must make validate throw.
        for (Voucher refused : new Voucher[] { voucher("A", "6110", 100d, "1910", -90d), voucher("A") }) {
            try {
                refused.validate();
                // fail throws an AssertionError, which the RuntimeException catch below does not
                // swallow.
                fail();
            } catch (RuntimeException expected) {
            }
        }
        TransactionRecordTable table = new TransactionRecordTable();
        // 100.10 and -100.1 are the same double, so the rows sum to zero.
        table.setRecords(voucher("A", "6110", 100.10, "1910", -100.1).getTransactionRecords());
        assertTrue(table.isBalanced());
        // Here the rows differ by 0.10, which the table reports as unbalanced.
        table.setRecords(voucher("A", "6110", 100.10, "1910", -100d).getTransactionRecords());
        assertFalse(table.isBalanced());
    }

    /**
     * A sale of 1 000 booked with 100 in VAT instead of 250 implies a sale of 400: the VAT control
     * lists it with a difference of 600 before any VAT report has filled the tax accounts.
     */
    @Test
    public void vatControlFindsAWrongVatOnAFreshOrganisation() throws Exception {
        Voucher wrong = voucher("A", "1930", 1100d, "3001", -1000d, "2611", -100d);
        // A May date puts the voucher inside the April to June window checked below.
        wrong.setDate(date("2026-05-12"));
        Long id = session.getVoucherService().save(wrong);
        VatTransactionControlProvider control = VatTransactionControlProvider.getInstance();
        // The 600 of the javadoc is compared within 0.001 to allow for floating point.
        assertEquals(600d, control.getTotalDifference(session.getFinancialYear(), date("2026-04-01"), date("2026-06-30")), 0.001);
        // The voucher listed first with a difference is the one just saved.
        assertEquals(id, control.getVouchersWithDifference(session.getFinancialYear(), date("2026-04-01"), date("2026-06-30")).get(0).getId());
    }

    @Test
    public void accountRangesSelectTheAccountsBetweenTheirEnds() {
        // The range is given as text, as typed in the filter, and selects the accounts between its
        // two ends.
        List<Account> accounts = new AccountSequencer(session.getAccountService().findAccountsByFinancialYearId(session.getFinancialYearId()))
                .getAccounts(new String[] { "1900-1999" });
        assertFalse(accounts.isEmpty());
        for (Account account : accounts) {
            // Four-digit account numbers compare as strings in the same order as numbers; the
            // number is the message if a check fails.
            assertTrue(account.getNumber(), account.getNumber().compareTo("1900") >= 0 && account.getNumber().compareTo("1999") <= 0);
        }
        // Spaces around the dash, as typed in the Konton filter, give the same accounts.
        assertEquals(accounts.size(), new AccountSequencer(session.getAccountService().findAccountsByFinancialYearId(session.getFinancialYearId()))
                .getAccounts(new String[] { "1900 - 1999" }).size());
    }
}
