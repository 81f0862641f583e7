/*
 * Supplies the main ViewPager's two pages and makes a new fragment on each request: position 1
 * gets MainFragment2 and any other position gets MainFragment1.
 */
package ro.telnera.clockin._adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ro.telnera.clockin._fragments.MainFragment1;
import ro.telnera.clockin._fragments.MainFragment2;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the positions that getItem tells apart, because getCount reports this number.
     */
    private static final int NUM_PAGES = 2;


    public ScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new MainFragment2();
        }
        return new MainFragment1();
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
