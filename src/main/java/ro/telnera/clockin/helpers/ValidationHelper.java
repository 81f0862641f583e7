/*
 * Checks user data against the scheme used by the QR export. It verifies that a scanned URI's auth
 * token matches its uid, tests whether a user still has the generated username, and tests whether
 * a PIN is stored for a user. The Context is used only for the shared-preferences lookup.
 */
package ro.telnera.clockin.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;

public class ValidationHelper {
    Context context;

    public ValidationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the input parses as a hierarchical URI with both uid and auth query
     * parameters and the auth value matches the recomputed token.
     */
    public boolean validateQR(String inputString, int operation){
        if(inputString == null) return false;

        Uri myUri = Uri.parse(inputString);
        String sUid, sAuth, shaUid, sRes;
        // Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs such as
        // "mailto:x", so those are rejected first.
        if (myUri.isHierarchical()) {
            sUid = myUri.getQueryParameter("uid");
            sAuth = myUri.getQueryParameter("auth");
        } else {
            return false;
        }
        Log.e(C.T,"inputString: " +inputString);
        if(sUid != null && sAuth != null){
            try {
                // auth must equal the first five characters of the salted SHA-1 of the uid
                shaUid = Functions.SHA1(C.C_SHA1_SALT + sUid);
                // The hash is cut before lowercasing and compared case-sensitively. For uid=7,
                // auth must exactly equal the first five lowercased characters of SHA1(salt+"7"),
                // so an uppercase token fails.
                sRes = shaUid.substring(0,5);
                sRes = sRes.toLowerCase();
                Log.e(C.T,"uid: " + sUid + " auth: " + sAuth + " hash: " +shaUid);
                if(!sRes.equals(sAuth)) return false;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
    public boolean validateInitialUser(String uid){
        // sqlEscapeString wraps uid in single quotes and doubles any embedded quote, so the whole
        // value is passed as one literal.
        String strArg = "SELECT Username,Password FROM dbo_nom_users WHERE IdNomUser = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid));
        Cursor c = MyApplication.myDb.select(strArg);
        // When no row matches, userName stays empty and the result is false.
        String userName = "";
        if (c.moveToNext()) {
            userName = c.getString(c.getColumnIndex("Username"));
            c.getString(c.getColumnIndex("Password"));
        }
        c.close();
        Log.d(C.T,"Uid: "+uid+" username " + userName);
        // A user counts as initial only while the username is still "user" followed by the id, for
        // example "user12" for uid "12".
        return userName.equals("user" + uid);
    }
    /**
     * Only operation 1 with a non-null sID can return true. The PIN is looked up under key sUid in
     * the C.SP_PREF_USER preferences, and any non-empty value counts as having a PIN.
     */
    public boolean userHasPin(String sUid, String sID, int operation){
        if(operation == 1){
            if(sID != null){
                String pinPassword = SharedPreferencesHelper.getString(context, C.SP_PREF_USER,sUid);
                if (pinPassword.length() > 0) return true;
            }
            return false;
        }
        return false;
    }
}
