/*
 * Steps the user through tutorial pages in a ViewPager, moved by the Prev/Next buttons or by
 * swiping, with page index 3 treated as the last. Leaving page 1 requires a non-empty employee
 * count within the configured maximum and an admin password. These are read from static fields of
 * TutorialFragment2 and saved to preferences when valid. Leaving page 2 requires the preference
 * flag showing employee cards were generated. lastTab holds the page last accepted by validation,
 * and a failed check moves the pager back to the failing page; pressing Next on page 3 opens
 * MainActivity and records the tutorial as completed.
 */
package ro.telnera.clockin._activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import me.relex.circleindicator.CircleIndicator;

import ro.telnera.clockin.R;
import ro.telnera.clockin._adapters.TutorialPagerAdapter;
import ro.telnera.clockin._fragments.TutorialFragment2;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;

public class TutorialActivity extends FragmentActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private Button prevBtn, nextBtn;
    /**
     * Index of the page the user is leaving; it starts at 0 and changes only in onPageSelected
     * after that page passes validation.
     */
    private int lastTab = 0;

    // -------------------------------------------------
    // --------------- On Create -----------------------
    // -------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // ----- Bottom Buttons
        prevBtn = findViewById(R.id.tutorial_prev_btn);
        nextBtn = findViewById(R.id.tutorial_next_btn);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);


        // ----- Tutorial View Pager
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        CircleIndicator indicator = findViewById(R.id.main_pager_indicator);
        indicator.setViewPager(mPager);
        indicator.setOnPageChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    // -------------------------------------------------
    // --------------- OnClick -------------------------
    // -------------------------------------------------
    @Override
    public void onClick(View v) {
        // Both buttons run the check for the page in lastTab first, so neither Next nor Prev can
        // leave page 1 or 2 while it is invalid.
        switch(v.getId()){
            // ----- next page or finish form.
            case R.id.tutorial_next_btn:
                boolean isTab2Valid = true;
                boolean isTab3Valid = true;

                // navigate through tabs only if dynamic fields are filled.
                switch (lastTab) {
                    // Page index 1 holds the employee count and password fields, and page index 2
                    // requires generated cards.
                    case 1:
                        isTab2Valid = validateTab2();
                        break;
                    case 2:
                        isTab3Valid = validateTab3();
                        break;
                }

                if (isTab2Valid && isTab3Valid) {
                    // Next advances one page up to index 3. Pressing it on index 3 finishes the
                    // tutorial instead.
                    int nextItem = mPager.getCurrentItem();
                    if (nextItem < 3) {
                        mPager.setCurrentItem(nextItem + 1);
                    }

                    if (nextItem == 3) {
                        // finish only schedules this activity's end, so the preference write below
                        // still runs.
                        startActivity(new Intent(this, MainActivity.class));
                        finish();

                        // mark tutorial as completed in shared prefs.
                        SharedPreferencesHelper.putBoolean(this, C.T, C.SP_TUTORIAL_COMPLETED, true);
                    }
                }
                break;

            case R.id.tutorial_prev_btn:
                boolean isTab2Valid1 = true;
                boolean isTab3Valid1 = true;

                // navigate through tabs only if dynamic fields are filled.
                switch (lastTab) {
                    case 1:
                        isTab2Valid1 = validateTab2();
                        break;
                    case 2:
                        isTab3Valid1 = validateTab3();
                        break;
                }

                if (isTab2Valid1 && isTab3Valid1) {
                    int previousItem = mPager.getCurrentItem();
                    // Prev moves back one page and does nothing on page 0.
                    if (previousItem > 0) {
                        mPager.setCurrentItem(previousItem - 1);
                    }
                }
                break;
        }
    }


    // -------------------------------------------------
    // --------------- EventBus ------------------------
    // -------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events reach this activity only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The handler EventBus calls on the main thread for posted Bundle events; it does nothing with
     * them.
     */
    public void onEventMainThread(Bundle bundle) {

    }


    // -------------------------------------------------
    // --------------- View Pager ----------------------
    // -------------------------------------------------
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Prev is hidden on page 0, and Next reads "finish" on page 3. The middle pages restore
        // both.
        if (position == 0) {
            prevBtn.setVisibility(View.INVISIBLE);
        } else if (position == 3) {
            nextBtn.setText(getString(R.string.a_tutorial_finish));
        }else {
            prevBtn.setVisibility(View.VISIBLE);
            nextBtn.setText(getString(R.string.a_tutorial_next));
        }


        // ---- Validate fields before moving forward on next tabs.
        boolean isTab2Valid = true;
        boolean isTab3Valid = true;

        // navigate through tabs only if dynamic fields are filled.
        switch (lastTab) {
            case 1:
                isTab2Valid = validateTab2();
                break;
            case 2:
                isTab3Valid = validateTab3();
                break;
        }

        // Swiping also goes through validation here. If the page being left fails, its validate
        // method has already moved the pager back and lastTab keeps the old page, so the next move
        // checks it again.
        if (isTab2Valid && isTab3Valid) {
            lastTab = position;
        }
    }


    /**
     * Passes only when the cards-generated flag is set; otherwise shows a toast and returns the
     * pager to page 2.
     */
    private boolean validateTab3() {
        boolean isValid = false;
        if (SharedPreferencesHelper.getBoolean(TutorialActivity.this, C.T, C.SP_ARE_EMPLOYEES_CARDS_GENERATED)) {
            isValid = true;
        } else {
            // error message.
            Functions.t(TutorialActivity.this, getString(R.string.toast_employees_not_generated));
            mPager.setCurrentItem(2);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Reads the fields straight from TutorialFragment2's static fields. For example, an empty
     * count or an empty password gives the empty-fields message. A count above the maximum with a
     * password set gives the maximum message.
     */
    private boolean validateTab2() {
        boolean isValid = false;
        String adminPass = TutorialFragment2.adminPassMet.getText().toString();
        final int maxNumOfEmployees = getResources().getInteger(R.integer.max_num_of_employees);
        int numOfEmployees = 0;
        String errorMessage = "";

        if (TutorialFragment2.numOfEmployeesMet.getText().toString().length() == 0) {
            errorMessage = getString(R.string.toast_empty_emp_num_and_pass);
        } else {
            try {
                numOfEmployees = Integer.parseInt(TutorialFragment2.numOfEmployeesMet.getText().toString());
            } catch (NumberFormatException e) {
                // Digits too long for an int are set to the maximum int, so they fail the limit
                // check.
                numOfEmployees = Integer.MAX_VALUE; // too long for an int, so over the maximum
            }
            if (numOfEmployees > maxNumOfEmployees) {
                errorMessage = getString(R.string.toast_max_emp_allowed, maxNumOfEmployees);
            } else {
                errorMessage = "";
            }
        }

        // Checked after the count, so an empty password replaces any count message with the
        // empty-fields one.
        if (adminPass.length() == 0) {
            errorMessage = getString(R.string.toast_empty_emp_num_and_pass);
        }

        if (errorMessage.length() > 0) {
            mPager.setCurrentItem(1);
            Functions.t(TutorialActivity.this, errorMessage);
        } else {
            // Count and password are stored only when both checks pass.
            SharedPreferencesHelper.putInt(TutorialActivity.this, C.T, C.SP_COMPANY_EMPLOYEE_NUM, numOfEmployees);
            SharedPreferencesHelper.putString(TutorialActivity.this, C.T, C.SP_COMPANY_ADMIN_PASS, adminPass);

            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    // -------------------------------------------------
    // --------------- PopupMenu -----------------------
    // -------------------------------------------------
    @Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returning false reports that no menu item was handled here.
		return false;
	}


    // -------------------------------------------------
    // --------------- Activity Result -----------------
    // -------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
