/*
 * Builds the shared Database when the process starts and runs a one-time setup whenever the stored
 * "database_structure" flag is not 1. That setup creates the database file if it is missing, sets
 * the flag, and writes default settings: the OUT column on, the IN column off, and a camera
 * choice. The camera default is 1 when a front camera exists, else 0 when a back camera exists,
 * else 3. At the end, myDb is replaced by whatever Database.getInstance returns, and other classes
 * use that value.
 */
package ro.telnera.clockin;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import java.io.IOException;

import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Database;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;

public class MyApplication extends Application {

    public static Database myDb;
    public Toast mToast;

    @Override
    public void onCreate() {
        super.onCreate();

        mToast = new Toast(this);
        myDb = new Database(this);

        // Once this flag holds 1, later launches skip the whole block and keep the settings the
        // user has changed.
        int versionOfTheDb = SharedPreferencesHelper.getInt(this, C.T, "database_structure");

        if (versionOfTheDb != 1) {
            if (!myDb.checkDataBase()) {
                try {
                    myDb.createDataBase();
                    SharedPreferencesHelper.putInt(this, C.T, "database_structure", 1);
                } catch (IOException e) {
                    // If creation fails, the flag stays unset, so the next launch tries again. The
                    // default settings below are still written.
                    e.printStackTrace();
                }
            } else {
                SharedPreferencesHelper.putInt(this, C.T, "database_structure", 1);
            }
            SharedPreferencesHelper.putBoolean(this, C.T, C.SP_SETTINGS_OUT_COLUMN,true);
            SharedPreferencesHelper.putBoolean(this, C.T, C.SP_SETTINGS_IN_COLUMN,false);
            if(Functions.hasFrontCamera(this)){
                SharedPreferencesHelper.putInt(this, C.T, C.SP_SETTINGS_CAMERA, 1);
            }else{
                if(Functions.hasBackCamera(this)){
                    SharedPreferencesHelper.putInt(this, C.T, C.SP_SETTINGS_CAMERA, 0);
                }else{
                    SharedPreferencesHelper.putInt(this, C.T, C.SP_SETTINGS_CAMERA, 3);
                }
            }
        }

        myDb = Database.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }
}
