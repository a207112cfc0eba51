/*
 * Drives the organisation form and the notes window on the Swing event thread with the local
 * licence selected. Private widgets are reached by name through Components.field and typed into or
 * clicked. The save helper fills the name and the two organisation number fields and presses
 * Spara. The first test plays the user in the modal year dialog from a Swing timer, then polls the
 * session handler until an organisation with a year is active. The form is kept in a field, so
 * further saves within one test reuse the same form.
 */
package se.calrelix.venus.base.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.calrelix.venus.Components.field;

import java.awt.EventQueue;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.AnsweringDialogDisplayer;
import se.calrelix.venus.base.gui.dialog.FinancialYearDialog;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;

/**
 * The organisation form and the notes window as the user works them, in the local mode.
 */
public class OrganisationInfoTopComponentTest {

    /**
     * Created lazily by save on the event thread; JUnit makes a new test instance for each test
     * method, so each test gets its own form.
     */
    private OrganisationInfoTopComponent form;

    /**
     * Runs once before any test, so every form and service below sees licence type NONE, the local
     * mode.
     */
    @BeforeClass
    public static void localLicence() {
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
    }

    @Test
    public void aSavedOrganisationIsOpenedAndWorksInTheFirstYearMadeFromATemplate() throws Exception {
        // The save opens the modal year dialog; there the user makes the first year and closes it.
        // The dialog is made for an open organisation only.
        Timer user = new Timer(200, e -> {
            // The timer ticks on the event thread every 200 ms, and a modal dialog's event loop
            // still dispatches those ticks, so this can click inside the dialog while Spara's
            // handler is blocked on it.
            if (HandlerFactory.getSessionHandler().getActiveSession() != null && FinancialYearDialog.getInstance().isVisible()) {
                ((AbstractButton) field(FinancialYearDialog.getInstance(), "createButton")).doClick();
                // Hiding is queued rather than done in this tick, so it is handled after the
                // events the create click has already posted.
                EventQueue.invokeLater(() -> FinancialYearDialog.getInstance().setVisible(false));
            }
        });
        // Started before save, because save's invokeAndWait does not return while the modal dialog
        // opened by Spara is still showing.
        user.start();
        save("Formbolaget", "", "");

        Session session = null;
        // Polls every 200 ms for up to 60 seconds and stops once an active session has a year and
        // the dialog is gone; on timeout the last polled session is what the assertions below see.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            session = HandlerFactory.getSessionHandler().getActiveSession();
            if (session != null && session.getFinancialYearId() != null && !FinancialYearDialog.getInstance().isVisible()) {
                break;
            }
        }
        // Stopped so it clicks nothing in later tests.
        user.stop();
        assertEquals("Formbolaget", session.getOrganisation().getName());
        assertEquals("", session.getOrganisation().getCorporateIdentityNumber());
        FinancialYear year = session.getFinancialYear();
        // One year, open and carrying an accounting plan, is what creating from a template in the
        // dialog should leave.
        assertEquals(1, session.getFinancialYears().size());
        assertEquals(FinancialYear.Status.OPEN, year.getStatus());
        assertNotNull(year.getAccountingPlan());
        // Removes the organisation from the local database so it is not left behind.
        HandlerFactory.getSessionHandler().getOrganisationService().delete(session.getOrganisation().getId());
    }

    @Test
    public void anOrganisationNumberOfTheWrongLengthOrCheckDigitIsRefusedAndNothingSaved() throws Exception {
        // Each pair is the first and end part of the number: "55667" is five characters, one short
        // of the six the other case has, so the second case is refused on its digits rather than
        // its length.
        for (String[] number : new String[][] { {"55667", "7123"}, {"556677", "1234"} }) {
            // Cleared so a message from an earlier save cannot satisfy the check; String.valueOf
            // turns a null into "null", so no message fails the check instead of throwing.
            AnsweringDialogDisplayer.lastMessage = null;
            save("Nummerbolaget", number[0], number[1]);
            assertTrue(String.valueOf(AnsweringDialogDisplayer.lastMessage).contains("Ett felaktigt organisationsnummer används"));
        }
        // Waits a second before looking in the database, so any save work started by the click has
        // time to finish.
        Thread.sleep(1000);
        assertTrue(HandlerFactory.getSessionHandler().getOrganisationService().findByName("Nummerbolaget").isEmpty());
    }

    @Test
    public void theNotesAreKeptForTheNextNotesWindow() throws Exception {
        EventQueue.invokeAndWait(() -> {
            // The notes component's first child is a scroll pane whose viewport view is the text
            // area the user types in.
            JScrollPane scrollPane = (JScrollPane) new GeneralNotesTopComponent().getComponent(0);
            ((JTextArea) scrollPane.getViewport().getView()).setText("Ring revisorn om bokslutet.");
            // A second, new component returns the text typed into the first, so the notes are held
            // outside the component instance.
            assertEquals("Ring revisorn om bokslutet.", new GeneralNotesTopComponent().getContent());
        });
    }

    /**
     * Fills the form of a new organisation and presses Spara, on the event thread.
     */
    private void save(final String name, final String firstPart, final String endPart) throws Exception {
        // Runs on the event thread and returns only after the click has been handled, including
        // any modal dialog it opens.
        EventQueue.invokeAndWait(() -> {
            if (form == null) {
                form = new OrganisationInfoTopComponent();
            }
            ((JTextComponent) field(form, "nameField")).setText(name);
            ((JTextComponent) field(form, "firstPartCorporateIdField")).setText(firstPart);
            ((JTextComponent) field(form, "endPartCorporateIdField")).setText(endPart);
            AbstractButton saveButton = (AbstractButton) field(form, "saveButton");
            // A disabled button's doClick fires no action, so it is forced on regardless of
            // whether the form has enabled it after the text changes.
            saveButton.setEnabled(true);
            saveButton.doClick();
        });
    }
}
