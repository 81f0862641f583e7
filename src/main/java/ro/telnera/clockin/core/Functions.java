/*
 * Static helpers shared by the app: a toast shown through the application, camera feature checks,
 * the stored date-time text and its arithmetic, and SHA-1 hex hashing. Dates are written and read
 * with the one pattern DATE_TIME, so date1MinusDate2 can parse what getDateTime produced.
 */
package ro.telnera.clockin.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ro.telnera.clockin.MyApplication;

public class Functions {
    // the form of every date-time the app stores
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Shows text in the application's toast, replacing the one still showing.
     */
    public static void t(Context context, String text) {
        // The context's application must be a MyApplication, and its mToast must already hold a
        // toast, because that toast is cancelled before it is replaced.
        MyApplication application = (MyApplication) context.getApplicationContext();
        application.mToast.cancel();
        application.mToast = Toast.makeText(application, text, Toast.LENGTH_LONG);
        application.mToast.show();
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static String getDateTime() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar carries the change across months and years, so on a month's first day this
        // gives the previous month's last day.
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * The SHA-1 of the text's UTF-8 bytes, as hex.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02X prints a negative byte as its unsigned two digits, for example -1 as FF, so the
            // 20-byte digest gives 40 upper-case characters.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * date1 - date2 in milliseconds, both in the stored date-time form; 0 if either does not parse.
     */
    public static long date1MinusDate2(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME);
        try {
            // For example, 16:30:00 minus 08:00:00 on the same day gives 30,600,000.
            return format.parse(date1).getTime() - format.parse(date2).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
