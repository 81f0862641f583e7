/*
 * Runs the kiosk clock screen: a camera view decodes QR codes continuously, and each valid code
 * leads to user registration, a PIN screen or the clock dialog. barcodeResult pauses the scanner,
 * checks the code and reads its uid. New users get DialogRegisterUser. If the PIN setting is on,
 * PinActivity opens and later sends an intent with KEY_PINOK back, which onNewIntent handles.
 * Otherwise doClock reads the last attendance type and shows DialogClock. Scanning resumes when a
 * dialog is dismissed, through the EventBus clock action, or in onResume. The options menu sends
 * settings, help and export through DialogAdminPass, and doExport writes and shares a spreadsheet
 * on a worker thread.
 */
package ro.telnera.clockin._activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import pub.devrel.easypermissions.EasyPermissions;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.R;
import ro.telnera.clockin._adapters.ScreenSlidePagerAdapter;
import ro.telnera.clockin._dialogs.DialogAdminPass;
import ro.telnera.clockin._dialogs.DialogClock;
import ro.telnera.clockin._dialogs.DialogRegisterUser;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;
import ro.telnera.clockin.helpers.ExcelHelper;
import ro.telnera.clockin.helpers.ValidationHelper;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        DialogInterface.OnDismissListener {

    private LinearLayout optionsBtn;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ProgressDialog pd;
    private CompoundBarcodeView barcodeView;
    private View logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // if tutorial was not completed
        if (!SharedPreferencesHelper.getBoolean(this, C.T, C.SP_TUTORIAL_COMPLETED)) {
            // Until the tutorial flag is set, the tutorial is shown instead and this activity
            // finishes.
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        }

        // Camera permission is requested before the scanner view is set up. 124 is the request
        // code EasyPermissions reports back with.
        showCameraPermission();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display on so the scanner stays usable while the kiosk is idle.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pd = new ProgressDialog(this);
        optionsBtn = findViewById(R.id.main_options_btn);

        logoView = findViewById(R.id.logoView);
        // A long press on the logo opens DebugActivity. Returning false leaves the long click
        // unconsumed.
        logoView.setOnLongClickListener(v -> {
            startActivity(new Intent(this, DebugActivity.class));
            return false;
        });

        optionsBtn.setOnClickListener(this);

        //used for viewpager
        mPager = findViewById(R.id.pager);
        // The pager shows the fragments supplied by ScreenSlidePagerAdapter, and the indicator
        // dots track its current page.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        CircleIndicator indicator = findViewById(R.id.main_pager_indicator);
        indicator.setViewPager(mPager);


        // The saved camera choice comes from setup in MyApplication: 1 for front, 0 for back, or 3
        // when neither was found.
        int cameraID = SharedPreferencesHelper.getInt(this, C.T, C.SP_SETTINGS_CAMERA);

        //used for qr scanner
        barcodeView = findViewById(R.id.barcode_scanner);
        // In continuous mode the callback fires for every decoded code. The callback pauses the
        // scanner at once, so only one code is handled at a time.
        barcodeView.decodeContinuous(callback);
        Intent intent = new Intent();
        intent.putExtra("SCAN_CAMERA_ID", cameraID);
        // The barcode library reads SCAN_CAMERA_ID from this intent to choose which camera to
        // open.
        barcodeView.initializeFromIntent(intent);


    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * These take a View so they can be bound as click handlers. triggerScan decodes a single code
     * through the same callback.
     */
    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the barcode view first and fall back to the default handling only when
        // it does not consume them.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Pausing first stops further results while a dialog or the PIN screen is open.
            // Invalid codes resume straight away, and the other paths resume through onDismiss,
            // the clock event or onResume.
            barcodeView.pause();
            // qrText falls back to "" so Uri.parse never gets null. validateQR still receives the
            // raw text.
            String qrText = "";

            if (result.getText() != null) {
                qrText = result.getText();
            }
            ValidationHelper vh = new ValidationHelper(MainActivity.this);
            if (vh.validateQR(result.getText(), 1)) {

                boolean isPinRequired = SharedPreferencesHelper.getBoolean(MainActivity.this, C.T, C.SP_SETTINGS_PIN);
                Uri uri = Uri.parse(qrText);
                // The user id is the uid query parameter of the code, so a code ending in
                // "?uid=42" gives the string "42" and the int 42.
                String userIDFromQR = uri.getQueryParameter("uid");
                int UidInt = Integer.parseInt(userIDFromQR);
                // A user that validateInitialUser accepts must register first. Dismissing the
                // dialog resumes the scanner.
                if (vh.validateInitialUser(userIDFromQR)) {
                    DialogRegisterUser d = new DialogRegisterUser(MainActivity.this, UidInt);
                    d.setOnDismissListener(MainActivity.this);
                    d.show();
                } else {
                    //is user activated clock with pin?
                    if (isPinRequired) {
                        // The PIN screen is told whether this user already has a PIN, so it either
                        // verifies it or asks for a new one.
                        Intent i = new Intent(MainActivity.this, PinActivity.class);
                        //does user have pin in db?
                        if (vh.userHasPin(userIDFromQR, result.getText(), 1)) {
                            i.putExtra(C.INTENT_HASPIN, true);
                        } else {
                            i.putExtra(C.INTENT_HASPIN, false);
                        }
                        if (userIDFromQR != null) {
                            i.putExtra(C.INTENT_UID, userIDFromQR);
                            startActivity(i);
                        }
                    } else { //for users who don't require pin for clock
                        doClock(userIDFromQR);
                    }
                }
            } else {
                Functions.t(MainActivity.this, getResources().getString(R.string.toast_invalid_qr));
                barcodeView.resume();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * EventBus delivers Bundle events here on the main thread while the activity is registered. A
     * clock action resumes scanning and moves the pager to page 1.
     */
    public void onEventMainThread(Bundle b) {
        if (b.containsKey("action")) {
            final String action = b.getString("action");
            if (action != null && action.equals(C.ACTION_CLOCK)) {
                barcodeView.resume();
                if (mPager != null) {
                    mPager.setCurrentItem(1);
                }
            } else {
                if (action != null && action.equals(C.ACTION_REGISTER)) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_options_btn) {
            // Shows the options popup, with this activity as its item listener.
            PopupMenu popupMenu = new PopupMenu(this, v);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Contact opens the admin website. Settings, help and export each first show
        // DialogAdminPass, which gets a code saying where to go after the password.
        switch (item.getItemId()) {
            case R.id.action_contactus:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.admin_website)));
                startActivity(intent);
                break;
            case R.id.action_settings:
                DialogAdminPass dap = new DialogAdminPass(this, C.CODE_TO_SETTINGS);
                dap.show();
                break;
            case R.id.action_help:
                DialogAdminPass dap2 = new DialogAdminPass(this, C.CODE_TO_HELP);
                dap2.show();
                break;
            case R.id.action_export:
                DialogAdminPass dap3 = new DialogAdminPass(this, C.CODE_TO_EXPORT);
                dap3.show();
                break;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps each register matched by one
        // unregister and limits events to the time the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with KEY_PINOK, sent by PinActivity after a PIN was verified or created,
        // continue the flow, so the PIN is not asked for twice. A missing user id leaves
        // idUserParsed at 0.
        if (intent.hasExtra(C.KEY_PINOK)) {
            Bundle bundle = intent.getExtras();
            String idUser = bundle.getString(C.KEY_IDUSER);

            ValidationHelper vh = new ValidationHelper(MainActivity.this);
            int idUserParsed = 0;
            if (idUser != null) {
                idUserParsed = Integer.parseInt(idUser);
            }
            // This is the same choice as after a scan: register a new user, or go straight to the
            // clock dialog.
            if (vh.validateInitialUser(idUser)) {
                DialogRegisterUser d = new DialogRegisterUser(MainActivity.this, idUserParsed);
                d.setOnDismissListener(MainActivity.this);
                d.show();
            } else {
                doClock(idUser);
            }
        }
    }

    private void doClock(String idUser) {

        //get the IdType of last clock
        String lastClockForIdUser_query = "SELECT MAX(ClockDatetime) AS LastClock, IdType FROM dbo_d_attendance " +
                " WHERE IdUser = " + DatabaseUtils.sqlEscapeString(String.valueOf(idUser)) +
                " AND dbo_d_attendance.ClockDatetime <=  " + DatabaseUtils.sqlEscapeString(Functions.getDateTime());
        Cursor lastClockForIdUser_cursor = MyApplication.myDb.select(lastClockForIdUser_query);
        // With no earlier clock, idType stays 0, so the dialog offers IN. A last type of 5 would
        // offer OUT.
        int idType = 0;
        if (lastClockForIdUser_cursor.moveToNext()) {
            idType = lastClockForIdUser_cursor.getInt(lastClockForIdUser_cursor.getColumnIndex("IdType"));
        }
        lastClockForIdUser_cursor.close();

        //a last clock of type 3, 5 or 6 shows the OUT button, anything else shows IN
        String clockType = idType == 3 || idType == 5 || idType == 6 ? "OUT" : "IN";
        DialogClock dc = new DialogClock(MainActivity.this, clockType, idUser);
        dc.setOnDismissListener(MainActivity.this);
        dc.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing any of this activity's dialogs, whether registration or clock, turns scanning
        // back on.
        barcodeView.resume();
    }

    ///////////////// EXPORT //////////////////

    public void doExport() {
        // The export runs on its own thread so that writing the file stays off the UI thread.
        Thread t = new Thread() {

            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                // FileProvider needs the authority to match a provider declared for packageName +
                // ".provider". It returns a content Uri that the receiving app can read.
                String path = ExcelHelper.saveExportedFileToStorage(MainActivity.this);
                Log.d(C.T, path);
                Uri uri = FileProvider.getUriForFile(
                        MainActivity.this,
                        MainActivity.this.getApplicationContext().getPackageName() + ".provider",
                        new File(path));

                // Shares the file with any app that handles ACTION_SEND, adding a mail subject and
                // body. The result comes back under CODE_EXPORT_RESULT.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/xls");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.export_mail_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.export_mail_body));
                startActivityForResult(intent, C.CODE_EXPORT_RESULT);

                // The completion toast is posted to the UI thread because this code runs on thread
                // t.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Functions.t(MainActivity.this, getString(R.string.toast_export_complete));
                        }
                });
            }
        };
        t.start();
    }

    private void showCameraPermission() {
        // EasyPermissions shows the camera rationale and asks only when the permission is not
        // already granted.
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale_camera), 124, perms);
        }
    }
}
