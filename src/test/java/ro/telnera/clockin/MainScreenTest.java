/*
 * Drives the app's main screen under Robolectric with three generated accounts; the second is
 * renamed ana and marked registered. Cards reach the app through scan, which calls the scanner's
 * own callback. Dialogs are read with ShadowDialog and the PIN screen through its PinputView.
 * Results are checked in the database, in the latest toast and in the employee list. Clocks are
 * inserted directly at times relative to now, and every test closes its activities afterwards.
 */
package ro.telnera.clockin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.venmo.android.pin.view.PinputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin._activities.PinActivity;
import ro.telnera.clockin._dialogs.DialogClock;
import ro.telnera.clockin._dialogs.DialogRegisterUser;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;
import ro.telnera.clockin.helpers.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final App app = new App().setupCompleted();
    private MainActivity main;

    @Before
    public void threeAccountsTheSecondRegistered() {
        new DatabaseHandler(app.application).generateEmployeesAccounts(3, C.CODE_GENERATE_EMPLOYEES);
        App.db("UPDATE dbo_nom_users SET Username = ?, IdStatus = ? WHERE IdNomUser = 2", "ana", C.STATUS_USER);
    }

    @After
    public void close() {
        app.close();
    }

    @Test
    public void invalidCardsAreRefused() {
        launch();
        // A plain word, the card address with no auth, and an auth of six characters with a
        // leading 0 before the right five all fail, and none of them opens a dialog.
        for (String text : new String[]{"hello", C.C_WEBSITE_ADRESS + "?uid=2", App.card(2).replace("auth=", "auth=0")}) {
            scan(text);
            assertEquals(app.string(R.string.toast_invalid_qr), App.toast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void anInitialAccountRegistersItsCredentials() throws Exception {
        launch();
        // Account 1 still has the initial status, so its card opens the registration dialog
        // instead of the clock dialog.
        scan(App.card(1));
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register instanceof DialogRegisterUser);
        register.findViewById(R.id.a_login_login_btn).performClick();
        assertEquals(app.string(R.string.toast_warning_both_user_pass), App.toast());

        ((EditText) register.findViewById(R.id.a_login_username)).setText("ion");
        ((EditText) register.findViewById(R.id.a_init_id_pass)).setText("pw");
        register.findViewById(R.id.a_login_login_btn).performClick();
        assertEquals(app.string(R.string.toast_credentials_updated), App.toast());
        // The new password is stored as the lower-case hash of the salt and "pw", and the status
        // changes to registered.
        assertEquals("ion|" + App.sha1(C.C_SHA1_SALT + "pw") + "|" + C.STATUS_USER,
                App.query("SELECT Username || '|' || Password || '|' || IdStatus FROM dbo_nom_users WHERE IdNomUser = 1"));
    }

    @Test
    public void theClockDialogOffersInOrOutAfterTheLastClockUpToNow() {
        launch();
        // With no clock at all, the dialog offers clocking in.
        assertEquals(app.string(R.string.d_clock_clockin), clockTitle());
        for (int type = 3; type <= 8; type++) {
            App.db("DELETE FROM dbo_d_attendance");
            // Types 3, 5 and 6 count as IN and 4, 7 and 8 as OUT, so after an IN two minutes ago
            // the dialog must offer OUT, and after an OUT it must offer IN.
            boolean in = type == 3 || type == 5 || type == 6;
            clock(2, type, -2);
            clock(2, in ? 4 : 3, 2); // a clock still to come does not count
            assertEquals(app.string(in ? R.string.d_clock_clockout : R.string.d_clock_clockin), clockTitle());
        }
    }

    @Test
    public void withPinsOnACardOpensThePinThatCreatesAndThenVerifies() throws Exception {
        // With PINs turned on, a card starts PinActivity instead of opening the clock dialog.
        SharedPreferencesHelper.putBoolean(app.application, C.T, C.SP_SETTINGS_PIN, true);
        launch();
        scan(App.card(2));
        PinActivity pin = (PinActivity) app.follow();
        type(pin, "1234");
        // The first entry sets the PIN and the second confirms it; the PIN is then saved under the
        // user id in SP_PREF_USER.
        type(pin, "1234");
        // Polls while running the main thread until the PIN screen has given way to main.
        App.until(() -> app.follow() == main);
        assertEquals("1234", SharedPreferencesHelper.getString(app.application, C.SP_PREF_USER, "2"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogClock);
        ShadowDialog.getLatestDialog().dismiss();
        // Clears the recorded dialogs so that the null check after the wrong PIN sees only new
        // ones.
        ShadowDialog.reset();

        scan(App.card(2));
        pin = (PinActivity) app.follow();
        type(pin, "9999");
        // Waits in real time and runs posted work, so any delayed reaction to the wrong PIN has
        // happened before the test checks that the PIN screen stays and no clock dialog appears.
        Thread.sleep(500);
        App.idle();
        assertEquals(pin, app.follow());
        assertNull(ShadowDialog.getLatestDialog());
        type(pin, "1234");
        App.until(() -> app.follow() == main);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogClock);
    }

    @Test
    public void clockingNowStoresTheClockAndShowsTheListPage() {
        launch();
        scan(App.card(2));
        Dialog clock = ShadowDialog.getLatestDialog();
        ((EditText) clock.findViewById(R.id.d_clock_extrainfo_met)).setText("gate 2");
        // With no earlier clock, the dialog offers IN now, which is stored as type 3 together with
        // the extra text.
        clock.findViewById(R.id.d_clock_clock_btn).performClick();
        App.idle();
        assertEquals("3|gate 2", App.query("SELECT IdType || '|' || ExtraInfo FROM dbo_d_attendance WHERE IdUser = 2"));
        assertEquals("ana clocked IN", App.toast());
        // After clocking, the pager moves to page 1, and list row 1, after the header, is ana.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("ana", rowText(1, R.id.l_user_tv));
    }

    @Test
    public void clockingBeforeOrAfterNowTakesAPickedTimeOnItsSide() {
        launch();
        // A before-now clock on yesterday gives 5 and an after-now clock on tomorrow gives 8. A
        // date on the wrong side warns and stores 3 or 4 on today instead.
        assertEquals("5", pickAndClock(false, R.id.d_clock_before_now_tv, -1, null));
        assertEquals("8", pickAndClock(true, R.id.d_clock_after_now_tv, 1, null));
        assertEquals("3", pickAndClock(false, R.id.d_clock_before_now_tv, 1, R.string.toast_warning_before_date));
        assertEquals("4", pickAndClock(true, R.id.d_clock_after_now_tv, -1, R.string.toast_warning_after_date));
    }

    @Test
    public void loginListsTheUsersAndOpensTheClockForTheRightPassword() {
        App.db("UPDATE dbo_nom_users SET Password = ? WHERE IdNomUser = 2", App.sha1(C.C_SHA1_SALT + "secret"));
        launch();
        main.findViewById(R.id.main_login_btn).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        android.widget.AutoCompleteTextView users = login.findViewById(R.id.a_login_username);
        // The name field suggests all three accounts.
        assertEquals(3, users.getAdapter().getCount());
        users.setText("ana");
        ((EditText) login.findViewById(R.id.d_admin_login_met)).setText("wrong");
        login.findViewById(R.id.a_login_login_btn).performClick();
        assertEquals(app.string(R.string.toast_wrong_credentials), App.toast());

        ((EditText) login.findViewById(R.id.d_admin_login_met)).setText("secret");
        login.findViewById(R.id.a_login_login_btn).performClick();
        // With the right password, main stays the activity shown and the clock dialog opens.
        assertEquals(main, app.follow());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogClock);
    }

    @Test
    public void theListShowsWhoClockedSinceYesterdayAndWhenTheyLeft() {
        // user1 came in 20 minutes ago, so it shows Present with an empty out cell. ana left
        // yesterday at 17:45:30, shown to the minute. user3's only clock is 72 hours old, which
        // keeps user3 off the list, so the list holds the header and two rows.
        clock(1, 3, -20);
        App.db("INSERT INTO dbo_d_attendance (IdUser, IdType, ClockDatetime) VALUES (2, 5, ?), (2, 7, ?), (3, 3, ?)",
                yesterdayAt("08:00:00"), yesterdayAt("17:45:30"), dateTime(-72 * 60));
        launch();
        ListView list = main.findViewById(R.id.employee_ll);
        assertEquals(3, list.getCount());
        assertEquals(app.string(R.string.header_out), rowText(0, R.id.l_out_tv));
        assertEquals("user1 Present  ana Gone 17:45", rowText(1, R.id.l_user_tv) + " " + rowText(1, R.id.l_status_tv)
                + " " + rowText(1, R.id.l_out_tv) + " " + rowText(2, R.id.l_user_tv) + " " + rowText(2, R.id.l_status_tv)
                + " " + rowText(2, R.id.l_out_tv));
        assertEquals(0xFF178A17, row(1, R.id.l_status_tv).getCurrentTextColor());
        assertEquals(main.getColor(R.color.secondary_dark), row(2, R.id.l_status_tv).getCurrentTextColor());
        app.close();

        // Closing first leaves no old activity running; the out-column setting then hides the out
        // cell in the header and in each row.
        SharedPreferencesHelper.putBoolean(app.application, C.T, C.SP_SETTINGS_OUT_COLUMN, false);
        launch();
        assertEquals(View.GONE, row(0, R.id.l_out_tv).getVisibility());
        assertEquals(View.GONE, row(2, R.id.l_out_tv).getVisibility());
    }

    @Test
    public void anOlderClockAtTheTimeOfAnotherUsersLastIsNotTakenAsLatest() {
        // user3's last clock has the same time as user1's older IN, and user1 must still show its
        // later OUT.
        App.db("INSERT INTO dbo_d_attendance (IdUser, IdType, ClockDatetime) VALUES (1, 3, ?), (1, 4, ?), (3, 3, ?)",
                yesterdayAt("09:00:00"), yesterdayAt("10:00:00"), yesterdayAt("09:00:00"));
        launch();
        assertEquals("user1 Gone 10:00", rowText(1, R.id.l_user_tv) + " " + rowText(1, R.id.l_status_tv) + " " + rowText(1, R.id.l_out_tv));
    }

    private String pickAndClock(boolean out, int choice, int days, Integer warning) {
        App.db("DELETE FROM dbo_d_attendance");
        if (out) {
            // An IN two minutes ago makes the next clock an OUT.
            clock(2, 3, -2);
        }
        scan(App.card(2));
        Dialog clock = ShadowDialog.getLatestDialog();
        clock.findViewById(choice).performClick();
        App.idle();
        Calendar picked = Calendar.getInstance();
        // days is -1 or 1 from today, and the time is fixed at 12:00 below.
        picked.add(Calendar.DATE, days);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        if (warning != null) {
            assertEquals(app.string(warning), App.toast());
            // On a warning, the now option carries a background, and the day stored below is
            // today's instead of the picked one.
            assertTrue(clock.findViewById(R.id.d_clock_now_tv).getBackground() != null);
        }
        clock.findViewById(R.id.d_clock_clock_btn).performClick();
        App.idle();
        // Only the app's own clock has Added set, because clock() in this class inserts rows
        // without it.
        String stored = App.query("SELECT IdType || '|' || ClockDatetime FROM dbo_d_attendance WHERE Added IS NOT NULL");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(warning == null ? picked.getTime() : Calendar.getInstance().getTime());
        assertTrue(stored, stored.contains("|" + day + " "));
        // Types are single digits, so the first character is the type.
        return stored.substring(0, 1);
    }

    private void launch() {
        main = (MainActivity) app.launch();
    }

    private String clockTitle() {
        // Resetting makes getLatestDialog return the dialog that this scan opens.
        ShadowDialog.reset();
        scan(App.card(2));
        Dialog clock = ShadowDialog.getLatestDialog();
        clock.dismiss();
        return ((TextView) clock.findViewById(R.id.d_clock_title_tv)).getText().toString();
    }

    /** Hands the scanner's callback a card, as the camera does. */
    private void scan(String text) {
        try {
            BarcodeView scanner = ((CompoundBarcodeView) main.findViewById(R.id.barcode_scanner)).getBarcodeView();
            // Reading the private callback lets the test deliver a decoded QR result without a
            // camera.
            Field callback = BarcodeView.class.getDeclaredField("callback");
            callback.setAccessible(true);
            ((BarcodeCallback) callback.get(scanner)).barcodeResult(
                    new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
            // Runs the work the result posts, such as a dialog or a toast.
            App.idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(PinActivity pin, String digits) {
        // Lets the PIN screen finish setting up before the digits arrive; the second idle runs
        // what the digits set off.
        App.idle();
        PinputView input = pin.findViewById(com.venmo.android.pin.R.id.pin_pinputview);
        input.append(digits);
        App.idle();
    }

    private TextView row(int position, int id) {
        ListView list = main.findViewById(R.id.employee_ll);
        // Builds the row fresh from the adapter, so the test does not depend on the list having
        // laid out its children; position 0 is the header.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private String rowText(int position, int id) {
        return row(position, id).getText().toString();
    }

    /** A clock of the user at now plus the given minutes. */
    static void clock(int user, int type, int minutes) {
        // Leaves Added empty, which pickAndClock uses to tell these rows apart from the app's own.
        App.db("INSERT INTO dbo_d_attendance (IdUser, IdType, ClockDatetime) VALUES (?, ?, ?)", user, type, dateTime(minutes));
    }

    static String dateTime(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        // Uses the same pattern as the app's stored date-times, so the app can compare these rows
        // with its own.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    static String yesterdayAt(String time) {
        return Functions.getYesterdayDate() + " " + time;
    }
}
