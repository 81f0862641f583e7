package ro.telnera.clockin._fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;
import ro.telnera.clockin.helpers.DatabaseHandler;
import ro.telnera.clockin.helpers.PDFHelper;

/**
 * Setup step that creates the employee accounts and exports their QR cards as a PDF. The
 * EasyPermissions callbacks let a granted permission rerun the export.
 */
public class TutorialFragment3 extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks{
    private Button exportQRBtn;
    private Activity activity;
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // One dialog per view is reused for the whole export. It is shown and dismissed only from
        // the UI thread.
        pd = new ProgressDialog(activity);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_tutorial_fragment3, container, false);

        exportQRBtn = root.findViewById(R.id.tutorial3_export_qr_btn);
        exportQRBtn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tutorial3_export_qr_btn) {
            doExportQrs();
        }
    }

    @Override
    public void onDestroyView() {
        // an export still running loses its dialog with the view that showed it
        pd.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Retrying after a grant repeats the whole export, including account generation.
        doExportQrs();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private void doExportQrs() {
        // create the progressdialog whose text will be switched as we run different operations
        // also this thread creation for handler so it doesn't lag the main app

        // One export at a time: the button stays disabled until this one ends.
        exportQRBtn.setEnabled(false);
        // Don't forget to start the thread after we declare it.
        Thread backgroundThread = new Thread(){
            @Override
            public void run() {
                // run() executes off the UI thread, so dialog calls are posted back. The show is
                // posted, so it may appear after the work has begun.
                activity.runOnUiThread(() -> {
                    pd.show();
                    pd.setMessage(activity.getString(R.string.message_generating_exporting_file));
                });

                // Database and PDF work stays on this background thread to keep the UI responsive.
                DatabaseHandler db = new DatabaseHandler(activity);

                /* generate the new employees accounts */
                // the tutorial already stored the number of employees
                int employeeNum = SharedPreferencesHelper.getInt(activity, C.T, C.SP_COMPANY_EMPLOYEE_NUM);

                // The cards-generated flag is set right after the accounts exist and before the
                // PDF is written. It records account generation, not a finished export.
                db.generateEmployeesAccounts(employeeNum, C.CODE_GENERATE_EMPLOYEES);

                // mark the employees cards as generated
                SharedPreferencesHelper.putBoolean(activity, C.T,
                        C.SP_ARE_EMPLOYEES_CARDS_GENERATED, true);

                // starts the code for PDF generation
                boolean exported = PDFHelper.exportQRPdf(activity);

                // The dismiss and toast run only after exportQRPdf returns.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        exportQRBtn.setEnabled(true);
                        // Final step, tell whether the file has been created and shared
                        Functions.t(activity, activity.getString(exported ? R.string.toast_file_exported : R.string.toast_export_failed));
                    }
                });
            }
        };
        backgroundThread.start();
    }
}
