/*
 * Builds an organisation through the local services, then checks the box and SIE jobs on it:
 * backup and restore, SIE 4E export and re-import, hand-written SIE import, year import into the
 * active organisation, file drop, and renames made through box nodes. createOrganisation and
 * voucher fill the database. summary turns years into comparable text, year filters a list by
 * start, and boxOf renders the box document, so expected and actual results are compared as
 * strings. The class setup runs the module installer once in the local mode, and later tests rely
 * on the user and services it starts.
 */
package se.calrelix.venus.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;

import se.calrelix.siexml.BoxToSieConverter;
import se.calrelix.siexml.SieToBoxConverter;
import se.calrelix.siexml.SieType;
import se.calrelix.siexml.io.SieFileWriter;
import se.calrelix.siexml.io.XmlFileWriter;
import se.calrelix.venus.base.Installer;
import se.calrelix.venus.base.gui.support.FileDropSupport;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.box.action.RenameNodeAction;
import se.calrelix.venus.box.exporting.OrganisationToBoxDocumentParser;
import se.calrelix.venus.box.gui.FinancialYearNodeDialog;
import se.calrelix.venus.box.importing.FinancialYearImportInvoker;
import se.calrelix.venus.box.importing.OrganisationImporter;
import se.calrelix.venus.box.importing.RestoreInvoker;
import se.calrelix.venus.box.lookup.BoxViewContext;
import se.calrelix.venus.box.node.VoucherNumberSeriesNode;
import se.calrelix.venus.box.node.YearNode;
import se.calrelix.venus.box.node.ZipNode;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.core.domain.meta.Address;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationType;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

/**
 * The box and SIE jobs on an organisation made through the local services: two adjacent years,
 * two series, vouchers and one substituted voucher.
 */
public class BoxAndSieTest {

    /**
     * Runs once: selects the local licence, starts the module as the platform would, then drains
     * the event queue.
     */
    @BeforeClass
    public static void startLocally() throws Exception {
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        new Installer().restored();
        // Two empty round trips through the event queue let tasks posted by the installer, and the
        // tasks those tasks post, run before any test.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /** Makes the organisation: years 2022 and 2023 on the simplified BAS plan, vouchers in both. */
    static Organisation createOrganisation(String name) {
        // The address and seat are exported with the organisation, so the backup and SIE tests
        // carry them.
        Organisation organisation = new Organisation();
        organisation.setName(name);
        organisation.setCorporateIdentityNumber("556677-8899");
        organisation.setSeat("Uppsala");
        Address address = new Address();
        address.setLine1("Åsa Öberg");
        address.setLine2("Storgatan 1");
        address.setZip("75320");
        address.setCity("Uppsala");
        organisation.setInvoiceAddress(address);
        // Saved, read back for its stored fields, and attached to the current user; the session is
        // fetched by database name without becoming active.
        Long id = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
        organisation = HandlerFactory.getSessionHandler().getOrganisationService().find(id);
        HandlerFactory.getSessionHandler().getUserService().attachOrganisation(HandlerFactory.getUserHandler().getCurrentUser().getId(), id);
        Session session = HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName());

        FinancialYear first = new FinancialYear(date("2022-01-01"), date("2022-12-31"));
        first.setAccountingPlan(session.getAccountService().getAccountingPlanTemplate("BAS 2012 förenklat årsbokslut"));
        Long firstId = session.getFinancialYearService().save(first);
        // Series B is made here; vouchers in series A rely on the year already having an A series
        // once saved.
        VoucherNumberSeries bank = new VoucherNumberSeries("B", "Bank");
        bank.setFinancialYear(session.getFinancialYearService().find(firstId));
        session.getFinancialYearService().save(bank);
        // Rows are pairs of account number and amount that sum to zero, here 50000 and -50000; the
        // escaped quotes in the text are exported too.
        Voucher capital = voucher(session, firstId, "A", "2022-01-03", "Insatt kapital \"aktier\"", "1930", 50000, "2010", -50000);
        // The sale balances: 12500 = 10000 + 2500.
        voucher(session, firstId, "A", "2022-03-15", "Försäljning", "1930", 12500, "3001", -10000, "2611", -2500);
        voucher(session, firstId, "B", "2022-04-01", "Bankavgift", "6570", 150, "1930", -150);
        // Substitute the capital voucher: its history keeps the first version.
        capital = session.getVoucherService().find(capital.getId()).copy();
        // Halving keeps the voucher balanced: 50000 and -50000 become 25000.0 and -25000.0.
        for (TransactionRecord record : capital.getTransactionRecords()) {
            record.setAmount(record.getAmount() / 2);
        }
        session.getVoucherService().save(capital);

        // The second year is saved without a plan, and balances are then carried over from the
        // first, so its accounts get opening balances that summary lists.
        Long secondId = session.getFinancialYearService().save(new FinancialYear(date("2023-01-01"), date("2023-12-31")));
        session.getAccountService().transferBalancesFromPreviousFinancialYear(secondId);
        voucher(session, secondId, "A", "2023-02-10", "Hyra", "5010", 8000, "1930", -8000);
        voucher(session, secondId, "A", "2023-05-20", "Försäljning", "1930", 25000, "3001", -20000, "2611", -5000);
        return organisation;
    }

    /**
     * Looks up the series by label; if several match, the last one wins, and if none match the
     * series stays unset. Saves and re-reads the voucher so the caller gets its id and number.
     */
    private static Voucher voucher(Session session, Long yearId, String series, String date, String text, Object... rows) {
        Voucher voucher = new Voucher();
        voucher.setDate(date(date));
        voucher.setText(text);
        for (VoucherNumberSeries vns : session.getFinancialYearService().getVoucherNumberSeries(yearId)) {
            if (vns.getLabel().equals(series)) {
                voucher.setVoucherNumberSeries(vns);
            }
        }
        List<Account> accounts = session.getAccountService().findAccountsByFinancialYearId(yearId);
        // Steps through rows two at a time; an account number not found in the year leaves that
        // record without an account.
        for (int i = 0; i < rows.length; i += 2) {
            TransactionRecord record = new TransactionRecord();
            for (Account account : accounts) {
                if (account.getNumber().equals(rows[i])) {
                    record.setAccount(account);
                }
            }
            // Any Number is accepted, so int literals in the rows become double amounts.
            record.setAmount(((Number) rows[i + 1]).doubleValue());
            voucher.addTransactionRecord(record);
        }
        return session.getVoucherService().find(session.getVoucherService().save(voucher));
    }

    static java.util.Date date(String date) {
        return new DateUtilities(date).get();
    }

    /** The years as the importers read them: vouchers with their history, then opening balances. */
    static String summary(List<FinancialYear> years) {
        // Each voucher line is series label and number, date, text, then account:amount pairs, for
        // example "A1 2024-01-15 Kontant försäljning 1910:200.0 3001:-200.0".
        StringBuilder result = new StringBuilder();
        for (FinancialYear year : years) {
            result.append(new DateUtilities(year.getStartDate())).append('\n');
            for (VoucherNumberSeries series : year.getVoucherNumberSeriesList()) {
                for (Voucher voucher : series.getVouchers()) {
                    // Walks from the current voucher back through the vouchers it substituted, one
                    // line each, so the history is compared too.
                    for (Voucher version = voucher; version != null; version = version.getSubstitutedVoucher()) {
                        result.append(series.getLabel()).append(version.getNumber()).append(' ').append(new DateUtilities(version.getDate())).append(' ').append(version.getText());
                        for (TransactionRecord record : version.getTransactionRecords()) {
                            result.append(' ').append(record.getAccount().getNumber()).append(':').append(record.getAmount());
                        }
                        result.append('\n');
                    }
                }
            }
            for (Account account : year.getAccountingPlan().getAccounts()) {
                // Skips null and zero opening balances, so only accounts with a balance give an
                // "IB account:amount" line.
                if (account.getOpeningBalance() != null && account.getOpeningBalance() != 0) {
                    result.append("IB ").append(account.getNumber()).append(':').append(account.getOpeningBalance()).append('\n');
                }
            }
        }
        return result.toString();
    }

    /**
     * Removes from the given list, not a copy, every year whose start date text does not begin
     * with the prefix; the caller's list is changed and returned.
     */
    static List<FinancialYear> year(List<FinancialYear> years, String begins) {
        years.removeIf(year -> !new DateUtilities(year.getStartDate()).toString().startsWith(begins));
        return years;
    }

    /**
     * The whole box document as text, used to compare an organisation before and after a restore.
     */
    static String boxOf(Organisation organisation) {
        return new OrganisationToBoxDocumentParser(organisation).process().toString();
    }

    @Test
    public void backupRestoresYearsAccountsSeriesVouchersAndAddress() throws Exception {
        Organisation organisation = createOrganisation("Återställda AB");
        Session session = HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName());
        FinancialYear first = year(new ArrayList<>(session.getFinancialYearService().findAll()), "2022").get(0);
        // A preliminary tax is set on the first year so the restore is shown to carry that field.
        first.setPreliminaryTax(1234.0);
        session.getFinancialYearService().save(first);
        String before = boxOf(organisation);
        assertTrue(before, before.contains("preliminary-tax=\"1234.0\""));
        File backup = File.createTempFile("backup", ".box");
        new XmlFileWriter(new OrganisationToBoxDocumentParser(organisation).process(), backup).write();

        // The active session is closed, so the loop below can wait for the restore to open one.
        HandlerFactory.getSessionHandler().closeActiveSession();
        new RestoreInvoker(backup).start();
        // Waits up to 300 × 100 ms = 30 s for the restore to make a session active.
        for (int i = 0; i < 300 && HandlerFactory.getSessionHandler().getActiveSession() == null; i++) {
            Thread.sleep(100);
        }
        Organisation restored = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation();
        assertEquals("Återställda AB", restored.getName());
        // The restore makes a new organisation with its own id rather than overwriting the old
        // one.
        assertTrue(!restored.getId().equals(organisation.getId()));
        assertEquals(before, boxOf(restored));
    }

    @Test
    public void sie4eExportedAndImportedAgainGivesTheSameVouchersAndBalances() throws Exception {
        Organisation organisation = createOrganisation("Sie Runt AB");
        for (String year : new String[] { "2022", "2023" }) {
            FinancialYear financialYear = new FinancialYear(date(year + "-01-01"), date(year + "-12-31"));
            // The FinancialYear given here carries only dates and limits the export to the year
            // with those dates.
            XmlDocument boxDoc = new OrganisationToBoxDocumentParser(organisation, financialYear).process();
            XmlNode organisationNode = boxDoc.getRoot().getChild("organisation");
            organisationNode.addAttribute("organisation-type", OrganisationType.getByString(organisationNode.getAttribute("organisation-type")).getCode());
            // The expected text is read from the box through the same importer and summary as the
            // imported side, so both are compared in one form.
            String expected = summary(year(new OrganisationImporter(organisationNode).getFinancialYears(), year));
            File file = File.createTempFile("export", ".se");
            // Written as SIE 4E; the check after the comparison reads the file's bytes as
            // ISO-8859-1, which turns each byte into the char of the same value, so the raw bytes
            // of the sales text can be searched, with the other accented letter replaced by the
            // char of its byte as well.
            new SieFileWriter(new BoxToSieConverter(boxDoc, SieType.SIE4E).parse(), file.getPath()).write();

            XmlNode imported = new SieToBoxConverter(file).parse().getRoot().getChild("organisation");
            assertEquals(expected, summary(year(new OrganisationImporter(imported).getFinancialYears(), year)));
            // The file is code page 437: "ö" of "Försäljning" is the byte 0x94.
            assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("F\u0094rs\u00e4ljning".replace('\u00e4', '\u0084')));
        }
    }

    @Test
    public void handWrittenSieImportsWithQuotedFieldsObjectListsAndThePreviousYear() throws Exception {
        File file = File.createTempFile("hand", ".se");
        // Lines joined with CRLF and written in Cp437. They cover a quoted name with escaped
        // quotes, the current and previous year, quoted and bare account names, opening balances
        // for both years, an object list and an empty list, and extra quoted fields on a row.
        Files.write(file.toPath(), String.join("\r\n",
                "#FLAGGA 0", "#SIETYP 4", "#FNAMN \"Handskrivna \\\"HB\\\"\"",
                "#RAR 0 20240101 20241231", "#RAR -1 20230101 20231231",
                "#KONTO 1910 Kassa", "#KONTO 1930 \"Bank konto\"", "#KONTO 3001 \"Försäljning\"",
                "#IB 0 1930 1500.50", "#IB -1 1930 700",
                "#VER A 1 20240115 \"Kontant försäljning\"", "{",
                "   #TRANS 1910 {1 Syd 6 \"P 1\"} 200.00", "   #TRANS 3001 {} -200.00 \"\" \"Rad med text\"", "}").getBytes("Cp437"));

        XmlNode organisation = new SieToBoxConverter(file).parse().getRoot().getChild("organisation");
        // The escaped quotes in the name come out as plain quotes.
        assertEquals("Handskrivna \"HB\"", organisation.getAttribute("name"));
        List<FinancialYear> years = new OrganisationImporter(organisation).getFinancialYears();
        assertEquals(2, years.size());
        // The first year in the importer's list is the previous year.
        assertEquals(date("2023-12-31"), years.get(0).getStopDate());
        // The filter removes the previous year from years, so the opening balance of 700 is not
        // listed; 1500.50 prints as the double 1500.5.
        assertEquals("2024-01-01\nA1 2024-01-15 Kontant försäljning 1910:200.0 3001:-200.0\nIB 1930:1500.5\n", summary(year(years, "2024")));
        // After the filter, years.get(0) is the current year, and account 1930 keeps its quoted
        // name with the space.
        assertEquals("Bank konto", years.get(0).getAccountingPlan().getAccount("1930").getName());
        String box = organisation.toString();
        // The object id with its space, the object text and the row text all survive into the box.
        assertTrue(box, box.contains("id=\"P 1\"") && box.contains("Syd") && box.contains("Rad med text"));
    }

    /**
     * A hash sign and the word "added" are only text, and a postcode with a one-letter country
     * prefix still gives an address.
     */
    @Test
    public void sieTextsKeepTheirHashSignsAndAPostcodeWithACountryPrefixImports() throws Exception {
        File file = File.createTempFile("texts", ".se");
        Files.write(file.toPath(), String.join("\r\n",
                "#FLAGGA 0", "#SIETYP 4", "#FNAMN \"Texter HB\"", "#ADRESS \"Kontakt\" \"Gatan 1\" \"S-123 45 Stockholm\" \"\"",
                "#RAR 0 20240101 20241231", "#KONTO 1910 Kassa", "#KONTO 3001 \"Försäljning\"",
                "#VER A 1 20240115 \"Faktura #12 betald\"", "{",
                "   #TRANS 1910 {} 200.00 \"\" \"Kund added\"", "   #TRANS 3001 {} -200.00", "}").getBytes("Cp437"));

        XmlNode organisation = new SieToBoxConverter(file).parse().getRoot().getChild("organisation");
        // All years are summarised here; the text keeps its hash sign and the row text "added"
        // adds nothing of its own.
        assertEquals("2024-01-01\nA1 2024-01-15 Faktura #12 betald 1910:200.0 3001:-200.0\n",
                summary(new OrganisationImporter(organisation).getFinancialYears()));
        // The city is taken from the postcode field after the letter prefix and the digits.
        assertEquals("Stockholm", new OrganisationImporter(organisation).getDomainObject().getInvoiceAddress().getCity());
    }

    @Test
    public void aYearImportsIntoTheActiveOrganisationOnlyNextToItsYears() throws Exception {
        Organisation organisation = createOrganisation("Angränsande AB");
        // The year invoker checks against the active organisation, so this one is made active
        // first.
        HandlerFactory.getSessionHandler().setActiveSession(organisation.getDatabaseName());
        XmlNode year = new OrganisationToBoxDocumentParser(organisation).process().getRoot().getXmlNodeByPath("organisation/financial-years").getChildren("year").get(0);
        // Against the organisation's two years, the cases are a year right after the last, one
        // right before the first, one leaving a year's gap, and one equal to an existing year;
        // only the gap is refused.
        String[][] cases = { { "2024-01-01", "2024-12-31", "true" }, { "2021-01-01", "2021-12-31", "true" },
                { "2025-01-01", "2025-12-31", "false" }, { "2022-01-01", "2022-12-31", "true" } };
        for (String[] c : cases) {
            // The same year node is reused, and each case overwrites its dates before asking.
            year.addAttribute("begins", c[0]);
            year.addAttribute("ends", c[1]);
            assertEquals(c[0] + " - " + c[1], Boolean.valueOf(c[2]), new FinancialYearImportInvoker(year).mayImport());
        }
    }

    @Test
    public void aYearImportedOverItsExistingYearReplacesIt() throws Exception {
        Organisation organisation = createOrganisation("Ersatta AB");
        HandlerFactory.getSessionHandler().setActiveSession(organisation.getDatabaseName());
        XmlNode year = new OrganisationToBoxDocumentParser(organisation).process().getRoot().getXmlNodeByPath("organisation/financial-years").getChildren("year").get(0);
        // Series B is taken out of the exported first year before it is imported back over that
        // year.
        for (XmlNode series : year.getChild("vouchers").getChildren("voucher-number-series")) {
            if (series.getAttribute("number").equals("B")) {
                year.getChild("vouchers").removeChild(series);
            }
        }
        FinancialYearImportInvoker invoker = new FinancialYearImportInvoker(year);
        assertTrue(invoker.yearExists());
        // get waits for the work started by execute to finish before the result is compared.
        invoker.execute();
        invoker.get();
        // The stored first year's vouchers now match the imported node without series B, so the
        // import replaced the year rather than merging into it.
        assertEquals(year.getChild("vouchers").toString(), new OrganisationToBoxDocumentParser(organisation).process().getRoot().getXmlNodeByPath("organisation/financial-years").getChildren("year").get(0).getChild("vouchers").toString());
    }

    @Test
    public void aBoxFileDroppedOnAComponentOpensThePreview() throws Exception {
        File file = File.createTempFile("drop", ".boxf");
        new XmlFileWriter(new OrganisationToBoxDocumentParser(createOrganisation("Släppta AB")).process(), file).write();
        JPanel panel = new JPanel();
        // Puts a drop target on the panel, which the fake drop below is delivered to.
        new FileDropSupport(panel);
        // A hand-made drop event stands in for a real drag: it offers only the Java file list
        // flavour, its transferable returns a one-file list, and accepting or completing does
        // nothing.
        panel.getDropTarget().drop(new DropTargetDropEvent(panel.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
            @Override public void acceptDrop(int dropAction) { }
            @Override public Transferable getTransferable() {
                return new Transferable() {
                    @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
                    @Override public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
                    @Override public Object getTransferData(DataFlavor flavor) { return Collections.singletonList(file); }
                };
            }
            @Override public void dropComplete(boolean success) { }
        });
        // Lets the work the drop handler queued on the event thread run before the preview is
        // looked up.
        EventQueue.invokeAndWait(() -> { });
        // The opened preview's root node is found in the box view lookup and records the dropped
        // file's path.
        XmlNode root = BoxViewContext.getLookup().lookup(XmlNode.class);
        assertEquals(file.getAbsolutePath(), root.getAttribute("source-file"));
        assertEquals("Släppta AB", root.getChild("organisation").getAttribute("name"));
    }

    @Test
    public void aYearWithoutVouchersTakesTheDatesOfTheYearDialog() throws Exception {
        XmlNode year = NodeFactory.createNode("year");
        year.addAttribute("begins", "2023-01-01");
        year.addAttribute("ends", "2023-12-31");
        FinancialYearNodeDialog dialog = FinancialYearNodeDialog.getInstance();
        // The rename blocks while the dialog it shows is open, so it runs off the test thread,
        // which waits up to 10 s for the dialog to appear.
        Thread rename = new Thread(() -> new RenameNodeAction(new YearNode(year)).actionPerformed(null));
        rename.start();
        for (int i = 0; i < 100 && !dialog.isVisible(); i++) {
            Thread.sleep(100);
        }
        EventQueue.invokeAndWait(() -> {
            // The dialog's begins and ends pickers and its OK button, in the order of its layout.
            ((JXDatePicker) dialog.getContentPane().getComponent(2)).setDate(date("2023-02-01"));
            ((JXDatePicker) dialog.getContentPane().getComponent(3)).setDate(date("2024-01-31"));
            ((JButton) dialog.getContentPane().getComponent(4)).doClick();
        });
        // Waits up to 10 s for the rename to return after OK.
        rename.join(10000);
        // With no vouchers to keep it to its old dates, the year takes whatever dates the dialog
        // gave.
        assertEquals("2023-02-01 - 2024-01-31", year.getAttribute("begins") + " - " + year.getAttribute("ends"));
    }

    /** A series renamed to its own number with a label, beside another series, takes the label. */
    @Test
    public void aSeriesTakesALabelBesideAnotherSeries() throws Exception {
        XmlNode year = NodeFactory.createNode("year");
        XmlNode series = NodeFactory.createNode("voucher-number-series");
        series.addAttribute("number", "A");
        year.addChild(series);
        XmlNode other = NodeFactory.createNode("voucher-number-series");
        other.addAttribute("number", "B");
        year.addChild(other);
        // Run on its own thread and joined for at most 10 s, so a rename that blocks fails the
        // assertion instead of hanging the test.
        Thread rename = new Thread(() -> new VoucherNumberSeriesNode(series).setName("A Kassa"));
        rename.start();
        rename.join(10000);
        // "A Kassa" splits into the series number A and the label Kassa.
        assertEquals("A Kassa", series.getAttribute("number") + " " + series.getAttribute("label"));
    }

    /** A renamed postal code is written to its element, so the rename is saved with the file. */
    @Test
    public void aRenamedPostcodeIsWrittenToItsElement() {
        XmlNode zip = NodeFactory.createNode("zip");
        zip.addText("123 45");
        // Renaming the node replaces the element's text, not just the shown name.
        new ZipNode(zip).setName("54321");
        assertEquals("54321", zip.getText());
    }
}
