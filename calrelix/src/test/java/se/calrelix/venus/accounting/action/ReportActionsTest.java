/*
 * Runs each report action of the accounting module against one organisation with four saved
 * vouchers and checks the figures in what it shows. The class setup saves the organisation, opens
 * its session and books the vouchers once for all tests. show starts an action; viewer waits for
 * the document viewer with that title, closes it and takes its filled JasperPrint; text flattens
 * that print to lines for contains checks. A few tests skip the viewer and call the XML
 * assemblers, the voucher printer, the file chooser or the VAT clearing manager directly. All
 * static helpers share the session field.
 */
package se.calrelix.venus.accounting.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.calrelix.venus.Components.find;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;

import se.calrelix.venus.accounting.document.assembler.BalanceSheetReportAssembler;
import se.calrelix.venus.accounting.document.assembler.IncomeStatementAssembler;
import se.calrelix.venus.accounting.document.assembler.VatReportAssembler;
import se.calrelix.venus.accounting.gui.support.VatCancelingVoucherManager;
import se.calrelix.venus.base.Installer;
import se.calrelix.venus.base.action.AttachUserToOrganisationAction;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.meta.Address;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationType;
import se.calrelix.venus.core.domain.meta.OrganisationVatPeriod;
import se.calrelix.venus.support.gui.DocumentViewerTopComponent;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

/**
 * The report jobs as the program runs them: each action builds its XML from vouchers saved through
 * the local services, fills its compiled template and shows it in a document viewer; the figures
 * are read back from the filled report.
 */
public class ReportActionsTest {

    /**
     * Set once by the setup to the organisation's active session; every helper and test reads
     * accounts, vouchers and the financial year through it.
     */
    private static Session session;

    /**
     * Testbolaget AB, year 2012 on BAS 2012: A1 capital 10 000, A2 cash sale 1 000 + VAT 250, A3
     * purchase 400 + VAT 100, A4 rent 3 000 in April.
     */
    @BeforeClass
    public static void organisationWithVouchers() throws Exception {
        // The licence type is stored before the installer runs, so it is already in the
        // preferences when the start begins.
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        new Installer().restored();
        // Drained twice, because tasks the installer puts on the event thread may queue more work,
        // and that work must finish before the organisation is saved.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
        Organisation organisation = new Organisation();
        organisation.setName("Testbolaget AB");
        organisation.setCorporateIdentityNumber("556677-8899");
        organisation.setOrganisationType(OrganisationType.LIMITED_COMPANY);
        organisation.setVatRegistered(true);
        organisation.setOrganisationVatPeriod(OrganisationVatPeriod.THREE_MONTH_VAT);
        organisation.setInvoiceAddress(new Address());
        organisation.setDeliveryAddress(new Address());
        // The service returns the new id. The user is attached to the organisation before its
        // database becomes the active session, and the session is read only after that switch.
        Long id = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
        new AttachUserToOrganisationAction().performTask(id);
        HandlerFactory.getSessionHandler().setActiveSession(HandlerFactory.getSessionHandler().getOrganisationService().find(id).getDatabaseName());
        session = HandlerFactory.getSessionHandler().getActiveSession();
        // The year covers all of 2012 on the BAS 2012 plan. Its saved id must be on the session
        // before any voucher is saved, since save() and account() take the plan and the number
        // series from session.getFinancialYear().
        FinancialYear year = new FinancialYear(date("2012-01-01"), date("2012-12-31"));
        year.setAccountingPlan(session.getAccountService().getAccountingPlanTemplate("BAS 2012"));
        session.setFinancialYearId(session.getFinancialYearService().save(year));
        // The vouchers are numbered in this order, read by the tests as A1 to A4. Each balances:
        // A2 is 1250 - 1000 - 250 = 0 and A3 is 400 + 100 - 500 = 0. Cash 1930 ends at 10000 +
        // 1250 - 500 - 3000 = 7750.
        save("2012-01-15", "Insättning", "1930", 10000, "2081", -10000);
        save("2012-02-10", "Kontantförsäljning", "1930", 1250, "3001", -1000, "2611", -250);
        save("2012-03-05", "Inköp material", "4010", 400, "2641", 100, "1930", -500);
        save("2012-04-20", "Hyra april", "5010", 3000, "1930", -3000);
    }

    @Test
    public void balanceSheetSumsEachLineFromItsAccountsAndBalancesWithTheCalculatedResult() throws Exception {
        // The result is the sum of the result accounts: -1000 sales + 400 material + 3000 rent =
        // 2400. Short-term liabilities are 2611 at -250 plus 2641 at +100 = -150. Capital and
        // liabilities are -10000 - 150 + 2400 = -7750, the assets 7750 with the opposite sign.
        String report = show("Balansrapport", new ExportBalanceSheetReportAction(), date("2012-01-01"), date("2012-12-31"));
        assertTrue(report, report.contains("Summa kassa och bank 0.00 7 750.00 7 750.00"));
        assertTrue(report, report.contains("Beräknat resultat 0.00 2 400.00 2 400.00"));
        assertTrue(report, report.contains("Summa kortfristiga skulder 0.00 -150.00 -150.00"));
        assertTrue(report, report.contains("Summa tillgångar 0.00 7 750.00 7 750.00"));
        assertTrue(report, report.contains("Summa eget och främmande kapital 0.00 -7 750.00 -7 750.00"));
    }

    @Test
    public void incomeStatementShowsGrossProfitAndTheYearsResult() throws Exception {
        String report = show("Resultatrapport", new ExportIncomeStatementReportAction(), date("2012-01-01"), date("2012-12-31"));
        // Gross profit is sales -1000 plus material 400 = -600. Adding the rent of 3000 gives a
        // result of 2400, a loss under these debit-positive signs.
        assertTrue(report, report.contains("Bruttovinst -600.00 -600.00 0.00"));
        assertTrue(report, report.contains("Summa övriga externa rörelseutgifter 3 000.00 3 000.00 0.00"));
        assertTrue(report, report.contains("Årets resultat 2 400.00 2 400.00 0.00"));
    }

    /**
     * The period starts on A2's date: A2 counts once, in the period, and only A1 is brought forward.
     */
    @Test
    public void generalLedgerBringsForwardTheBalanceUpToTheDayBeforeThePeriod() throws Exception {
        // Only account 1930 is listed. The opening balance is A1's 10000, and A2 brings it to
        // 11250. The credits are A3's -500 plus A4's -3000 = -3500, so the closing balance is
        // 10000 + 1250 - 3500 = 7750.
        String report = show("Huvudbok", new ExportGeneralLedgerAction(), date("2012-02-10"), date("2012-12-31"),
                Collections.singletonList(account("1930")), false);
        assertTrue(report, report.contains("Konto 1930 Ingående balans 10 000.00"));
        assertTrue(report, report.contains("A2 2012-02-10 Kontantförsäljning 1 250.00 11 250.00"));
        assertTrue(report, report.contains("Summa / utgående saldo 1 250.00 -3 500.00 7 750.00"));
    }

    @Test
    public void journalListsTheVouchersOfThePeriodWithTheirRows() throws Exception {
        // February to March holds A2 and A3 with three rows each, which gives 6 transactions. The
        // trailing \n checks that the voucher line ends after its text. The journal prints amounts
        // without a thousands separator, as in 1250.00.
        String report = show("Dagbok", new ExportJournalAction(), date("2012-02-01"), date("2012-03-31"));
        assertTrue(report, report.contains("A2 2012-02-10 Kontantförsäljning\n"));
        assertTrue(report, report.contains("1930 Företagskonto/checkkonto/affärskonto 1250.00"));
        assertTrue(report, report.contains("2641 Debiterad ingående moms 100.00"));
        assertTrue(report, !report.contains("A1 ") && !report.contains("A4 "));
        assertTrue(report, report.contains("Antal transaktioner: 6"));
    }

    /**
     * A voucher edited once: the journal counts the rows it shows, the replaced version's rows only
     * with the history.
     */
    @Test
    public void journalCountsTheRowsItShowsWithAndWithoutHistory() throws Exception {
        // The voucher found by its saved id is copied, and the copy is saved after the change,
        // which gives the voucher a second revision.
        Voucher voucher = session.getVoucherService().find(save("2012-11-15", "Omföring av fordran", "1510", 500, "1610", -500)).copy();
        for (TransactionRecord record : voucher.getTransactionRecords()) {
            // 4/5 of 500 is 400, so the rows still balance, at 400 and -400.
            record.setAmount(record.getAmount() * 4 / 5);
        }
        session.getVoucherService().save(voucher);
        // Without history only the current revision's two rows count. With history both revisions
        // are listed, so 2 + 2 = 4.
        String report = show("Dagbok", new ExportJournalAction(), date("2012-11-01"), date("2012-11-30"));
        assertTrue(report, report.contains("Antal transaktioner: 2"));
        // An empty account list and true as extra parameters make the journal include the history.
        report = show("Dagbok", new ExportJournalAction(), date("2012-11-01"), date("2012-11-30"), Collections.emptyList(), true);
        assertTrue(report, report.contains("Rev 2") && report.contains("Rev 1") && report.contains("Antal transaktioner: 4"));
    }

    /**
     * Output VAT 250 against input VAT 100 in the first quarter: 150 to pay, a positive ruta 49.
     */
    @Test
    public void vatReportAndTaxSheetShowTheQuartersVatToPay() throws Exception {
        // Ruta 05 is A2's net sale of 1000 and ruta 10 its VAT of 250. Ruta 48 is A3's input VAT,
        // shown negative. Their difference, 250 - 100 = 150, is ruta 49, and it also appears
        // against 2650 as -150.
        String report = show("Momsrapport", new ExportVatReportAction(), date("2012-01-01"), date("2012-03-31"));
        assertTrue(report, report.contains("05 Momspliktig försäljning som inte ingår i ruta 06, 07 eller 08 1000"));
        assertTrue(report, report.contains("10 Utgående moms 25 % 250"));
        assertTrue(report, report.contains("48 Ingående moms att dra av -100"));
        assertTrue(report, report.contains("49 Moms att betala eller få tillbaka (positivt belopp betalas) 150"));
        assertTrue(report, report.contains("2650 Redovisningskonto för moms -150.00"));
        // The tax sheet shows ruta 48 without the minus. The trailing \n stops 100 from matching
        // the start of a longer number.
        String sheet = show("Skattedeklaration", new ExportTaxSheetAction(), date("2012-01-01"), date("2012-03-31"));
        assertTrue(sheet, sheet.contains("48 Ingående moms att dra av 100\n"));
        assertTrue(sheet, sheet.contains("Summa moms och preliminärskatt 150"));
    }

    @Test
    public void eskdFileIsSavedWhereTheUserChoosesAsIsoLatin1WithTheUploadDoctype() throws Exception {
        // The file goes in the user's home directory and is deleted first, so a file left by an
        // earlier run cannot satisfy the checks.
        File file = new File(System.getProperty("user.home"), "eskd.xml");
        file.delete();
        new ExportESKDFileAction().performTask(date("2012-01-01"), date("2012-03-31"));
        JFileChooser chooser = null;
        // The chooser appears only after performTask has returned, so this polls every 100 ms for
        // up to 20 s (200 rounds) until a showing window holds one.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                chooser = window.isShowing() ? find(window, JFileChooser.class) : chooser;
            }
        }
        final JFileChooser shown = chooser;
        // The file is chosen and approved on the event thread, as a click would be. The empty task
        // after it lets the work started by the approval finish before the file is read.
        EventQueue.invokeAndWait(() -> {
            shown.setSelectedFile(file);
            shown.approveSelection();
        });
        EventQueue.invokeAndWait(() -> { });
        // The file is read as ISO-8859-1 to match its declared encoding, so å, ä and ö decode as
        // written.
        String eskd = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(eskd, eskd.contains("encoding=\"ISO-8859-1\""));
        assertTrue(eskd, eskd.contains("<!DOCTYPE eSKDUpload PUBLIC \"-//Skatteverket, Sweden//DTD Skatteverket eSKDUpload-DTD Version 3.0//SV\""));
        // Whitespace is stripped so that indentation and line breaks don't matter. The period
        // 201203 is the quarter's last month, and MomsIngAvdr is 100, without the report's minus.
        assertTrue(eskd, eskd.replaceAll("\\s", "").contains("<OrgNr>556677-8899</OrgNr><Moms><Period>201203</Period>"
                + "<ForsMomsEjAnnan>1000</ForsMomsEjAnnan><MomsUtgHog>250</MomsUtgHog><MomsIngAvdr>100</MomsIngAvdr>"
                + "<MomsBetala>150</MomsBetala></Moms>"));
    }

    @Test
    public void accountingSchemeSumsTheFormsAccountsForTheYear() throws Exception {
        // With no parameters, show calls actionPerformed(null) and the figures cover the session's
        // year. The signs follow the form: sales on 3001 at -1000 become 1000, material on 4010 at
        // 400 becomes -400, and cash stays 7750. The \n on both sides makes each check match a
        // whole line.
        String report = show("Räkenskapsschema", new ExportAccountingSchemeAction());
        assertTrue(report, report.contains("\n7281 Kassa, bank och redovisningsmedel 1930 7750.00\n"));
        assertTrue(report, report.contains("\n7410 Nettoomsättning 3001 1000.00\n"));
        assertTrue(report, report.contains("\n7511 Råvaror och förnödenheter 4010 -400.00\n"));
    }

    @Test
    public void accountingPlanListsTheAccountsOfTheYear() throws Exception {
        // Every account row starts a line with four digits and a space. Splitting on that gives
        // one piece more than there are rows, and the row count must equal the number of accounts
        // in the plan.
        String report = show("Kontoplan", new ExportStandardAccountingPlanAction());
        assertTrue(report, report.contains("2641 Debiterad ingående moms"));
        assertEquals(session.getAccountService().findAccountsByAccountingPlanId(
                session.getFinancialYear().getAccountingPlan().getId()).size(), report.split("\n\\d{4} ").length - 1);
    }

    @Test
    public void printedVoucherShowsItsRowsAndTotals() throws Exception {
        // Voucher number 2 in the year's first series is A2. Its debits total 1250 and its credits
        // -1000 - 250 = -1250, and the printed voucher shows both with one decimal and no
        // separator.
        Voucher voucher = session.getVoucherService().findByNumber(2, session.getFinancialYear().getVoucherNumberSeriesList().get(0).getId());
        new PrintVoucherAction().printVoucher(voucher);
        String report = text(viewer("Verifikation"));
        assertTrue(report, report.contains("Verifikation A2"));
        assertTrue(report, report.contains("Summa 1250.0 -1250.0"));
    }

    @Test
    public void notesExportShowsTheGeneralNotes() throws Exception {
        // The note is stored in the preferences before the action runs, and the test then expects
        // it in the shown report.
        org.openide.util.NbPreferences.forModule(se.calrelix.venus.base.gui.GeneralNotesTopComponent.class)
                .put("GENERAL_NOTES", "Ring revisorn om bokslutet.");
        String report = show("Anteckningar", new se.calrelix.venus.base.action.ExportNotesAction());
        assertTrue(report, report.contains("Ring revisorn om bokslutet."));
    }

    /**
     * The report lines take the accounts of their BAS ranges: 1930 is cash and bank (1900-1999),
     * the VAT accounts 2611 and 2641 short-term liabilities (2400-2999), 5010 other external
     * expenses (5000-6999).
     */
    @Test
    public void eachReportLineTakesTheAccountsOfItsRange() {
        // The assembler's XML is searched directly with lineOf, without filling a template.
        XmlDocument balance = new BalanceSheetReportAssembler(session.getOrganisation(), session.getFinancialYear(),
                date("2012-01-01"), date("2012-12-31")).process();
        assertEquals("Kassa och bank", lineOf(balance.getRoot(), "1930"));
        assertEquals("Kortfristiga skulder", lineOf(balance.getRoot(), "2641"));
        assertEquals("Kortfristiga skulder", lineOf(balance.getRoot(), "2611"));
        assertEquals("Eget kapital", lineOf(balance.getRoot(), "2081"));
        XmlDocument income = new IncomeStatementAssembler(session.getOrganisation(), session.getFinancialYear(),
                date("2012-01-01"), date("2012-12-31")).process();
        assertEquals("Försäljning", lineOf(income.getRoot(), "3001"));
        assertEquals("Material och varor", lineOf(income.getRoot(), "4010"));
        assertEquals("Övriga externa rörelseutgifter", lineOf(income.getRoot(), "5010"));
    }

    /**
     * Ruta 48 keeps its minus only in the report (the eSKD file drops it); ruta 49 turns negative
     * when the input VAT is larger: the second quarter has none of either, only April's rent.
     */
    @Test
    public void vatSignsAndPeriodBounds() {
        // Q1 gives -100 and 150, as in the report. March alone holds only A3, so there is no
        // output VAT and ruta 49 is 0 - 100 = -100. A one-day period on A2's date still counts its
        // 250, so both bounds are inclusive.
        XmlNode q1 = new VatReportAssembler(date("2012-01-01"), date("2012-03-31"), true).process().getRoot();
        assertEquals("-100", q1.getChild("field48").getAttribute("balance"));
        assertEquals("150", q1.getChild("field49").getAttribute("balance"));
        XmlNode march = new VatReportAssembler(date("2012-03-01"), date("2012-03-31"), true).process().getRoot();
        assertEquals("0", march.getChild("field10").getAttribute("balance"));
        assertEquals("-100", march.getChild("field49").getAttribute("balance"));
        XmlNode february = new VatReportAssembler(date("2012-02-10"), date("2012-02-10"), true).process().getRoot();
        assertEquals("250", february.getChild("field10").getAttribute("balance"));
    }

    /**
     * A corrected output VAT leaves 2611 a debit balance with öre in December: the clearing voucher
     * books the öre on 3740 with the sign that balances the voucher.
     */
    @Test
    public void vatClearingVoucherBalancesWithOreOnAPositiveVatField() {
        // This voucher balances on its own (10.4 - 10.4 = 0) and leaves 2611 with a debit of 10.4
        // in December.
        save("2012-12-10", "Rättelse av utgående moms", "2611", 10.4, "2440", -10.4);
        double sum = 0;
        // The rows of the manager's clearing voucher for December are summed, and the sum must
        // come to 0 within 0.001.
        for (TransactionRecord record : new VatCancelingVoucherManager(date("2012-12-01"), date("2012-12-31")).execute().getTransactionRecords()) {
            sum += record.getAmount();
        }
        assertEquals(0, sum, 0.001);
    }

    /**
     * Searches depth-first and returns the header of the node whose direct child is the first
     * account-node for the number, or null when nothing matches. The account attribute must start
     * with the number plus a space, as in "1930 Företagskonto...", so a search for 193 would not
     * match 1930.
     */
    private static String lineOf(XmlNode node, String accountNumber) {
        for (XmlNode child : node.getChildren()) {
            if (child.getName().equals("account-node") && child.getAttribute("account").startsWith(accountNumber + " ")) {
                return node.getAttribute("header");
            }
            String line = lineOf(child, accountNumber);
            if (line != null) {
                return line;
            }
        }
        return null;
    }

    /**
     * The rows come as pairs of account number and amount. Any Number is accepted, so both 10000
     * and 10.4 work, and an odd count fails on the missing amount. Returns the id the voucher
     * service gives the saved voucher.
     */
    private static Long save(String date, String text, Object... rows) {
        Voucher voucher = new Voucher();
        voucher.setDate(date(date));
        voucher.setText(text);
        voucher.setVoucherNumberSeries(session.getFinancialYear().getVoucherNumberSeriesList().get(0));
        for (int i = 0; i < rows.length; i += 2) {
            TransactionRecord record = new TransactionRecord();
            record.setAccount(account((String) rows[i]));
            record.setAmount(((Number) rows[i + 1]).doubleValue());
            voucher.addTransactionRecord(record);
        }
        return session.getVoucherService().save(voucher);
    }

    private static se.calrelix.venus.core.domain.Account account(String number) {
        // Looks the number up in the current year's plan, so it works only after the setup has set
        // the year on the session.
        return session.getAccountService().findByNumberAndAccountingPlan(number, session.getFinancialYear().getAccountingPlan());
    }

    private static Date date(String date) {
        return new DateUtilities(date).get();
    }

    /**
     * Runs the action and returns the text of the report it shows, one line a printed row.
     */
    private static String show(String title, javax.swing.Action action, Object... params) throws Exception {
        // An action given no parameters runs as a menu choice with a null event. Any other action
        // must be a VenusAction, whose performTask takes the parameters in that action's own
        // order.
        if (params.length == 0) {
            action.actionPerformed(null);
        } else {
            ((se.calrelix.venus.base.action.VenusAction) action).performTask(params);
        }
        return text(viewer(title));
    }

    /**
     * Waits up to about 30 s (300 rounds of 100 ms) for an opened document viewer whose name
     * contains the title. It closes that viewer so a later call with the same title, as in the
     * journal history test, finds the next one. The filled print is read by reflection from
     * JRViewer's private viewerContext field. Fails with the title if nothing appears.
     */
    private static JasperPrint viewer(String title) throws Exception {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            for (TopComponent component : TopComponent.getRegistry().getOpened()) {
                if (component instanceof DocumentViewerTopComponent && component.getName().contains(title)) {
                    component.close();
                    Field context = JRViewer.class.getDeclaredField("viewerContext");
                    context.setAccessible(true);
                    return ((JRViewerController) context.get(find(component, JRViewer.class))).getJasperPrint();
                }
            }
        }
        throw new AssertionError("No report shown: " + title);
    }

    /**
     * The printed texts, joined by spaces within a row and by line breaks between rows.
     */
    private static String text(JasperPrint print) {
        // Each page is handled on its own. y starts at -1, so the first text of a page always
        // opens a new line, and every line, the first included, starts with \n, which the scheme
        // test relies on.
        StringBuilder result = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            List<JRPrintText> texts = new java.util.ArrayList<>();
            collect(page.getElements(), 0, 0, texts);
            // A row is the set of texts with exactly the same y. For example, texts at (10,40) and
            // (200,40) join on one line, while a text at y 41 starts a new one.
            texts.sort((a, b) -> a.getY() != b.getY() ? Integer.compare(a.getY(), b.getY()) : Integer.compare(a.getX(), b.getX()));
            int y = -1;
            for (JRPrintText text : texts) {
                if (text.getFullText() == null || text.getFullText().isEmpty()) {
                    continue;
                }
                // Non-breaking spaces, which the figures show as in 7 750.00, become plain spaces
                // so the tests can match them with ordinary spaces.
                result.append(text.getY() == y ? " " : "\n").append(text.getFullText().replace('\u00a0', ' '));
                y = text.getY();
            }
        }
        return result.toString();
    }

    /**
     * Frames hold coordinates relative to themselves, so each level adds its frame's x and y: a
     * text at 5 inside a frame at 100 ends up at 105. The elements are moved in place, so text()
     * reads a given print only once.
     */
    private static void collect(List<JRPrintElement> elements, int dx, int dy, List<JRPrintText> texts) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), dx + element.getX(), dy + element.getY(), texts);
            } else if (element instanceof JRPrintText) {
                element.setX(element.getX() + dx);
                element.setY(element.getY() + dy);
                texts.add((JRPrintText) element);
            }
        }
    }
}
