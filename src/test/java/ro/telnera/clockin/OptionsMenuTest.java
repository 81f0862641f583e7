/*
 * Drives the main screen's options menu under Robolectric. Contact us must start a VIEW intent for
 * the admin website. Settings and help first open the admin password dialog, which stays open on a
 * wrong password and opens its screen on the right one. A long press on the logo opens the debug
 * screen with the build's version name. The static helpers choose and enter are also used by
 * SettingsTest to reach the settings screen the same way.
 */
package ro.telnera.clockin;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ro.telnera.clockin._activities.DebugActivity;
import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin._activities.SettingsActivity;
import ro.telnera.clockin._activities.TutorialActivity;
import ro.telnera.clockin._dialogs.DialogAdminPass;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    private final App app = new App().setupCompleted();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theMenuOpensTheSiteAndAsksTheAdminPasswordFirst() {
        // Stored before the launch, so the password dialog compares typed text against "admin".
        SharedPreferencesHelper.putString(app.application, C.T, C.SP_COMPANY_ADMIN_PASS, "admin");
        MainActivity main = (MainActivity) app.launch();
        // Contact us opens no dialog; its result is the started intent, read with nextStarted.
        choose(main, R.id.action_contactus);
        Intent contact = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(Uri.parse(app.string(R.string.admin_website)), contact.getData());

        Dialog password = choose(main, R.id.action_settings);
        assertTrue(password instanceof DialogAdminPass);
        // A wrong password must only toast and leave the dialog showing, so the same dialog can be
        // reused for the right one.
        enter(password, "nope");
        assertEquals(app.string(R.string.toast_invalid_admin_pass), App.toast());
        assertTrue(password.isShowing());
        enter(password, "admin");
        assertTrue(app.follow() instanceof SettingsActivity);

        // Help is guarded by the same password dialog; "admin" opens the tutorial rather than
        // settings.
        enter(choose(main, R.id.action_help), "admin");
        assertTrue(app.follow() instanceof TutorialActivity);
    }

    @Test
    public void aLongPressOnTheLogoOpensTheDebugScreen() {
        MainActivity main = (MainActivity) app.launch();
        main.findViewById(R.id.logoView).performLongClick();
        DebugActivity debug = (DebugActivity) app.follow();
        // The debug screen's text is read as the first child of the content root.
        TextView shown = (TextView) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("VERSION_NAME: " + BuildConfig.VERSION_NAME));
    }

    /** Picks an item of the options menu; returns the dialog it opens. */
    static Dialog choose(MainActivity main, int item) {
        // Cleared first, so the dialog returned is one opened by this pick; when the item opens
        // none, as contact us does, the result is null.
        ShadowDialog.reset();
        main.findViewById(R.id.main_options_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's own listener is called with the item looked up by id, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Idled so the dialog or activity started by the item exists before it is read.
        App.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the text into the dialog's field and presses its login button; callers assert the
     * toast or the screen that follows.
     */
    static void enter(Dialog password, String text) {
        ((EditText) password.findViewById(R.id.d_admin_login_met)).setText(text);
        password.findViewById(R.id.d_login_btn).performClick();
        App.idle();
    }
}
