/*
 * Wraps SharedPreferences so that callers name the file and the key on each call. Every getter
 * falls back to a default, so an absent key reads the same as a stored 0, false or empty string.
 */
package ro.telnera.clockin.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of a named preferences file. Absent values read 0, false and "".
 */
public class SharedPreferencesHelper {

    private static SharedPreferences preferences(Context context, String file) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String file, String key) {
        return preferences(context, file).getInt(key, 0);
    }

    public static void putInt(Context context, String file, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read made right after this sees the new value.
        preferences(context, file).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key) {
        return preferences(context, file).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        preferences(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String file, String key) {
        return preferences(context, file).getString(key, "");
    }

    public static void putString(Context context, String file, String key, String value) {
        preferences(context, file).edit().putString(key, value).apply();
    }
}
