/*
 * Shows a PIN screen for the uid that MainActivity passes in. It verifies the PIN when
 * INTENT_HASPIN is true and otherwise asks the user to create one. PINs are stored in the
 * SP_PREF_USER preferences under the uid as key, and the validator compares the typed PIN with
 * that stored value. After verification or creation it sends MainActivity an intent with KEY_PINOK
 * and the uid, then finishes so it is not left on the back stack.
 */
package ro.telnera.clockin._activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.venmo.android.pin.PinFragment;
import com.venmo.android.pin.PinFragmentConfiguration;
import com.venmo.android.pin.PinListener;
import com.venmo.android.pin.PinSaver;
import com.venmo.android.pin.Validator;

import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;

public class PinActivity extends Activity implements PinListener {

    private String uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        Intent in = getIntent();
        boolean hasPin = false;

        // Without the extra, hasPin stays false and the screen creates a new PIN.
        if (in.hasExtra(C.INTENT_HASPIN)) {
            hasPin = in.getExtras().getBoolean(C.INTENT_HASPIN);
        }

        // uid starts as "" so the null and length checks below skip preference access when no id
        // was passed.
        uid = "";
        if (in.hasExtra(C.INTENT_UID)) {
            uid = in.getExtras().getString(C.INTENT_UID);
        }

        PinFragmentConfiguration config = new PinFragmentConfiguration(this)
                .pinSaver(new PinSaver() {
                    @Override
                    public void save(String pin) {
                        // A PIN is saved only when there is a uid to store it under.
                        if (uid != null && uid.length() > 0) {
                            SharedPreferencesHelper.putString(PinActivity.this, C.SP_PREF_USER, uid, pin);
                        }
                    }
                })
                .validator(new Validator() {
                    @Override
                    public boolean isValid(String pin) {
                        //get pin from sharedpref
                        String pinFromPref = "";
                        if (uid != null && uid.length() > 0) {
                            pinFromPref = SharedPreferencesHelper.getString(PinActivity.this, C.SP_PREF_USER, uid);
                        }
                        // Verification is exact string equality with the PIN stored for this uid.
                        return pinFromPref.equals(pin);
                    }
                });

        PinFragment fragment;
        // Verification mode checks against the stored PIN, and creation mode hands the new PIN to
        // the PinSaver above.
        if (hasPin) {
            fragment = PinFragment.newInstanceForVerification(config);
        } else {
            fragment = PinFragment.newInstanceForCreation(config);
        }

        // The chosen fragment fills the pin_ll container.
        getFragmentManager().beginTransaction()
                .replace(R.id.pin_ll, fragment)
                .commit();
    }

    @Override
    public void onValidated() {
        Intent i = new Intent(PinActivity.this, MainActivity.class);
        i.putExtra(C.KEY_PINOK, true); //return to MainActivity and verify that there was already a PIN challenge passed. Do not launch another
        i.putExtra(C.KEY_IDUSER, uid); //return user
        startActivity(i);
        finish();
    }

    @Override
    public void onPinCreated() {
        Intent in = new Intent(PinActivity.this, MainActivity.class);
        in.putExtra(C.KEY_PINOK, true); //return to MainActivity and verify that there was already a PIN challenge passed. Do not launch another
        in.putExtra(C.KEY_IDUSER, uid); //return user
        startActivity(in);
        finish();
    }
}
