/*
 * Logs a user in from a username and password and opens MainActivity for that user. On creation
 * the dialog fills the username field's drop-down from every row of dbo_nom_users and shows it
 * shortly after. The login button hashes the password as SHA1 of C.C_SHA1_SALT followed by the
 * typed text, lowercased, and looks for a row whose username and password both match. A match
 * starts MainActivity with the user id and closes the dialog, while no match keeps it open.
 */
package ro.telnera.clockin._dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.R;
import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;

public class DialogLogin extends Dialog implements View.OnClickListener {

    private Activity activity;
    private ImageView closeBtn;
    private MaterialAutoCompleteTextView userAcp;
    private MaterialEditText passwordEt;
    private Button loginBtn;
    /**
     * Maps each trimmed username to its IdNomUser. A name that appears twice keeps the id of the
     * last row read.
     */
    private Bundle usersBundle;

    public DialogLogin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        super.onCreate(savedInstanceState);

        usersBundle = new Bundle();

        closeBtn = findViewById(R.id.login_close_btn);
        userAcp = findViewById(R.id.a_login_username);
        passwordEt = findViewById(R.id.d_admin_login_met);
        loginBtn = findViewById(R.id.a_login_login_btn);

        userAcp.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        usersBundle = populateUsersMacp();
        // Posting with a 100 ms delay on this thread's looper makes the focus and drop-down calls
        // run after onCreate has returned.
        new Handler().postDelayed(() -> {
                userAcp.requestFocus();
                userAcp.showDropDown();
        }, 100);
    }

    @Override
    public void onClick(View view) {
        Cursor c;
        switch (view.getId()) {
            case R.id.a_login_login_btn:
                boolean shouldClose = false;
                String username = userAcp.getText().toString();
                String password = this.passwordEt.getText().toString();

                try {
                    // The query compares text exactly, so the digest is lowercased here to match
                    // the case of the stored one.
                    password = Functions.SHA1(C.C_SHA1_SALT+password).toLowerCase();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Escape single quotes so the input stays inside the SQL literals
                String query = "SELECT IdNomUser FROM dbo_nom_users WHERE Username = '" + username.replace("'", "''") + "' AND password = '" + password.replace("'", "''") + "'";
                c = MyApplication.myDb.select(query);

                // Only the first matching row is used. Its IdNomUser becomes the id passed to
                // MainActivity together with the confirmed flag.
                if(c.moveToNext()){
                        String idUser = c.getString(0);
                        Intent i = new Intent(activity, MainActivity.class);
                        i.putExtra(C.KEY_PINOK, true);
                        i.putExtra(C.KEY_IDUSER, idUser);
                        activity.startActivity(i);
                        shouldClose = true;
                    }else{
                    Functions.t(activity, activity.getString(R.string.toast_wrong_credentials));
                }

                // The cursor is closed on both paths before the dialog is dismissed.
                c.close();
                if(shouldClose) {
                    DialogLogin.this.dismiss();
                }
                break;
            case R.id.a_login_username:
                userAcp.showDropDown();
                break;
            case R.id.login_close_btn:
                dismiss();
                break;
        }
    }

    /**
     * Runs a DISTINCT query over id and name pairs, so each row fills one slot of the array sized
     * by the row count, in query order. Names are trimmed before use in both the adapter and the
     * bundle.
     */
    private Bundle populateUsersMacp(){
        Bundle users = new Bundle();
        Cursor c;
        String[] arrUsersMacp;
        int iCount = 0;
        String query = "SELECT DISTINCT IdNomUser AS _id,Username AS Name FROM dbo_nom_users";
        c = MyApplication.myDb.select(query);
        arrUsersMacp = new String[c.getCount()];//Create the array with the items count
        while(c.moveToNext()){
            long id = c.getLong(c.getColumnIndex("_id"));//id of current row
            String name = c.getString(c.getColumnIndex("Name")).trim();//name of current row
            users.putLong(name, id);//put <name,id> into the users bundle
            arrUsersMacp[iCount] = name;
            iCount++;
        }

        //get the users drop down view
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, arrUsersMacp);
        userAcp.setAdapter(adapter);
        c.close();
        return users;
    }
}
