/*
 * Feeds a ListView with one row per employee, taking row order from the ids array and each row's
 * data from the JSON object that values maps to that id. The constructor reads two column flags
 * from the shared settings once. getView uses the out flag to hide the out column and colours the
 * status text. checkIfAllEmployeesLeft scans the same ids and values to tell whether anyone is
 * still marked present.
 */
package ro.telnera.clockin._adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;

public class ListEmployeesAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Row order: position n shows the employee whose id is ids[n], and every id is expected to be
     * a key in values.
     */
    public Integer[] ids;
    public Map values;
    private final Activity activity;
    private boolean in, out;

    public ListEmployeesAdapter(Activity activity, Map values, Integer[] ids) {
        this.values = values;
        this.activity = activity;
        this.ids = ids;

        in = SharedPreferencesHelper.getBoolean(activity, C.T, C.SP_SETTINGS_IN_COLUMN);
        out = SharedPreferencesHelper.getBoolean(activity, C.T, C.SP_SETTINGS_OUT_COLUMN);
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Object getItem(int position) {
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        // The employee id doubles as the stable item id, unboxed from the Integer.
        return ids[position];
    }

    public int getItemIntId(int position) {
        return ids[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String sName = "", sOut = "", sStatus = "";
        View rowView = convertView;
        // A recycled row is reused as it is, and only a null convertView inflates a new one.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.layout_one_emplyee, parent, false);
        }
        TextView lName = rowView.findViewById(R.id.l_user_tv);
        TextView lOut = rowView.findViewById(R.id.l_out_tv);
        TextView lStatus = rowView.findViewById(R.id.l_status_tv);

        if (!out) {//We dont wanna show this column
            // Hiding is never undone, which holds because out does not change for the life of the
            // adapter.
            lOut.setVisibility(View.GONE);
        }

        JSONObject oUser = (JSONObject) values.get(ids[position]);
        // The fields are read in this order and get throws on a missing key. So if the out key is
        // missing, the name is kept while out and status stay empty strings.
        try {
            sName = oUser.get(C.JSON_OBJ_EMPLOYEE_NAME).toString();
            sOut = oUser.get(C.JSON_OBJ_EMPLOYEE_OUT).toString();
            sStatus = oUser.get(C.JSON_OBJ_EMPLOYEE_STATUS).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lName.setText(sName);
        lOut.setText(sOut);
        lStatus.setText(sStatus);
        // The status text is compared with localized resource strings to choose its colour.
        if(sStatus.equals(activity.getString(R.string.present_status))){
            lStatus.setTextColor(Color.parseColor("#178A17"));
        }else if(sStatus.equals(activity.getString(R.string.gone_status))){
            lStatus.setTextColor(activity.getResources().getColor(R.color.secondary_dark));
        }

        return rowView;
    }

    @Override
    public void onClick(View v) {
        Bundle b = (Bundle) ((View) v.getParent()).getTag();
    }

    /**
     * Returns false at the first employee whose status equals C.STATUS_PREZENT, and true
     * otherwise, including for an empty ids array. An entry whose status cannot be read is
     * skipped.
     */
    public boolean checkIfAllEmployeesLeft() {
        for (int i = 0; i < ids.length; i++) {
            JSONObject tmpJObj = (JSONObject) values.get(ids[i]);
                try {
                    String temStatus = tmpJObj.get(C.JSON_OBJ_EMPLOYEE_STATUS).toString();
                    if(temStatus.equals(C.STATUS_PREZENT)){
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
        return true;
    }
}
