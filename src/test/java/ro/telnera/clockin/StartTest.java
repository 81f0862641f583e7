/*
 * Checks which screen a start opens: the setup wizard on a fresh install, and the main screen once
 * setup is completed. It also runs the application's onCreate twice over an existing database to
 * check that a setting stored between the runs survives.
 */
package ro.telnera.clockin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin._activities.TutorialActivity;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensTheSetupWizardThenTheMainScreen() {
        assertEquals(TutorialActivity.class, new App().launch().getClass());
        assertEquals(MainActivity.class, new App().setupCompleted().launch().getClass());
    }

    @Test
    public void anExistingDatabaseKeepsTheSettingsOnTheNextStarts() {
        MyApplication application = (MyApplication) new App().application;
        // Sets the stored database_structure to 0 before the first onCreate.
        SharedPreferencesHelper.putInt(application, C.T, "database_structure", 0);
        application.onCreate();
        SharedPreferencesHelper.putBoolean(application, C.T, C.SP_SETTINGS_IN_COLUMN, true);
        // The second onCreate meets an existing database and must leave the stored setting in
        // place.
        application.onCreate();
        assertTrue(SharedPreferencesHelper.getBoolean(application, C.T, C.SP_SETTINGS_IN_COLUMN));
    }
}
