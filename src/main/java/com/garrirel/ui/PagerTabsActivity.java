package com.garrirel.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garrirel.smartymall.R;

/**
 * A screen of tabs over its R.id.view_pager, a fragment each (the claim centre and my coupons).
 * A fragment asks isGetDataFlag when the pager shows it, and loads if its tab has not.
 */
abstract class PagerTabsActivity extends BaseActivity {

    protected ViewPager viewPager;
    /** Whether each tab has loaded; a fragment loads when shown if not. */
    protected boolean[] loaded;
    /**
     * Set once the pager has made its pages. The pager tells the first page that it is shown
     * before the page has its view; that page loads when this is set.
     */
    private boolean shown;

    /** Puts the fragments in the pager and keeps the tab of the page shown selected. */
    protected void setUpPager(final Fragment[] fragments, final TextView[] tabs) {
        loaded = new boolean[fragments.length];
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Every page stays alive off screen, e.g. 3 tabs keep 2 off screen, so a revisited tab
        // keeps its list.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Used only when the manager has no fragment for this page. After recreation, the
                // manager's copies are used instead of this array.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Runs after the pager's first layout, when the first page has its view, and the repeated
        // hint then makes it load.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                shown = true;
                fragments[viewPager.getCurrentItem()].setUserVisibleHint(true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(tabs, position);
            }
        });
        select(tabs, 0);
    }

    protected void select(TextView[] views, int index) {
        for (int i = 0; i < views.length; i++) {
            views[i].setSelected(i == index);
        }
    }

    public boolean isGetDataFlag() {
        // False before the post runs, so the early hint loads nothing. Each tab loads once until
        // loaded is reset.
        return shown && !loaded[viewPager.getCurrentItem()];
    }

    public void setGetDataFlag(boolean getDataFlag) {
        // true marks the shown tab not loaded and false marks it loaded. It always acts on the
        // shown page, not on the caller's own.
        loaded[viewPager.getCurrentItem()] = !getDataFlag;
    }
}
