/*
 * Builds a screen that is one padded TextView listing the build's id, type, debug flag, version
 * code and name.
 */
package ro.telnera.clockin._activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ro.telnera.clockin.BuildConfig;

/**
 * Shows the build's values.
 */
public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is made in code, so no layout resource is needed; the padding of 32 is in
        // pixels on every side.
        TextView infoTv = new TextView(this);
        infoTv.setPadding(32, 32, 32, 32);
        infoTv.setText("APPLICATION_ID: " + BuildConfig.APPLICATION_ID
                + "\nBUILD_TYPE: " + BuildConfig.BUILD_TYPE
                + "\nDEBUG: " + BuildConfig.DEBUG
                + "\nVERSION_CODE: " + BuildConfig.VERSION_CODE
                + "\nVERSION_NAME: " + BuildConfig.VERSION_NAME);
        setContentView(infoTv);
    }
}
