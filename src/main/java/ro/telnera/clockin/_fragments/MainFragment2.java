package ro.telnera.clockin._fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.R;
import ro.telnera.clockin._adapters.ListEmployeesAdapter;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;
import ro.telnera.clockin.events_messages.SettingsInOutChanged;

/**
 * Lists one row per employee who clocked in since yesterday, with a present or gone status taken
 * from that employee's latest clocking. The fragment stays registered on the EventBus from
 * onCreate to onDestroy.
 */
public class MainFragment2 extends Fragment {
    private ListView employeesLv;
    private View headerView; // employee list view header

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_main_fragment2, container, false);
        activity = getActivity();
        employeesLv = root.findViewById(R.id.employee_ll);

        // The header is added before the adapter is set. The settings event handler keeps the same
        // order.
        populateEmployeeListViewHeader();
        populateEmployeeListView();

        return root;
    }

    public void populateEmployeeListView() {
        // A map of JSONObjects that will be the adapter values
        Map<Integer, JSONObject> employeesArray = new HashMap<>();

        // latest keeps rows whose ClockDatetime matches their user's maximum no later than now. The
        // outer WHERE limits rows to users seen since yesterday, and GROUP BY leaves one row per
        // user.
        String sql = "SELECT dbo_d_attendance.IdUser AS user_id," +
                "dbo_nom_users.Username AS Nume, " +
                "latest.ClockDatetime AS OraMax, latest.IdType AS IdType  " +
                "FROM dbo_d_attendance " +
                "LEFT JOIN dbo_nom_users ON dbo_d_attendance.IdUser = dbo_nom_users.IdNomUser " +
                // sub sql, ma asigur ca accesez ultima intrare legata de user
                "LEFT  JOIN (SELECT `IdUser`,`ClockDatetime`,`IdType` FROM dbo_d_attendance user_clock " +
                "WHERE ClockDatetime IN  (SELECT MAX(ClockDatetime) FROM dbo_d_attendance " +
                "WHERE dbo_d_attendance.ClockDatetime <=  '" + Functions.getDateTime() + "'" +
                " AND dbo_d_attendance.IdUser = user_clock.IdUser" +
                "                                                       GROUP BY `IdUser`)) latest  " +
                // end sub
                "ON latest.IdUser = dbo_d_attendance.IdUser " +
                "WHERE DATE(dbo_d_attendance.ClockDatetime) >= '" + Functions.getYesterdayDate() + "' " +
                "GROUP BY dbo_d_attendance.IdUser ";


        Log.d(C.T, sql);

        Cursor cursor = MyApplication.myDb.select(sql);

        // The array is sized from the row count and filled in cursor order, which becomes the
        // display order. The map holds each row's values keyed by user id.
        Integer[] employeesIds = new Integer[cursor.getCount()];
        int counter = 0;

        while (cursor.moveToNext()) {
            // Fields from the database
            JSONObject employeeJsonObject = new JSONObject();
            int employeeId = cursor.getInt(cursor.getColumnIndex("user_id"));
            String employeeName = cursor.getString(cursor.getColumnIndex("Nume"));
            String employeeOut = cursor.getString(cursor.getColumnIndex("OraMax"));
            int rowType = cursor.getInt(cursor.getColumnIndex("IdType"));

            // A stored value ending in 17:45:30 is shown as 17:45. If parsing throws, including on
            // a null OraMax, the raw string is kept and the row is still added.
            SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat desiredFormat = new SimpleDateFormat("HH:mm");
            try {
                employeeOut = desiredFormat.format(sqlFormat.parse(employeeOut));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A row is present unless its latest type is 4, 7 or 8. Only those rows keep the
            // time-out text.
            String employeeStatus = getString(R.string.present_status); // default values
            // if the last clocking is not one of the leaving types, we clear the Time Out field
            if (rowType != 4 && rowType != 7 && rowType != 8) {
                employeeOut = "";
            } else {
                employeeStatus = getString(R.string.gone_status);
            }

            try {
                employeeJsonObject.put(C.JSON_OBJ_EMPLOYEE_NAME, employeeName);
                employeeJsonObject.put(C.JSON_OBJ_EMPLOYEE_OUT, employeeOut);
                employeeJsonObject.put(C.JSON_OBJ_EMPLOYEE_STATUS, employeeStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            employeesArray.put(employeeId, employeeJsonObject);
            employeesIds[counter++] = employeeId;
        }
        cursor.close();
        // end loop

        ListEmployeesAdapter adapter = new ListEmployeesAdapter(activity, employeesArray, employeesIds);

        // ListView handler goodness
        employeesLv.setAdapter(adapter);
    }

    // creates the column names for the employee list view
    private void populateEmployeeListViewHeader() {
        // clear the previous header first so that it can be recreated
        // delete the previous header
        if (headerView != null) {
            // Removing the old header before inflating a new one keeps headers from stacking each
            // time the settings change.
            employeesLv.removeHeaderView(headerView);
        }

        // Read settings for column visibility
        SharedPreferencesHelper.getBoolean(activity, C.T, C.SP_SETTINGS_IN_COLUMN);
        boolean outColVisible = SharedPreferencesHelper.getBoolean(activity, C.T, C.SP_SETTINGS_OUT_COLUMN);

        // Create the list view header
        headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_one_emplyee_header, employeesLv, false); // the parent is the ListView

        // Hide the clock OUT column
        TextView outTv = headerView.findViewById(R.id.l_out_tv);
        // GONE rather than INVISIBLE, so the hidden column takes no width in the header.
        if (!outColVisible)
            outTv.setVisibility(View.GONE);

        // The header is not selectable. ListView still counts it as position 0, so row positions
        // are shifted by one.
        employeesLv.addHeaderView(headerView, null, false);
    }

    // Event Subscribers

    // check if the PIN has been validated, then refresh the list
    public void onEvent(Bundle bundle) {
        // Only a Bundle carrying the PIN-confirmed key reloads the list. Other Bundles posted on
        // the bus are ignored. onEvent is delivered on the posting thread, and this reload touches
        // views.
        if (bundle.containsKey(C.KEY_PINOK)) {
            populateEmployeeListView();
        }
    }

    /** An event to tell fragment to refresh the listview InOut column visibility
     * values have been changed from settings page
     */
    public void onEventMainThread(SettingsInOutChanged event) {
        // The header is rebuilt before the list, on the main thread, so column visibility and rows
        // match.
        populateEmployeeListViewHeader();
        populateEmployeeListView();

        // Removing the sticky event after handling stops it from being delivered again to a later
        // sticky registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onCreate(Bundle in) {
        super.onCreate(in);
        // Register and unregister must stay paired in onCreate and onDestroy, or the bus keeps a
        // reference to a destroyed fragment.
        EventBus.getDefault().register(this);

        Log.d(C.T2, "frag onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.d(C.T2, "frag onStop");
    }
}
