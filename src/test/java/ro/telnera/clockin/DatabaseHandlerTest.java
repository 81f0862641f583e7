/*
 * Checks how generateEmployeesAccounts sizes and names the accounts across generate and add calls,
 * reading the table through App.query.
 */
package ro.telnera.clockin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.telnera.clockin.core.C;
import ro.telnera.clockin.helpers.DatabaseHandler;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void generatingSetsTheTotalRemovingTheLastAndAddingCountsOnFromTheExistingAccounts() {
        DatabaseHandler handler = new DatabaseHandler(new App().application);
        handler.generateEmployeesAccounts(5, C.CODE_GENERATE_EMPLOYEES);
        // Account 1 is user1, its password is the lower-case hash of the salt and "pass1", it has
        // the initial status, and the table holds five rows.
        assertEquals("5|user1|" + App.sha1(C.C_SHA1_SALT + "pass1") + "|" + C.STATUS_INITIAL_USER, accounts());
        handler.generateEmployeesAccounts(5, C.CODE_GENERATE_EMPLOYEES);
        assertEquals("5", App.query("SELECT COUNT(*) FROM dbo_nom_users"));
        // Going from five accounts to two keeps the first ones; adding three afterwards numbers on
        // from the two left, which gives user3 to user5.
        handler.generateEmployeesAccounts(2, C.CODE_GENERATE_EMPLOYEES);
        assertEquals("2", App.query("SELECT COUNT(*) FROM dbo_nom_users"));
        handler.generateEmployeesAccounts(3, C.CODE_ADD_EMPLOYEES);
        assertEquals("user1,user2,user3,user4,user5", App.query("SELECT GROUP_CONCAT(Username) FROM dbo_nom_users"));
    }

    private static String accounts() {
        return App.query("SELECT (SELECT COUNT(*) FROM dbo_nom_users) || '|' || Username || '|' || Password || '|' || IdStatus FROM dbo_nom_users WHERE IdNomUser = 1");
    }
}
