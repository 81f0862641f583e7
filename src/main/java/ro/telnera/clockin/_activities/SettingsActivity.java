/*
 * Shows and edits the stored settings: admin password, employee count, location, in/out column
 * flags, PIN requirement and camera choice. onCreate loads each value from shared preferences into
 * its widget. It then attaches this activity as the listener for all of them, so later edits write
 * straight back through SharedPreferencesHelper. Changes to the in and out checkboxes also post a
 * sticky SettingsInOutChanged event for other screens to pick up. The export link creates employee
 * accounts for the stored count and writes QR cards to a PDF on a worker thread, reporting through
 * a progress dialog and a toast.
 */
package ro.telnera.clockin._activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;

import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;
import ro.telnera.clockin.events_messages.SettingsInOutChanged;
import ro.telnera.clockin.helpers.DatabaseHandler;
import ro.telnera.clockin.helpers.PDFHelper;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnClickListener {

    private MaterialEditText adminPassMet, numOfEmplyeesMet, locationMet;
    private Toolbar toolbar;
    private TextView exportQrCardsTv;
    private CheckBox inColumnChb, outColumnChb, pinChb;
    private ProgressDialog pd;
    /**
     * The two radio buttons stand for the stored camera setting, 1 for front and 0 for back.
     */
    private RadioButton camFrontRb, camBackRb;
    private TextView websiteTv, versionTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        toolbar.setNavigationIcon(R.drawable.icon_back);
        setSupportActionBar(toolbar);

        // The dialog is created once here and is shown and dismissed from the export thread
        // through runOnUiThread, or dismissed when this screen is destroyed.
        pd = new ProgressDialog(this);

        // back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adminPassMet = findViewById(R.id.a_settings_admin_pass);
        numOfEmplyeesMet = findViewById(R.id.a_settings_num_of_empolyees);
        exportQrCardsTv = findViewById(R.id.a_settings_export_qr_tv);
        inColumnChb = findViewById(R.id.a_settings_in_chb);
        outColumnChb = findViewById(R.id.a_settings_out_chb);
        locationMet = findViewById(R.id.a_settings_location);
        pinChb = findViewById(R.id.a_settings_pin_chb);
        camFrontRb = findViewById(R.id.a_settings_camera_front);
        camBackRb = findViewById(R.id.a_settings_camera_back);

        websiteTv = findViewById(R.id.settings_website_tv);
        versionTv = findViewById(R.id.settings_version_tv);


        // The website and version strings are resources holding HTML markup, so they go through
        // Html.fromHtml before display.
        websiteTv.setText(Html.fromHtml(getString(R.string.settings_website)));

        // The version name comes from this app's own package info; if the lookup throws, the
        // version view keeps the text set by the layout.
        try {
            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTv.setText(Html.fromHtml(getString(R.string.settings_version, currentVersion)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Get data from shared prefs.
        String adminPass = SharedPreferencesHelper.getString(this, C.T, C.SP_COMPANY_ADMIN_PASS);
        SharedPreferencesHelper.getInt(this, C.T, C.SP_COMPANY_EMPLOYEE_NUM);
        boolean inColumnChecked = SharedPreferencesHelper.getBoolean(this, C.T, C.SP_SETTINGS_IN_COLUMN);
        boolean outColumnChecked = SharedPreferencesHelper.getBoolean(this, C.T, C.SP_SETTINGS_OUT_COLUMN);
        String location = SharedPreferencesHelper.getString(this, C.T, C.SP_SETTINGS_LOCATION);
        boolean pinChecked = SharedPreferencesHelper.getBoolean(this, C.T, C.SP_SETTINGS_PIN);
        int camChecked = SharedPreferencesHelper.getInt(this, C.T, C.SP_SETTINGS_CAMERA);

        // Values are put into the widgets before any listener is attached, so these setText and
        // setChecked calls do not write back to preferences or post events.
        adminPassMet.setText(adminPass);
        inColumnChb.setChecked(inColumnChecked);
        outColumnChb.setChecked(outColumnChecked);
        locationMet.setText(location);
        pinChb.setChecked(pinChecked);

        // A stored value of 1 checks front and 0 checks back; any other value leaves both
        // unchecked and disabled, so the camera cannot be changed from here.
        if (camChecked == 1) {
            camFrontRb.setChecked(true);
        } else if (camChecked == 0) {
            camBackRb.setChecked(true);
        } else {
            camFrontRb.setEnabled(false);
            camBackRb.setEnabled(false);
        }

        // click listeners.
        websiteTv.setOnClickListener(this);
        camBackRb.setOnCheckedChangeListener(this);
        camFrontRb.setOnCheckedChangeListener(this);
        adminPassMet.addTextChangedListener(this);
        numOfEmplyeesMet.addTextChangedListener(this);
        locationMet.addTextChangedListener(this);
        inColumnChb.setOnCheckedChangeListener(this);
        outColumnChb.setOnCheckedChangeListener(this);
        pinChb.setOnCheckedChangeListener(this);
        exportQrCardsTv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        pd.dismiss();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // One handler serves every checkbox and radio button, so the view id selects which
        // preference to write.
        switch (compoundButton.getId()) {
            // The preference is saved before the sticky event is posted. Because the event is
            // sticky, a subscriber that registers later still receives the latest one.
            case R.id.a_settings_in_chb:
                SharedPreferencesHelper.putBoolean(this, C.T, C.SP_SETTINGS_IN_COLUMN, isChecked);

                // send sticky event.
                SettingsInOutChanged settingsInOutChanged = new SettingsInOutChanged();
                EventBus.getDefault().postSticky(settingsInOutChanged);
                break;
            case R.id.a_settings_out_chb:
                SharedPreferencesHelper.putBoolean(this, C.T, C.SP_SETTINGS_OUT_COLUMN, isChecked);

                // send sticky event.
                SettingsInOutChanged settingsOutOutChanged = new SettingsInOutChanged();
                EventBus.getDefault().postSticky(settingsOutOutChanged);
                break;
            case R.id.a_settings_pin_chb:
                SharedPreferencesHelper.putBoolean(this, C.T, C.SP_SETTINGS_PIN, isChecked);
                break;

            // A button that becomes unchecked also calls here with false, which is ignored, so
            // only the newly checked button writes the camera value.
            case R.id.a_settings_camera_back:
                if (isChecked) {
                    SharedPreferencesHelper.putInt(this, C.T, C.SP_SETTINGS_CAMERA, 0);
                    Functions.t(this, getString(R.string.toast_restart_app_to_take_effect));
                }
                break;

            case R.id.a_settings_camera_front:
                if (isChecked) {
                    SharedPreferencesHelper.putInt(this, C.T, C.SP_SETTINGS_CAMERA, 1);
                    Functions.t(this, getString(R.string.toast_restart_app_to_take_effect));
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Picks out the employee field by comparing the hash of s with the hash of that field's
        // current text. It stores the text as it stood before the edit, with 0 when the text does
        // not parse.
        if (s.hashCode() == numOfEmplyeesMet.getText().hashCode()
                && s.toString().length() > 0) {
            int numOfEmployees = 0;
            try {
                numOfEmployees = Integer.parseInt(s.toString());
            } catch (Exception e){}
            SharedPreferencesHelper.putInt(this, C.T, C.SP_COMPANY_EMPLOYEE_NUM, numOfEmployees);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The three text fields share this watcher; the hash of s is compared with each field's
        // text hash to decide which preference to write.
        if (s.hashCode() == numOfEmplyeesMet.getText().hashCode()) {
            // number of employees.
            if (s.toString().length() > 0) {
                // Text too long for an int counts as over the limit below.
                int numOfEmployees = 0;
                try {
                    numOfEmployees = Integer.parseInt(s.toString());
                } catch (Exception e){
                    numOfEmployees = Integer.MAX_VALUE;
                }
                int maxNumOfEmployees = getResources().getInteger(R.integer.max_num_of_employees);

                // check actual value
                if (numOfEmployees > maxNumOfEmployees) {
                    // Removing the last character calls setText, which runs this watcher again, so
                    // the shortened value is checked in turn. For example, with a limit of 50,
                    // typing "51" leaves "5", which is then stored.
                    numOfEmplyeesMet.setText(s.subSequence(0, s.length() - 1));
                    Functions.t(this, getString(R.string.toast_max_emp_allowed, maxNumOfEmployees));
                } else {
                    // Only counts within the limit are stored here. An empty field stores nothing,
                    // so the previous count stays in preferences.
                    SharedPreferencesHelper.putInt(this, C.T, C.SP_COMPANY_EMPLOYEE_NUM, numOfEmployees);
                }

            }
        } else if (s.hashCode() == adminPassMet.getText().hashCode()) {
            // admin pass

            SharedPreferencesHelper.putString(this, C.T, C.SP_COMPANY_ADMIN_PASS, s.toString());
        } else if (s.hashCode() == locationMet.getText().hashCode()) {
            // The location is saved on every change, including when the field is cleared.
            SharedPreferencesHelper.putString(this, C.T, C.SP_SETTINGS_LOCATION, s.toString());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_settings_export_qr_tv:
                // Account generation and PDF export run off the UI thread, and the dialog calls
                // are posted back to it. Because show() is posted, the work may begin before the
                // dialog appears. The link stays disabled until the export ends, so it runs once.
                exportQrCardsTv.setEnabled(false);
                new Thread() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.show();
                                pd.setMessage(getString(R.string.message_generating_exporting_file));
                            }
                        });

                        DatabaseHandler db = new DatabaseHandler(SettingsActivity.this);

                        // The count is read from preferences, not from the field, so it is the
                        // last value the watchers stored.
                        int numOfEmployees = SharedPreferencesHelper.getInt(SettingsActivity.this, C.T, C.SP_COMPANY_EMPLOYEE_NUM);

                        // Accounts are created for that count before the PDF is written, so the
                        // export includes them.
                        db.generateEmployeesAccounts(numOfEmployees, C.CODE_ADD_EMPLOYEES);

                        // export QR cards to PDF.
                        boolean exported = PDFHelper.exportQRPdf(SettingsActivity.this);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                exportQrCardsTv.setEnabled(true);
                                // The toast text depends on whether exportQRPdf reported success.
                                Functions.t(SettingsActivity.this, getString(exported ? R.string.toast_file_exported : R.string.toast_export_failed));
                            }
                        });
                    }
                }.start();

                break;
            case R.id.settings_website_tv:
                // Opens the website URL string resource in whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.company_website)));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QR export request code is handled. A non-empty employee field is reported in a
        // toast and then cleared, whatever the result code.
        if (requestCode == C.CODE_EXPORT_QR_RESULT) {
            String etNumOfEmpolyeesStr = numOfEmplyeesMet.getText().toString();
            if (etNumOfEmpolyeesStr.length() > 0) {
                Functions.t(this, getString(R.string.toast_settings_employees_added, etNumOfEmpolyeesStr));
                numOfEmplyeesMet.setText("");
            }
        }
    }
}
