/*
 * Exercises organisations and financial years through the session handler, the service proxies and
 * the menu actions, in the local mode. A static organisation proxy is fetched once, and
 * newOrganisation saves an organisation and attaches it to the current user the way the form does.
 * Actions run through performTask inside invokeAndWait, so each assertion sees the action's
 * finished result. expectRefusal checks that a service call fails with a given ServiceException
 * message. Each test deletes the organisations it made, so counts in later tests are not inflated.
 */
package se.calrelix.venus.base.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.calrelix.venus.Components.find;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.action.AttachUserToOrganisationAction;
import se.calrelix.venus.base.action.CloseFinancialYearAction;
import se.calrelix.venus.base.action.DeleteOrganisationAction;
import se.calrelix.venus.base.action.OpenOrganisationAction;
import se.calrelix.venus.base.action.PrepareClosingOfAccountsAction;
import se.calrelix.venus.base.action.SelectFinancialYearAction;
import se.calrelix.venus.base.gui.dialog.OrganisationDialog;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.service.FinancialYearServiceProxy;
import se.calrelix.venus.base.service.OrganisationServiceProxy;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.FinancialYear.Status;
import se.calrelix.venus.core.domain.meta.Address;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.resource.accountingplan.AccountingPlanProvider;
import se.calrelix.venus.core.service.exception.LicenceException;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.digitman.util.DateUtilities;

/**
 * Organisations and their financial years through the handlers, proxies and actions of the
 * program, in the local mode (the default local user, Apache Derby).
 */
public class OrganisationSessionTest {

    /**
     * Static because it is set in the class setup and shared by every test and by newOrganisation.
     */
    private static OrganisationServiceProxy organisations;

    @BeforeClass
    public static void localLicence() {
        // The licence is stored before the proxy is fetched, so the handler starts in the local
        // mode.
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        organisations = HandlerFactory.getSessionHandler().getOrganisationService();
    }

    @Test
    public void theOrganisationDialogsActionsSwitchBetweenOrganisationsAndDeleteOne() throws Exception {
        final Organisation first = newOrganisation("Första AB");
        final Organisation second = newOrganisation("Andra AB");
        // invokeAndWait returns after the action has run on the event thread, so the active
        // session can be checked at once.
        EventQueue.invokeAndWait(() -> new OpenOrganisationAction(first).performTask());
        assertEquals("Första AB", HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName());
        EventQueue.invokeAndWait(() -> new OpenOrganisationAction(second).performTask());
        assertEquals("Andra AB", HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName());

        // As OrganisationDialog.operate runs it, with the picked organisation's fingerprint; "Ja".
        EventQueue.invokeAndWait(() -> new DeleteOrganisationAction().performTask(second.getDatabaseName()));
        // Deleting the organisation that is open leaves no active session.
        assertNull(HandlerFactory.getSessionHandler().getActiveSession());
        assertNull(organisations.find(second.getId()));
        // The first organisation is still in the handler's list.
        assertTrue(HandlerFactory.getSessionHandler().getOrganisations().stream().anyMatch(o -> o.getId().equals(first.getId())));
        organisations.delete(first.getId());
    }

    @Test
    public void theChosenYearOfAnotherOrganisationBecomesActiveAndComesBackOnTheNextStart() throws Exception {
        final Organisation chosen = newOrganisation("Valda AB");
        final Organisation other = newOrganisation("Öppna AB");
        EventQueue.invokeAndWait(() -> new OpenOrganisationAction(chosen).performTask());
        FinancialYearServiceProxy years = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService();
        FinancialYear older = new FinancialYear(date(2030, 1, 1), date(2030, 12, 31));
        // The older year takes the first accounting plan template that the provider offers for
        // this organisation.
        older.setAccountingPlan(HandlerFactory.getSessionHandler().getActiveSession().getAccountService().getAccountingPlanTemplate(
                new AccountingPlanProvider().getLabels(chosen).get(0)));
        final Long olderId = years.save(older);
        // The next year starts right after the older one ends, so the two are adjacent.
        years.save(new FinancialYear(date(2031, 1, 1), date(2031, 12, 31)));
        // Opening the other organisation means the chosen one is no longer active before the
        // dialog is used.
        EventQueue.invokeAndWait(() -> new OpenOrganisationAction(other).performTask());

        // The user expands the organisation in the dialog, picks its older year and presses "Öppna".
        EventQueue.invokeAndWait(() -> {
            // Queued from inside the event, so it runs while the action below shows the modal
            // dialog and blocks on it; the dialog's event loop dispatches this task, which plays
            // the user.
            EventQueue.invokeLater(() -> {
                OrganisationDialog dialog = OrganisationDialog.getInstance();
                JTree tree = find(dialog, JTree.class);
                // Expanding the chosen organisation's row makes row + 1 its first child, the year
                // row the test picks.
                for (int row = 0; row < tree.getRowCount(); row++) {
                    Object object = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
                    if (object instanceof Organisation && ((Organisation) object).getId().equals(chosen.getId())) {
                        tree.expandRow(row);
                        tree.setSelectionRow(row + 1);
                    }
                }
                dialog.getRootPane().getDefaultButton().doClick();
            });
            new SelectFinancialYearAction().actionPerformed(null);
        });
        Session session = HandlerFactory.getSessionHandler().getActiveSession();
        assertEquals("Valda AB", session.getOrganisation().getName());
        assertEquals(olderId, session.getFinancialYearId());

        // File > Exit closes the session, the next start opens the organisation again.
        EventQueue.invokeAndWait(() -> HandlerFactory.getSessionHandler().closeActiveSession());
        // Setting the session by database name is how the next start reopens the organisation; the
        // year chosen before comes back with it.
        EventQueue.invokeAndWait(() -> HandlerFactory.getSessionHandler().setActiveSession(chosen.getDatabaseName()));
        assertEquals(olderId, HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId());
        organisations.delete(chosen.getId());
        organisations.delete(other.getId());
    }

    @Test
    public void aYearIsPreparedForClosingAndClosedWhileTheNextStaysOpenUntilThen() throws Exception {
        Organisation organisation = newOrganisation("Årsbolaget");
        EventQueue.invokeAndWait(() -> new OpenOrganisationAction(organisation).performTask());
        final Session session = HandlerFactory.getSessionHandler().getActiveSession();
        FinancialYearServiceProxy years = session.getFinancialYearService();
        FinancialYear first = new FinancialYear(date(2030, 1, 1), date(2030, 12, 31));
        first.setAccountingPlan(session.getAccountService().getAccountingPlanTemplate(
                new AccountingPlanProvider().getLabels(organisation).get(0)));
        final Long firstId = years.save(first);
        Long nextId = years.save(new FinancialYear(date(2031, 1, 1), date(2031, 12, 31)));
        // The first year becomes the session's year, which CloseFinancialYearAction, taking no
        // argument, acts on below.
        EventQueue.invokeAndWait(() -> session.setFinancialYearId(firstId));

        // A year starting a full year after the last year ends leaves a gap, so the save is
        // refused.
        expectRefusal("Räkenskapsåren ligger ej direkt efter varandra",
                () -> years.save(new FinancialYear(date(2033, 1, 1), date(2033, 12, 31))));
        // The later year may not move to END_OF_YEAR while the year before it is still OPEN.
        expectRefusal("Räkenskapsår måste vara öppna tills föregående år är avslutat",
                () -> years.updateStatus(nextId, Status.END_OF_YEAR));

        // Each a menu choice of its own, answered "Ja".
        EventQueue.invokeAndWait(() -> new PrepareClosingOfAccountsAction(years.find(firstId)).performTask());
        assertEquals(Status.END_OF_YEAR, years.find(firstId).getStatus());
        // Closes the session's year, the first year set above, after it has been prepared.
        EventQueue.invokeAndWait(() -> new CloseFinancialYearAction().performTask());
        assertEquals(Status.CLOSED, years.find(firstId).getStatus());

        // Allowed now that the year before it is closed.
        years.updateStatus(nextId, Status.END_OF_YEAR);
        // Reopening the closed first year is refused once the year after it has left OPEN.
        expectRefusal("Räkenskapsår får ej öppnas om efterföljande år är avslutat",
                () -> years.updateStatus(firstId, Status.OPEN));
        organisations.delete(organisation.getId());
    }

    @Test
    public void theLocalLicenceHoldsFortyTwoOrganisations() {
        LicenceHandler licence = HandlerFactory.getLicenceHandler();
        List<Long> made = new ArrayList<Long>();
        // Counts every organisation, including any left by other runs, and fills up to 41, one
        // below the limit of 42 in the message.
        while (HandlerFactory.getSessionHandler().getAllOrganisations().size() < 41) {
            made.add(newOrganisation("Gränsbolaget").getId());
        }
        // With 41 saved, a new organisation may still be saved.
        assertTrue(licence.isSaveable(new Organisation()));
        Organisation last = newOrganisation("Gränsbolaget");
        made.add(last.getId());
        // At 42 a new, unsaved organisation is refused, while the saved one is still saveable,
        // since saving it again adds none.
        assertFalse(licence.isSaveable(new Organisation()));
        assertTrue(licence.isSaveable(last));
        try {
            licence.checkSaveable(new Organisation());
            fail();
        } catch (LicenceException ex) {
            assertEquals("Licensierat antal organisationer är uppnått (42 st)", ex.getMessage());
        }
        // Deletes every organisation made here, the 42nd included.
        for (Long id : made) {
            organisations.delete(id);
        }
    }

    /**
     * Saved and given to the user as OrganisationInfoTopComponent does.
     */
    private static Organisation newOrganisation(String name) {
        Organisation organisation = new Organisation();
        organisation.setName(name);
        // An empty organisation number and two empty addresses, as the form saves them.
        organisation.setCorporateIdentityNumber("");
        organisation.setInvoiceAddress(new Address());
        organisation.setDeliveryAddress(new Address());
        Long id = organisations.save(organisation);
        // Attaching the new id to the current user makes it one of the user's organisations, which
        // getOrganisations lists.
        new AttachUserToOrganisationAction().performTask(id);
        // Read back so the returned object carries what the service stored, such as the database
        // name that the actions use.
        return organisations.find(id);
    }

    private static java.util.Date date(int year, int month, int day) {
        return new DateUtilities(year, month, day).get();
    }

    /**
     * fail throws an AssertionError, which this catch does not take, so a call that succeeds fails
     * the test with the expected message.
     */
    private static void expectRefusal(String message, Runnable call) {
        try {
            call.run();
            fail(message);
        } catch (ServiceException ex) {
            assertEquals(message, ex.getMessage());
        }
    }
}
