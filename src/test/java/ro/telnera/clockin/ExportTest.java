/*
 * Tests the spreadsheet export with two generated accounts, the second renamed ana, inserting the
 * clocks straight into dbo_d_attendance. The first test goes through the options menu and the
 * admin password to the shared file. The second calls ExcelHelper directly and reads the
 * worked-time sheet. line() flattens a row to its text cells so that one string can be compared.
 */
package ro.telnera.clockin;

import android.content.Intent;
import android.net.Uri;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;
import ro.telnera.clockin.helpers.DatabaseHandler;
import ro.telnera.clockin.helpers.ExcelHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final App app = new App().setupCompleted();

    @Before
    public void twoUsers() {
        new DatabaseHandler(app.application).generateEmployeesAccounts(2, C.CODE_GENERATE_EMPLOYEES);
        App.db("UPDATE dbo_nom_users SET Username = 'ana' WHERE IdNomUser = 2");
    }

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theExcelExportListsEveryClockNewestFirstAndIsShared() throws Exception {
        clock(2, 3, "2026-01-05 08:00:00");
        clock(1, 5, "2026-01-05 08:10:00");
        clock(2, 8, "2026-01-05 16:30:00");
        SharedPreferencesHelper.putString(app.application, C.T, C.SP_SETTINGS_LOCATION, "Hall A");
        SharedPreferencesHelper.putString(app.application, C.T, C.SP_COMPANY_ADMIN_PASS, "admin");
        MainActivity main = (MainActivity) app.launch();
        OptionsMenuTest.enter(OptionsMenuTest.choose(main, R.id.action_export), "admin");
        // The export finishes off the main thread, so this loop runs posted work until the
        // completion toast shows.
        App.until(() -> app.string(R.string.toast_export_complete).equals(App.toast()));
        Intent share = app.nextStarted();
        assertEquals("application/xls", share.getType());
        assertEquals(app.string(R.string.export_mail_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file name joins today's date in d MMM yyyy form, the location setting and
        // C.T.
        assertEquals(new SimpleDateFormat("d MMM yyyy").format(new Date()) + " - Hall A - " + C.T + ".xls", uri.getLastPathSegment());

        Sheet all = new HSSFWorkbook(new ByteArrayInputStream(app.read(uri))).getSheet(app.string(R.string.export_sheet1_name));
        // Row 1 holds the 16:30 clock of type 8, row 2 the 08:10 clock of type 5 and row 3 the
        // 08:00 clock of type 3, so the newest comes first; Before and After follow types 5 and 8.
        assertEquals("3 ana OUT After|2 user1 IN Before|1 ana IN", line(all.getRow(1)) + "|" + line(all.getRow(2)) + "|" + line(all.getRow(3)));
    }

    @Test
    public void workedTimePairsEachOutWithTheInBeforeItPerUserPerMonth() throws Exception {
        // On ana's first day, 08:00 IN to 16:30 OUT is 8 h 30 m. On the next day, 10:00 to 12:15
        // is 2 h 15 m, which makes 10 h 45 m for the first month.
        clock(2, 3, "2026-01-05 08:00:00");
        clock(2, 4, "2026-01-05 16:30:00");
        clock(2, 3, "2026-01-06 09:00:00");
        clock(2, 5, "2026-01-06 10:00:00");  // a newer IN replaces the pending one
        clock(2, 7, "2026-01-06 12:15:00");
        clock(2, 4, "2026-02-01 08:00:00");  // an OUT with no IN counts nothing
        // The 30 seconds from 08:00:00 to 08:00:30 are shown as less than a minute.
        clock(2, 6, "2026-02-02 08:00:00");
        clock(2, 8, "2026-02-02 08:00:30");
        clock(2, 3, "2026-02-03 08:00:00");  // an IN never followed by an OUT counts nothing
        // user1 has 08:00 to 09:05, which is 1 h 5 m, in the first month, and 08:00 to 17:10,
        // which is 9 h 10 m, in the second.
        clock(1, 3, "2026-01-07 08:00:00");
        clock(1, 4, "2026-01-07 09:05:00");
        clock(1, 3, "2026-02-03 08:00:00");
        clock(1, 8, "2026-02-03 17:10:00");
        MainActivity main = (MainActivity) app.launch();
        HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(ExcelHelper.saveExportedFileToStorage(main)));
        Sheet hours = workbook.getSheet(app.string(R.string.export_sheet2_name));
        assertEquals("2026-01 2026-02", line(hours.getRow(2)));
        Map<String, String> users = new HashMap<>();
        for (int r = 3; r <= 4; r++) {
            Row row = hours.getRow(r);
            // Rows are keyed by name so the test does not depend on their order. A month is added
            // after "max:" when its cell has fill colour index 16, which here is on the larger
            // total of each month.
            users.put(row.getCell(2).getStringCellValue(), line(row) + " max:"
                    + (row.getCell(3).getCellStyle().getFillForegroundColor() == 16 ? "01" : "")
                    + (row.getCell(4).getCellStyle().getFillForegroundColor() == 16 ? "02" : ""));
        }
        assertEquals("ana 10 h, 45 m < 1 m max:01", users.get("ana"));
        assertEquals("user1 1 h, 5 m 9 h, 10 m max:02", users.get("user1"));
    }

    private static void clock(int user, int type, String at) {
        App.db("INSERT INTO dbo_d_attendance (IdUser, IdType, Added, ClockDatetime) VALUES (?, ?, ?, ?)", user, type, at, at);
    }

    /** The row's text cells from the first filled one on, without the clock times. */
    private static String line(Row row) {
        StringBuilder line = new StringBuilder();
        for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
            String value = row.getCell(c) == null ? "" : row.getCell(c).getStringCellValue();
            // The pattern needs a full day and a time digit, so the year-month headers are kept.
            if (!value.isEmpty() && !value.matches("\\d{4}-\\d\\d-\\d\\d \\d.*")) {
                line.append(line.length() > 0 ? " " : "").append(value);
            }
        }
        return line.toString();
    }
}
