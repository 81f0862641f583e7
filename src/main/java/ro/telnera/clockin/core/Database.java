/*
 * Opens the app's one database file and fills it from the raw schema resource. Callers first use
 * checkDataBase to see whether the file exists and, if it does not, call createDataBase; select
 * and execute then run raw SQL against it. The helper built most recently is kept statically for
 * getInstance.
 */
package ro.telnera.clockin.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ro.telnera.clockin.R;

/**
 * The app's SQLite database. Its schema is res/raw/schema.sql, run by createDataBase.
 */
public class Database extends SQLiteOpenHelper {
    private static final String DB_NAME = "clockin.db";
    private static Database instance;
    private final Context context;

    public Database(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context.getApplicationContext();
        // Every constructor call replaces the shared instance, so getInstance returns whichever
        // helper was built last.
        instance = this;
    }

    /**
     * The database made last, as each new application makes its own; made here if there is none.
     */
    public static synchronized Database getInstance(Context context) {
        return instance != null ? instance : new Database(context);
    }

    /**
     * Left empty because the tables come from createDataBase, not from this callback.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean checkDataBase() {
        // Any getReadableDatabase or getWritableDatabase call creates the file, so this becomes
        // true after select or execute even when no schema has been run.
        return context.getDatabasePath(DB_NAME).exists();
    }

    public void createDataBase() throws IOException {
        ByteArrayOutputStream schema = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(R.raw.schema)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                schema.write(buffer, 0, n);
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        // Each ';' ends a statement, and whitespace-only pieces, such as the one after the last
        // ';', are skipped.
        for (String statement : schema.toString("UTF-8").split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    public Cursor select(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public void execute(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
