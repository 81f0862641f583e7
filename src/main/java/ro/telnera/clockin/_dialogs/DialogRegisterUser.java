/*
 * Sets the credentials of an existing user record whose id comes from the caller. A valid submit
 * writes the new username, the salted SHA1 of the password and C.STATUS_USER into that row of
 * dbo_nom_users. On success it posts a register Bundle on the default EventBus and closes;
 * otherwise the dialog stays open.
 */
package ro.telnera.clockin._dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;

public class DialogRegisterUser extends Dialog implements View.OnClickListener {

    private Activity activity;
    private ImageView closeBtn;
    private MaterialAutoCompleteTextView userAcp;
    private MaterialEditText passwordEt;
    private Button loginBtn;
    /**
     * IdNomUser of the row to update, fixed at construction and used in the WHERE clause.
     */
    private int idUser;

    public DialogRegisterUser(Activity activity, int idUser) {
        super(activity);
        this.activity = activity;
        this.idUser = idUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register_user);
        super.onCreate(savedInstanceState);

        closeBtn = findViewById(R.id.login_close_btn);
        userAcp = findViewById(R.id.a_login_username);
        passwordEt = findViewById(R.id.a_init_id_pass);
        loginBtn = findViewById(R.id.a_login_login_btn);

        loginBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_login_login_btn:
                String error = "";
                String username = userAcp.getText().toString();
                String password = this.passwordEt.getText().toString();
                String hashedPassword;
                try {
                    // Hashing runs before the empty-field check, so it also runs for input that is
                    // later rejected. A hashing error leaves an empty string.
                    hashedPassword = Functions.SHA1(C.C_SHA1_SALT+password).toLowerCase();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    hashedPassword = "";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    hashedPassword = "";
                }
                // Emptiness is judged on the raw text, so a single space counts as filled in.
                if (username.length() == 0 || password.length() == 0) {
                    error += activity.getString(R.string.toast_warning_both_user_pass);
                }

                // error only ever holds the one message or is empty, so it serves as the valid
                // flag.
                if (error.length() == 0) {
                    // Escape single quotes so the input stays inside the SQL literals
                    String query = "UPDATE dbo_nom_users SET Username = '" + username.replace("'", "''") + "', Password = '" + hashedPassword.replace("'", "''") + "' , IdStatus = '" + C.STATUS_USER + "' WHERE IdNomUser = '" + idUser + "'";
                    // The write targets only the row whose IdNomUser equals idUser. If no row
                    // matches, nothing changes, yet the success message and the event still
                    // follow.
                    MyApplication.myDb.execute(query);
                    Functions.t(activity, activity.getString(R.string.toast_credentials_updated));
                    Bundle bundle = new Bundle();
                    // Only the action key is set, so subscribers get no user id with this event.
                    bundle.putString("action", C.ACTION_REGISTER);
                    EventBus.getDefault().post(bundle);
                    DialogRegisterUser.this.dismiss();
                } else {
                    Functions.t(activity, error);
                }
                break;
            case R.id.login_close_btn:
                dismiss();
                break;
        }
    }
}
