/*
 * Shows a static tutorial page inflated from its layout. The class sets itself as click listener
 * on no view, and the switch in onClick only breaks.
 */
package ro.telnera.clockin._fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ro.telnera.clockin.R;

public class TutorialFragment1 extends Fragment implements View.OnClickListener{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is not attached here, since the fragment manager adds the returned view to
        // container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_tutorial_fragment1, container, false);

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
