/*
 * Supplies the four tutorial pages to a pager, building a new fragment each time the pager asks
 * for a position. The state-saving base class can drop and recreate pages as the user swipes.
 */
package ro.telnera.clockin._adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ro.telnera.clockin._fragments.TutorialFragment1;
import ro.telnera.clockin._fragments.TutorialFragment2;
import ro.telnera.clockin._fragments.TutorialFragment3;
import ro.telnera.clockin._fragments.TutorialFragment4;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private static final int NUM_PAGES = 4;


    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
           return new TutorialFragment1();
        } else if (position == 1) {
          return new TutorialFragment2();
        } else if (position == 2) {
           return new TutorialFragment3();
        } else if (position == 3) {
            return new TutorialFragment4();
        }
        // Any position outside 0 to 3 falls back to the first page instead of returning null.
        return new TutorialFragment1();
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
