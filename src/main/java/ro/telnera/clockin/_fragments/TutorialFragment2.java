package ro.telnera.clockin._fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rengwuxian.materialedittext.MaterialEditText;

import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;

/**
 * Tutorial page for the employee count and admin password. The fields are static so other classes
 * can read what was typed. They point to the views of the most recently created instance.
 */
public class TutorialFragment2 extends Fragment implements View.OnClickListener {
    public static MaterialEditText numOfEmployeesMet;
    public static MaterialEditText adminPassMet;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_tutorial_fragment2, container, false);
        activity = getActivity();
        numOfEmployeesMet = root.findViewById(R.id.tutorial2_num_of_employees);
        adminPassMet = root.findViewById(R.id.tutorial2_admin_pass);

        // Stored values prefill the fields, so returning to this page shows what was saved
        // earlier.
        int numOfEmployees = SharedPreferencesHelper.getInt(activity, C.T, C.SP_COMPANY_EMPLOYEE_NUM);
        String adminPassword = SharedPreferencesHelper.getString(activity, C.T, C.SP_COMPANY_ADMIN_PASS);

        // if we already have the number of employees set in the SP
        // and it's bigger than 0, we fill it in
        // otherwise it's 0, and we want an empty field
        // this avoids showing 0 in field
        String numText = "";
        if (numOfEmployees > 0) {
            numText = String.valueOf(numOfEmployees);
        }

        // fill in fields with existing values
        numOfEmployeesMet.setText(numText);
        adminPassMet.setText(adminPassword);

        return root;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }
    }
}
