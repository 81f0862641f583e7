/*
 * Checks the settings screen, reached from the main menu with the admin password. Before each
 * test, preferences get a password, a location, PIN on and camera 1, and the database gets three
 * generated employee accounts and one attendance row. The tests check that stored values are shown
 * and each edit is written at once, and that the out column choice rebuilds the main list. They
 * check that the camera choice reaches the scanner only after a relaunch, that adding employees is
 * capped and confirmed by the share result, and that export failure or leaving mid-export ends
 * cleanly.
 */
package ro.telnera.clockin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin._activities.SettingsActivity;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;
import ro.telnera.clockin.helpers.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final App app = new App().setupCompleted();
    private MainActivity main;
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        put(C.SP_COMPANY_ADMIN_PASS, "admin");
        put(C.SP_SETTINGS_LOCATION, "Hall A");
        SharedPreferencesHelper.putBoolean(app.application, C.T, C.SP_SETTINGS_PIN, true);
        SharedPreferencesHelper.putInt(app.application, C.T, C.SP_SETTINGS_CAMERA, 1);
        // Three existing accounts, so adding two later gives 3 + 2 = 5 users with user5 as the
        // highest name.
        new DatabaseHandler(app.application).generateEmployeesAccounts(3, C.CODE_GENERATE_EMPLOYEES);
        App.db("INSERT INTO dbo_d_attendance (IdUser, IdType, ClockDatetime) VALUES (1, 4, ?)", MainScreenTest.dateTime(-5));
        main = (MainActivity) app.launch();
        // Settings are reached only through the password dialog, as on a device.
        OptionsMenuTest.enter(OptionsMenuTest.choose(main, R.id.action_settings), "admin");
        settings = (SettingsActivity) app.follow();
    }

    @After
    public void close() {
        app.close();
    }

    @Test
    public void settingsShowTheStoredValuesAndSaveEachChange() {
        // The seven values are joined so one assertion shows them all. In is false because it was
        // never stored, PIN is true from setup, and camera 1 shows front checked and back
        // unchecked.
        assertEquals("admin|Hall A|false|true|true|true|false", text(R.id.a_settings_admin_pass) + "|" + text(R.id.a_settings_location)
                + "|" + checked(R.id.a_settings_in_chb) + "|" + checked(R.id.a_settings_out_chb) + "|" + checked(R.id.a_settings_pin_chb)
                + "|" + checked(R.id.a_settings_camera_front) + "|" + checked(R.id.a_settings_camera_back));
        assertTrue(text(R.id.settings_version_tv).contains("2.5"));

        ((EditText) settings.findViewById(R.id.a_settings_admin_pass)).setText("boss");
        ((EditText) settings.findViewById(R.id.a_settings_location)).setText("Gate");
        // No save button is pressed: the edits and clicks alone must reach the preferences checked
        // next.
        settings.findViewById(R.id.a_settings_pin_chb).performClick();
        settings.findViewById(R.id.a_settings_in_chb).performClick();
        assertEquals("boss|Gate", get(C.SP_COMPANY_ADMIN_PASS) + "|" + get(C.SP_SETTINGS_LOCATION));
        assertFalse(SharedPreferencesHelper.getBoolean(app.application, C.T, C.SP_SETTINGS_PIN));
        assertTrue(SharedPreferencesHelper.getBoolean(app.application, C.T, C.SP_SETTINGS_IN_COLUMN));

        settings.findViewById(R.id.settings_website_tv).performClick();
        assertEquals(Uri.parse(app.string(R.string.company_website)), app.nextStarted().getData());
    }

    @Test
    public void theOutColumnSettingRebuildsTheMainList() {
        // With the out column on, both the header (position 0) and the first row (position 1) show
        // it.
        assertEquals(View.VISIBLE + "|" + View.VISIBLE, outColumn());
        settings.findViewById(R.id.a_settings_out_chb).performClick();
        // Idled so the main screen, still alive behind settings, rebuilds its list before it is
        // read.
        App.idle();
        assertFalse(SharedPreferencesHelper.getBoolean(app.application, C.T, C.SP_SETTINGS_OUT_COLUMN));
        assertEquals(View.GONE + "|" + View.GONE, outColumn());
    }

    /** The visibility of the out column in the main list's header and first row. */
    private String outColumn() {
        ListView list = main.findViewById(R.id.employee_ll);
        // A null convertView makes the adapter build each view fresh, so its visibility reflects
        // the current setting.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.l_out_tv).getVisibility() + "|"
                + list.getAdapter().getView(1, null, list).findViewById(R.id.l_out_tv).getVisibility();
    }

    @Test
    public void theCameraChoiceIsUsedByTheScannerOnTheNextStart() {
        settings.findViewById(R.id.a_settings_camera_back).performClick();
        // Back stores 0 and toasts that a restart is needed, so the scanner is checked only after
        // closing and launching again.
        assertEquals(0, SharedPreferencesHelper.getInt(app.application, C.T, C.SP_SETTINGS_CAMERA));
        assertEquals(app.string(R.string.toast_restart_app_to_take_effect), App.toast());
        app.close();
        main = (MainActivity) app.launch();
        assertEquals(0, ((CompoundBarcodeView) main.findViewById(R.id.barcode_scanner)).getBarcodeView()
                .getCameraSettings().getRequestedCameraId());
    }

    @Test
    public void employeesToAddAreCappedThenAddedWithTheirCards() {
        EditText employees = settings.findViewById(R.id.a_settings_num_of_empolyees);
        employees.setText("60");
        // The field keeps only a count within 50: "60" is over the cap, so it is cut back to "6"
        // and the cap is toasted.
        assertEquals("6", employees.getText().toString());
        assertEquals(app.string(R.string.toast_max_emp_allowed, 50), App.toast());
        employees.setText("2");
        // Two taps must still add one batch: 3 + 2 gives 5 rows, not 7.
        App.tap(settings.findViewById(R.id.a_settings_export_qr_tv));
        App.tap(settings.findViewById(R.id.a_settings_export_qr_tv));
        // Waited on because the export runs off the main thread.
        App.threadsEnded(SettingsActivity.class);
        assertEquals(app.string(R.string.toast_file_exported), App.toast());
        assertEquals("5|user5", App.query("SELECT COUNT(*) || '|' || MAX(Username) FROM dbo_nom_users"));
        Intent share = app.nextStarted();
        assertEquals("application/pdf", share.getType());
        // Only a RESULT_OK from the share confirms the addition: then the added count is toasted
        // and the field cleared.
        shadowOf(settings).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals(app.string(R.string.toast_settings_employees_added, "2"), App.toast());
        assertEquals("", employees.getText().toString());
    }

    @Test
    public void cardsThatCannotBeWrittenAreNotShared() throws Exception {
        // Creating the folder fails on the plain file, so the export must report failure.
        new File(settings.getCacheDir(), C.T).createNewFile();  // a file where the cards' folder goes
        settings.findViewById(R.id.a_settings_export_qr_tv).performClick();
        App.threadsEnded(SettingsActivity.class);
        assertEquals(app.string(R.string.toast_export_failed), App.toast());
        // A failed export starts no share intent.
        assertNull(app.nextStarted());
    }

    @Test
    public void leavingSettingsDuringTheExportClosesItsProgressDialog() {
        SQLiteDatabase db = MyApplication.myDb.getWritableDatabase();
        db.beginTransaction();  // holds the export at its first query
        settings.findViewById(R.id.a_settings_export_qr_tv).performClick();
        // Polled until the export's progress dialog is up, so closing happens mid-export.
        App.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        app.close();
        // Read before the transaction ends, so the result reflects the close alone and not the
        // export finishing.
        boolean shown = progress.isShowing();
        // Releasing the transaction lets the held export thread finish before the test ends.
        db.endTransaction();
        App.threadsEnded(SettingsActivity.class);
        assertFalse(shown);
    }

    private void put(String key, String value) {
        SharedPreferencesHelper.putString(app.application, C.T, key, value);
    }

    private String get(String key) {
        return SharedPreferencesHelper.getString(app.application, C.T, key);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }
}
