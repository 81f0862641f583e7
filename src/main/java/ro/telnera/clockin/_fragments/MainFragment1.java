/*
 * Shows a screen with one button that opens the login dialog. The fragment is that button's click
 * listener, and each click builds a new dialog over the host activity.
 */
package ro.telnera.clockin._fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ro.telnera.clockin.R;
import ro.telnera.clockin._dialogs.DialogLogin;

public class MainFragment1 extends Fragment implements View.OnClickListener {
    private Button loginBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_main_fragment1, container, false);
        loginBtn = root.findViewById(R.id.main_login_btn);
        loginBtn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // The id check makes onClick ignore any other view that might later share this listener.
        if (v.getId() == R.id.main_login_btn) {
            // Show the login screen custom Dialog.
            DialogLogin dl = new DialogLogin(getActivity());
            dl.show();
        }
    }
}
