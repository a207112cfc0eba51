/*
 * Runs the organisation, year and voucher flow under the DEVELOPMENT licence, where the connector
 * must report the display name "MySQL", and then asks the database server directly whether the
 * organisation's schema exists. It needs a MySQL-compatible server on localhost that accepts user
 * "venus" with an empty password. The organisation is made with
 * OrganisationServicesTest.createOrganisation and deleted at the end, which must drop its schema.
 * This class does not redirect user.home, and the licence preference it stores stays set after the
 * test.
 */
package se.calrelix.venus.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.database.ConnectorFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.digitman.util.DateUtilities;

/**
 * The DEVELOPMENT licence runs the same services on MariaDB through MySqlConnector, as the user
 * of venus-db-setup.sh.
 */
public class MySqlServicesTest {

    @Test
    public void anOrganisationKeepsItsVouchersInItsOwnMariaDbDatabase() throws Exception {
        // The preference must be stored before the connector is chosen, or the check below would
        // see another connector.
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.DEVELOPMENT.name());
        HandlerFactory.getUserHandler().getCurrentUser();
        assertEquals("MySQL", ConnectorFactory.getConnector().getDisplayName());

        Organisation organisation = OrganisationServicesTest.createOrganisation("Databas AB");
        Session session = HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName());
        FinancialYear first = new FinancialYear(new DateUtilities(2024, 1, 1).get(), new DateUtilities(2024, 12, 31).get());
        first.setAccountingPlan(session.getAccountService().getAccountingPlanTemplate("BAS 2012"));
        FinancialYear year = session.getFinancialYearService().find(session.getFinancialYearService().save(first));

        Voucher voucher = new Voucher();
        voucher.setVoucherNumberSeries(year.getVoucherNumberSeries("A"));
        voucher.setDate(new DateUtilities(2024, 4, 2).get());
        // Each pair is an account number and an amount parsed from text; 125.5 and −125.5 balance.
        // Unlike the helper in AccountingServicesTest, no row number or text is set.
        for (String[] line : new String[][] { { "1930", "125.5" }, { "3001", "-125.5" } }) {
            TransactionRecord record = new TransactionRecord();
            record.setAccount(session.getAccountService().findByNumberAndAccountingPlan(line[0], year.getAccountingPlan()));
            record.setAmount(Double.valueOf(line[1]));
            voucher.addTransactionRecord(record);
        }
        assertEquals("A1", session.getVoucherService().find(session.getVoucherService().save(voucher)).getName());
        // Period 12 takes in the April voucher, so the balance of 1930 is its 125.5.
        assertEquals(125.5, session.getAccountService().getBalanceUpToPeriod("1930", year.getId(), 12), 0.001);
        // The schema name is the organisation's database name with the prefix "org_", the same
        // prefix the local database directories use.
        assertTrue(databaseExists("org_" + organisation.getDatabaseName()));

        HandlerFactory.getSessionHandler().getOrganisationService().delete(organisation.getId());
        assertFalse(databaseExists("org_" + organisation.getDatabaseName()));
    }

    private static boolean databaseExists(String name) throws Exception {
        // The URL names no database, so the connection works both before and after the
        // organisation's schema is dropped.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost/", "venus", "");
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?")) {
            statement.setString(1, name);
            java.sql.ResultSet result = statement.executeQuery();
            result.next();
            // The schema name is unique on a server, so a count of 1 means it exists and 0 means
            // it does not.
            return result.getInt(1) == 1;
        }
    }
}
