/*
 * Creates, updates and deletes an organisation through HandlerFactory's session handler on the
 * local NONE licence, with user.home moved to a temporary folder before any handler is used. The
 * package-visible createOrganisation helper is also called by AccountingServicesTest and
 * MySqlServicesTest, so it depends on each caller having chosen the licence and home first. The
 * test follows one organisation from save to its own database directory and then to deletion,
 * which must remove both the record and the directory.
 */
package se.calrelix.venus.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.action.AttachUserToOrganisationAction;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.meta.Address;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationType;

/**
 * The organisations of the local licence (NONE, Apache Derby under user.home), through the
 * handlers and proxies as the organisation window uses them.
 */
public class OrganisationServicesTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void useLocalLicence() {
        // Set before any handler call, since the organisation databases are created under this
        // folder.
        System.setProperty("user.home", home.getRoot().getPath());
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
    }

    /**
     * Saves an organisation and attaches the current user, as the organisation window does.
     */
    static Organisation createOrganisation(String name) {
        Organisation organisation = new Organisation();
        organisation.setName(name);
        organisation.setOrganisationType(OrganisationType.LIMITED_COMPANY);
        organisation.setInvoiceAddress(new Address());
        organisation.setDeliveryAddress(new Address());
        // Called before saving; the attach action below works with the current user.
        HandlerFactory.getUserHandler().getCurrentUser();
        Long id = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
        new AttachUserToOrganisationAction().performTask(id);
        // Reloaded so that the returned organisation carries the database name given to it.
        return HandlerFactory.getSessionHandler().getOrganisationService().find(id);
    }

    @Test
    public void anOrganisationGetsItsOwnDatabaseAndLosesItOnDelete() {
        Organisation saved = createOrganisation("Åkeri Öst");
        // "Åkeri Öst" becomes "akeriost_" plus six digits: lower case, Å and Ö reduced to a and o,
        // the space dropped.
        assertTrue(saved.getDatabaseName().matches("akeriost_[0-9]{6}"));
        assertTrue(HandlerFactory.getSessionHandler().getOrganisations().stream().anyMatch(o -> o.getId().equals(saved.getId())));

        saved.setSeat("Luleå");
        HandlerFactory.getSessionHandler().getOrganisationService().save(saved);
        assertEquals("Luleå", HandlerFactory.getSessionHandler().getOrganisationService().find(saved.getId()).getSeat());

        Session session = HandlerFactory.getSessionHandler().getSession(saved.getDatabaseName());
        // A new organisation database starts with no financial years.
        assertTrue(session.getFinancialYears().isEmpty());
        // The local database lives at user.home/venus/org_<database name>.
        File database = new File(System.getProperty("user.home"), "venus/org_" + saved.getDatabaseName());
        assertTrue(database.isDirectory());

        // Deleting through the service also removes the directory, and the organisation is gone
        // from getAllOrganisations.
        HandlerFactory.getSessionHandler().getOrganisationService().delete(saved.getId());
        assertFalse(database.exists());
        assertFalse(HandlerFactory.getSessionHandler().getAllOrganisations().stream().anyMatch(o -> o.getId().equals(saved.getId())));
    }
}
