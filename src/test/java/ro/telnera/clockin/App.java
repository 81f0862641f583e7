package ro.telnera.clockin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app under Robolectric as Android joins it. Robolectric has already created
 * MyApplication from the manifest; launch() starts the launcher activity the manifest names, and
 * follow() hands each intent the app starts for one of its own activities to that activity.
 */
public class App {
    public final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public App() {
        // the person at the kiosk has granted the camera
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // each test has a data directory of its own, and FileProvider keeps the paths it found first
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Marks the setup wizard completed, as its last page does. */
    public App setupCompleted() {
        SharedPreferencesHelper.putBoolean(application, C.T, C.SP_TUTORIAL_COMPLETED, true);
        return this;
    }

    /** Starts the launcher activity and follows the activities it starts; returns the one shown. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        ResolveInfo info = application.getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        start(main);
        return follow();
    }

    /** Delivers the intents started so far; returns the activity shown at the end. */
    public Activity follow() {
        Intent intent;
        while ((intent = shadowOf(application).peekNextStartedActivity()) != null
                && intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(application.getPackageName())) {
            shadowOf(application).getNextStartedActivity();
            start(intent);
        }
        return shown();
    }

    /** The last started activity that is not finishing. */
    public Activity shown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** The next intent the app started, for an activity of its own or of another app. */
    public Intent nextStarted() {
        return shadowOf(application).getNextStartedActivity();
    }

    private void start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            ActivityInfo info = application.getPackageManager().getActivityInfo(component, 0);
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> controller : controllers) {
                    if (controller.get().getClass().getName().equals(info.name) && !controller.get().isFinishing() && !controller.get().isDestroyed()) {
                        controller.newIntent(intent);
                        return;
                    }
                }
            }
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            controllers.add(Robolectric.buildActivity(type, intent).setup());
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the activities, as leaving the app does, so that none stays on the event bus. */
    public void close() {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs what is posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for work that a background thread posts. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread until no thread that the given class starts is alive, then once more. */
    public static void threadsEnded(Class<?> owner) {
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass().getEnclosingClass() == owner));
        idle();
    }

    /** A finger's tap, which a disabled view ignores. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The bytes behind a content:// Uri that the app shares. */
    public byte[] read(Uri uri) {
        try (InputStream in = application.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public String string(int id, Object... args) {
        return application.getString(id, args);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A card's QR text, as PDFHelper writes it. */
    static String card(int uid) {
        return C.C_WEBSITE_ADRESS + "?uid=" + uid + "&auth=" + sha1(C.C_SHA1_SALT + uid).substring(0, 5);
    }

    /** The hash as the app stores it. */
    static String sha1(String text) {
        try {
            return Functions.SHA1(text).toLowerCase();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void db(String sql, Object... args) {
        MyApplication.myDb.getWritableDatabase().execSQL(sql, args);
    }

    static String query(String sql) {
        try (Cursor cursor = MyApplication.myDb.getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }
}
