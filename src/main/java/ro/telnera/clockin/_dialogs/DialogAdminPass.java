/*
 * Guards three admin actions behind a password prompt, with the caller passing a route code. A
 * correct password runs the export on the hosting MainActivity, or opens the tutorial or the
 * settings screen. The typed text is compared as is, with no hashing, against the string stored in
 * shared preferences under C.SP_COMPANY_ADMIN_PASS.
 */
package ro.telnera.clockin._dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.rengwuxian.materialedittext.MaterialEditText;

import ro.telnera.clockin.R;
import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin._activities.SettingsActivity;
import ro.telnera.clockin._activities.TutorialActivity;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;

public class DialogAdminPass extends Dialog implements View.OnClickListener {

    private Activity activity;
    private ImageView closeBtn;
    private MaterialEditText passwordEt;
    private Button loginBtn;
    /**
     * Route code from the caller, matched against C.CODE_TO_EXPORT, C.CODE_TO_HELP and
     * C.CODE_TO_SETTINGS.
     */
    int route;

    public DialogAdminPass(Activity activity, int route) {
        super(activity);
        this.activity = activity;
        this.route = route;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_admin_pass);
        super.onCreate(savedInstanceState);

        closeBtn = findViewById(R.id.close_btn);
        passwordEt = findViewById(R.id.d_admin_login_met);
        loginBtn = findViewById(R.id.d_login_btn);

        loginBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d_login_btn:
                String password = this.passwordEt.getText().toString();

                if (password.equals(SharedPreferencesHelper.getString(activity, C.T, C.SP_COMPANY_ADMIN_PASS))) {
                    // The export route casts the activity, so it needs the dialog to have been
                    // opened from MainActivity.
                    if (route == C.CODE_TO_EXPORT) {
                        ((MainActivity) activity).doExport();
                    } else if (route == C.CODE_TO_HELP) {
                        Intent i = new Intent(activity, TutorialActivity.class);
                        activity.startActivity(i);
                    } else if (route == C.CODE_TO_SETTINGS) {
                        Intent i = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(i);
                    }
                    // The dialog closes after any correct password, even for a route that matches
                    // none of the codes, while a wrong password keeps it open.
                    dismiss();
                } else {
                    Functions.t(activity, activity.getString(R.string.toast_invalid_admin_pass));
                }
                break;
            case R.id.close_btn:
                dismiss();
                break;
        }
    }
}
