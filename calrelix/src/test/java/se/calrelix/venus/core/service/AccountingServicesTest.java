/*
 * Checks the accounting, tax, timeline and invoicing services of one organisation through its
 * Session. Setup runs once: it points user.home at a temporary folder, selects the NONE licence,
 * creates an organisation with OrganisationServicesTest.createOrganisation and saves a 2024
 * financial year built on the "BAS 2012" template plan. Every test shares the static session and
 * that reloaded year. The voucher helper builds rows whose accounts are looked up in the year's
 * own plan, so account numbers must exist in that template.
 */
package se.calrelix.venus.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.core.domain.invoicing.Article;
import se.calrelix.venus.core.domain.invoicing.ArticleData;
import se.calrelix.venus.core.domain.invoicing.Customer;
import se.calrelix.venus.core.domain.invoicing.EntityFactory;
import se.calrelix.venus.core.domain.invoicing.Invoice;
import se.calrelix.venus.core.domain.timeline.DefaultTimelineEvent;
import se.calrelix.venus.core.domain.timeline.DomainType;
import se.calrelix.venus.core.domain.timeline.TimelineEvent;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.digitman.util.DateUtilities;

/**
 * The services of one organisation on the local licence (Apache Derby), through its Session's
 * proxies. Each test keeps to its own series and accounts, so the order does not matter.
 */
public class AccountingServicesTest {

    /**
     * The folder is created before the BeforeClass method runs and is removed after the last test,
     * taking the organisation's database files under the fake home with it.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * Opened once for the organisation's database name and used by every test.
     */
    private static Session session;
    /**
     * The 2024 year as reloaded after saving, so it carries its id, its plan and its number
     * series.
     */
    private static FinancialYear year;

    /**
     * A new organisation with its first year 2024 from the template, as the year dialog makes it.
     */
    @BeforeClass
    public static void createOrganisationAndFirstYear() {
        // This must come before any handler or session is obtained, because the local databases
        // are placed under user.home (OrganisationServicesTest finds them at venus/org_<name>).
        System.setProperty("user.home", home.getRoot().getPath());
        // The licence type is read from this module's preferences, so it has to be stored before
        // the session handler picks a database.
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        session = HandlerFactory.getSessionHandler().getSession(
                OrganisationServicesTest.createOrganisation("Bokföring AB").getDatabaseName());
        FinancialYear first = new FinancialYear(date(2024, 1, 1), date(2024, 12, 31));
        // The first year is given its plan explicitly; the first test shows that later years
        // instead receive a copy of the previous year's plan.
        first.setAccountingPlan(session.getAccountService().getAccountingPlanTemplate("BAS 2012"));
        // Reloading by the returned id is what gives the year its generated series, starting with
        // "A".
        year = session.getFinancialYearService().find(session.getFinancialYearService().save(first));
    }

    private static Date date(int year, int month, int day) {
        return new DateUtilities(year, month, day).get();
    }

    /**
     * A voucher in the series on the given accounts, amounts in the same order.
     */
    private static Voucher voucher(VoucherNumberSeries series, Date date, String[] accounts, double... amounts) {
        Voucher voucher = new Voucher();
        voucher.setVoucherNumberSeries(series);
        voucher.setDate(date);
        voucher.setText("Test");
        // Accounts and amounts pair up by index, and row numbers start at 0; fewer amounts than
        // accounts fails with an index error.
        for (int i = 0; i < accounts.length; i++) {
            TransactionRecord record = new TransactionRecord();
            record.setRowNumber(i);
            record.setAccount(session.getAccountService().findByNumberAndAccountingPlan(accounts[i], year.getAccountingPlan()));
            record.setAmount(amounts[i]);
            voucher.addTransactionRecord(record);
        }
        return voucher;
    }

    @Test
    public void theNextYearCopiesThePlanOfTheLastAndMustFollowIt() {
        assertEquals("BAS 2012", year.getAccountingPlan().getName());
        assertEquals("A", year.getVoucherNumberSeriesList().get(0).getLabel());

        // No plan is set here; the service supplies one for a year that directly follows 2024.
        Long nextId = session.getFinancialYearService().save(new FinancialYear(date(2025, 1, 1), date(2025, 12, 31)));
        FinancialYear next = session.getFinancialYearService().find(nextId);
        assertEquals("BAS 2012", next.getAccountingPlan().getName());
        // Same account count but a different plan id means the 2025 year owns a copy rather than
        // sharing the 2024 plan.
        assertEquals(year.getAccountingPlan().getAccounts().size(), next.getAccountingPlan().getAccounts().size());
        assertNotEquals(year.getAccountingPlan().getId(), next.getAccountingPlan().getId());
        assertEquals(year.getId(), session.getFinancialYearService().getPreviousFinancialYear(next).getId());

        // 2027 would leave 2026 open after 2025, so the save is refused with the message that the
        // years do not follow each other directly, and the count at the end confirms nothing was
        // stored.
        try {
            session.getFinancialYearService().save(new FinancialYear(date(2027, 1, 1), date(2027, 12, 31)));
            fail();
        } catch (ServiceException ex) {
            assertEquals("Räkenskapsåren ligger ej direkt efter varandra", ex.getMessage());
        }
        assertEquals(2, session.getFinancialYearService().findAll().size());
    }

    @Test
    public void anEditedVoucherSubstitutesTheOldAndOnlyTheLastOfASeriesIsDeleted() {
        // Series B is created here only, so its numbering starts at 1 whatever other tests do in
        // series A.
        VoucherNumberSeries added = new VoucherNumberSeries("B", "Kundfakturor");
        added.setFinancialYear(year);
        session.getFinancialYearService().save(added);
        // The year is reloaded because the series object must come back with its saved id before
        // vouchers can use it.
        VoucherNumberSeries series = session.getFinancialYearService().find(year.getId()).getVoucherNumberSeries("B");
        String[] accounts = { "1930", "3001" };

        // The rows sum to 100 − 90 = 10, not 0, so the save is rejected as not in balance.
        try {
            session.getVoucherService().save(voucher(series, date(2024, 2, 1), accounts, 100, -90));
            fail();
        } catch (ServiceException ex) {
            assertEquals("Verifikationen är inte i balans", ex.getMessage());
        }

        Voucher first = session.getVoucherService().find(
                session.getVoucherService().save(voucher(series, date(2024, 2, 1), accounts, 100, -100)));
        // The rejected save did not use up a number: the first stored voucher in series B is still
        // named B1.
        assertEquals("B1", first.getName());

        // Saving an edited copy stores a new voucher rather than updating the old one: the new one
        // points to the old one, the old one is marked substituted, and both share the unicity
        // stamp.
        Voucher edited = first.copy();
        edited.getTransactionRecords().get(0).setAmount(200.0);
        edited.getTransactionRecords().get(1).setAmount(-200.0);
        Long editedId = session.getVoucherService().save(edited);
        assertNotEquals(first.getId(), editedId);
        Voucher substitute = session.getVoucherService().find(editedId);
        assertEquals(first.getId(), substitute.getSubstitutedVoucher().getId());
        assertTrue(substitute.getSubstitutedVoucher().isSubstituted());
        assertEquals(first.getUnicityStamp(), substitute.getUnicityStamp());
        // Account search and the series listing see only the substitute, while findAll still
        // returns the substituted original.
        assertEquals(Arrays.asList(editedId), session.getVoucherService().findByAccountNumberAndFinancialYearId("3001",
                year.getId()).stream().map(Voucher::getId).collect(Collectors.toList()));
        assertEquals(1, session.getVoucherService().getVouchers(year.getId(), "B").size());
        assertTrue(session.getVoucherService().findAll().stream().anyMatch(v -> v.getId().equals(first.getId())));

        // A second voucher in series B makes the substitute no longer the last of its series, so
        // it cannot be deleted; the second, now last, can be.
        Long secondId = session.getVoucherService().save(voucher(series, date(2024, 2, 2), accounts, 50, -50));
        assertFalse(session.getVoucherService().isDeleteable(session.getVoucherService().find(editedId)));
        try {
            session.getVoucherService().delete(editedId);
            fail();
        } catch (ServiceException ex) {
            assertEquals("Verifikationen kan inte raderas", ex.getMessage());
        }
        session.getVoucherService().delete(secondId);
        assertEquals(null, session.getVoucherService().find(secondId));
    }

    /**
     * The search by amount finds a voucher once, though both of its rows carry the amount.
     */
    @Test
    public void aVoucherIsFoundOnceByTheAmountOfItsRows() {
        // Both rows carry 777 in absolute value, on accounts no other test uses.
        Voucher voucher = voucher(year.getVoucherNumberSeries("A"), date(2024, 6, 1), new String[] { "1510", "1610" }, 777, -777);
        Long id = session.getVoucherService().save(voucher);
        // The first argument caps the result at 10; a hit on each row must still give the voucher
        // once.
        List<Voucher> found = session.getVoucherService().findTopNByFinancialYearIdAndTransactionAmount(10, year.getId(), 777.0);
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).getId());
    }

    @Test
    public void balancesByPeriodAndBetweenDates() {
        VoucherNumberSeries series = year.getVoucherNumberSeries("A");
        String[] accounts = { "1910", "3004" };
        session.getVoucherService().save(voucher(series, date(2024, 1, 15), accounts, 100, -100));
        session.getVoucherService().save(voucher(series, date(2024, 3, 10), accounts, 50, -50));

        // Thirteen slots: January's 100 sits at index 1 and March's 50 at index 3, so index n
        // holds month n's own movement, not a running total, and index 0 stays 0.0 here.
        assertEquals(Arrays.asList(0.0, 100.0, 0.0, 50.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0),
                session.getAccountService().getBalancesByPeriod("1910", year.getId()));
        // Up to period 2 counts January's −100 but not March's −50.
        assertEquals(-100.0, session.getAccountService().getBalanceUpToPeriod("3004", year.getId(), 2), 0.001);
        // The range "1900-1919" covers 1910, and only the 50 from 10 March falls between 1
        // February and 31 March.
        assertEquals(50.0, session.getAccountService().getBalanceBetweenDates("1900-1919", date(2024, 2, 1), date(2024, 3, 31)), 0.001);
        // A comma list adds the accounts: 1910 gives 100 + 50 and 3004 gives −100 − 50, so the sum
        // is 0.
        assertEquals(0.0, session.getAccountService().getBalanceBetweenDates("1910,3004", date(2024, 1, 1), date(2024, 12, 31)), 0.001);
    }

    @Test
    public void taxAccountsComeFromTheResource() {
        session.getTaxAccountService().populateTaxAccounts();
        // The resource yields 24 tax accounts, each holding its account numbers as one string of
        // ranges and commas, the same form the balance query above accepts.
        assertEquals(24, session.getTaxAccountService().findAll().size());
        assertEquals("3001-3003,3106", session.getTaxAccountService().findByName("05").getAccountNumbers());
        assertEquals("2610-2613,2616", session.getTaxAccountService().getAllTaxAccountsAsMap().get("10"));
    }

    @Test
    public void timelineEventsAreSavedFoundAndDeleted() {
        TimelineEvent event = new DefaultTimelineEvent();
        event.setDate(date(2024, 5, 1));
        event.setDomainType(DomainType.VOUCHER);
        // Entity id 7 is not looked up on save, so the event needs no real voucher behind it.
        event.setEntityId(7L);
        event.setName("Påminnelse");
        event.setMessage("Stäm av kassan");
        Long id = session.getTimelineEventService().save(event);

        assertEquals("Stäm av kassan", session.getTimelineEventService().findById(id).getMessage());
        // Taking index 0 relies on this being the only timeline event in the database.
        assertEquals(DomainType.VOUCHER, session.getTimelineEventService().findAll().get(0).getDomainType());
        session.getTimelineEventService().delete(session.getTimelineEventService().findById(id));
        assertTrue(session.getTimelineEventService().findAll().isEmpty());
    }

    @Test
    public void articlesCustomersAndInvoicesAreSavedAndFound() {
        Article article = EntityFactory.createArticle();
        article.setNumber("A1");
        article.setName("Konsulttimme");
        article.setPrice(850.0);
        // Reloaded by id so that the article used for the invoice row is the stored one.
        article = session.getArticleService().findById(session.getArticleService().save(article));
        Customer customer = EntityFactory.createCustomer();
        customer.setNumber("K1");
        customer.setName("Kund AB");
        // The returned id is not used; the customer is read back by its number instead.
        session.getCustomerService().save(customer);
        customer = session.getCustomerService().findByNumber("K1");
        assertEquals("Kund AB", customer.getName());

        Invoice invoice = EntityFactory.createInvoice();
        invoice.setInvoiceDate(date(2024, 6, 1));
        invoice.setDueDate(date(2024, 6, 30));
        // The invoice takes customer and article data built from the entities, so its number and
        // price are copied into the invoice rather than referenced.
        invoice.setCustomerData(EntityFactory.createCustomerData(customer));
        ArticleData row = EntityFactory.createArticleData(article);
        // The amount here is the quantity, two hours at the article's price of 850.
        row.setAmount(2.0);
        invoice.addArticleData(row);
        Invoice saved = session.getInvoiceService().findById(session.getInvoiceService().save(invoice));

        // The first invoice of the organisation is numbered 1.
        assertEquals(Integer.valueOf(1), saved.getNumber());
        assertEquals("K1", saved.getCustomerData().getNumber());
        assertEquals(850.0, saved.getArticleDataList().get(0).getPrice(), 0.001);
        assertEquals(1, session.getInvoiceService().findAll().size());
    }
}
