/*
 * Checks the registration guide engine and the guide panels against the business entertainment
 * guide G607, plus the sale guide G301 for preselection. The setup opens a new organisation whose
 * BAS 2012 year starts today. rows() fills a wizard descriptor with the guide, the form values and
 * today's date, as the wizard would, then asks the engine factory for the voucher. assertRows
 * compares that voucher's rows in order. The last test places a filled panel in a frame and
 * resizes it on the event thread.
 */
package se.calrelix.venus.accounting.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

import se.calrelix.venus.Components;
import se.calrelix.venus.accounting.wizard.panel.BusinessEntertainmentRegistrationGuidePanel;
import se.calrelix.venus.accounting.wizard.panel.DefaultRegistrationGuidePanel;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuideFactory;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.meta.Organisation;

/**
 * The business entertainment guide (G607) as the wizard hands it to its engine: the guide read
 * from account-coding-guide.xml, the amounts as step 3 stores them.
 */
public class RegistrationGuideEngineTest {

    /**
     * The amounts are strings, as the form keeps them, and the bank account is given as number and
     * name. The registration date is the current time, which falls in the year the setup created.
     */
    private static List<TransactionRecord> rows(RegistrationGuide guide, String amount, String people) {
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.Panel[] { new RegistrationGuideWizardStep1() });
        Map<String, String> data = new HashMap<String, String>();
        data.put("AMOUNT", amount);
        data.put("PEOPLE", people);
        data.put("ACCOUNT", "1930 Företagskonto/checkkonto/affärskonto");
        wizard.putProperty("registrationGuideName", guide);
        wizard.putProperty(RegistrationGuideVisualPanel3.REGISTRATION_GUIDE_DATA, data);
        wizard.putProperty("registrationDate", new Date());
        return RegistrationGuideEngineFactory.getEngine(wizard).getVoucher().getTransactionRecords();
    }

    /**
     * The arguments are pairs of account number and amount. The row count must be half their
     * number, and rows are compared in order, with amounts allowed to differ by 0.01.
     */
    private static void assertRows(List<TransactionRecord> rows, Object... numbersAndAmounts) {
        assertEquals(numbersAndAmounts.length / 2, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(numbersAndAmounts[2 * i], rows.get(i).getAccount().getNumber());
            assertEquals((Double) numbersAndAmounts[2 * i + 1], rows.get(i).getAmount(), 0.01);
        }
    }

    @BeforeClass
    public static void openAnOrganisationWithAYear() {
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        Organisation organisation = new Organisation();
        // The name carries the current time, so each run saves a new organisation under a name of
        // its own.
        organisation.setName("Guidetest " + System.currentTimeMillis());
        organisation.setSimplifiedClosing(false);
        Long id = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
        HandlerFactory.getSessionHandler().setActiveSession(HandlerFactory.getSessionHandler().getOrganisationService().find(id).getDatabaseName());
        Session session = HandlerFactory.getSessionHandler().getActiveSession();
        // The year runs from now for 300 days. 300L keeps the product a long, since 300 * 24 *
        // 3600 * 1000 = 25 920 000 000 ms is beyond the range of int.
        FinancialYear year = new FinancialYear(new Date(), new Date(System.currentTimeMillis() + 300L * 24 * 3600 * 1000));
        year.setAccountingPlan(session.getAccountService().getAccountingPlanTemplate("BAS 2012"));
        session.setFinancialYearId(session.getFinancialYearService().save(year));
    }

    /**
     * Returns the last guide of the type with exactly that name, or null if none has it.
     */
    private static RegistrationGuide guide(RegistrationGuide.Type type, String name) {
        RegistrationGuide guide = null;
        for (RegistrationGuide typeGuide : new RegistrationGuideFactory().getGuidesOfType(type)) {
            guide = typeGuide.getName().equals(name) ? typeGuide : guide;
        }
        return guide;
    }

    @Test
    public void businessEntertainmentDeductsTheNetAmountUpToTheCapPerPerson() throws Exception {
        // Each voucher balances: -168 + 17.99 + 150.01 = 0, and -560 + 21.6 + 180 + 358.4 = 0.
        // Here 21.6 is 12 % of the deductible 180, and 6072 takes the remaining 358.4.
        RegistrationGuide guide = guide(RegistrationGuide.Type.OUT, "G607");
        // 168 for two is under the cap of 90 and 12 % VAT a person: all of the net is deductible.
        assertRows(rows(guide, "168", "2"), "1930", -168.0, "2641", 17.99, "6071", 150.01);
        // 560 for two: 180 is deductible with its VAT, the rest is not.
        assertRows(rows(guide, "560", "2"), "1930", -560.0, "2641", 21.6, "6071", 180.0, "6072", 358.4);
    }

    /** Step 3 preselects the guide's account of sorting order 1, the bank account. */
    @Test
    public void theGuidePanelsPreselectTheGuidesFirstAccount() throws Exception {
        // Both the generic panel, with sale guide G301, and the entertainment panel are checked.
        // On failure, the message is the account that was actually chosen.
        DefaultRegistrationGuidePanel salePanel = new DefaultRegistrationGuidePanel();
        salePanel.setRegistrationGuide(guide(RegistrationGuide.Type.IN, "G301"));
        assertTrue(salePanel.getData().get("ACCOUNT"), salePanel.getData().get("ACCOUNT").startsWith("1930 "));
        BusinessEntertainmentRegistrationGuidePanel entertainmentPanel = new BusinessEntertainmentRegistrationGuidePanel("G607");
        entertainmentPanel.setRegistrationGuide(guide(RegistrationGuide.Type.OUT, "G607"));
        assertTrue(entertainmentPanel.getData().get("ACCOUNT"), entertainmentPanel.getData().get("ACCOUNT").startsWith("1930 "));
    }

    /** A filled-in form still lays out its fields when the guide window is resized. */
    @Test
    public void aFilledInGuideFormLaysOutAgainWhenResized() throws Exception {
        // amountField and peopleField are filled as a user would fill them, before the window is
        // shown.
        BusinessEntertainmentRegistrationGuidePanel panel = new BusinessEntertainmentRegistrationGuidePanel("G607");
        panel.setRegistrationGuide(guide(RegistrationGuide.Type.OUT, "G607"));
        ((JTextField) Components.field(panel, "amountField")).setText("560");
        ((JTextField) Components.field(panel, "peopleField")).setText("2");
        JScrollPane accounts = Components.find(panel, JScrollPane.class);
        JFrame frame = new JFrame();
        // Showing, resizing and validating run on the event thread. Each invokeAndWait returns
        // only after that work is done, so the widths read after it reflect the new layout.
        EventQueue.invokeAndWait(() -> {
            frame.add(panel);
            frame.setSize(500, 400);
            frame.setVisible(true);
            frame.validate();
        });
        // The width of the accounts list at a frame width of 500 must grow once the frame widens
        // to 900.
        int width = accounts.getWidth();
        EventQueue.invokeAndWait(() -> {
            frame.setSize(900, 400);
            frame.validate();
        });
        frame.dispose();
        assertTrue(accounts.getWidth() + " after " + width, accounts.getWidth() > width);
    }
}
