package com.garrirel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrirel.smartymall.R;

/**
 * 我的优惠券: the member's coupons by status, unused, used and expired, a MyCouponFragment each.
 */
public class MyDiscountCouponActivity extends BaseActivity {

    private static final String[] STATUS = {"1001", "1002", "1003"};
    private ViewPager viewPager;
    private TextView[] tabs;
    private MyCouponFragment[] fragments = new MyCouponFragment[STATUS.length];
    /** Whether each tab has loaded; a fragment loads when it is first shown. */
    private boolean[] loaded = new boolean[STATUS.length];
    /**
     * Set once the pager has made its pages. The pager tells the first page that it is shown
     * before the page has its view; that page loads when this is set.
     */
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_discount_coupon);
        ((TextView) findViewById(R.id.title_name)).setText("我的优惠券");
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_unused), (TextView) findViewById(R.id.tab_used),
                (TextView) findViewById(R.id.tab_expired)};
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new MyCouponFragment();
            // the row style: 1 unused, 2 used, 3 expired
            fragments[i].setType(i + 1);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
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
                select(position);
            }
        });
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.tab_unused:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_used:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_expired:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    // The pager has moved to the new page when it tells the page's fragment that it is shown,
    // so these read the tab being shown.
    public String getStatus() {
        return STATUS[viewPager.getCurrentItem()];
    }

    public int getType() {
        return viewPager.getCurrentItem() + 1;
    }

    public boolean isGetDataFlag() {
        return shown && !loaded[viewPager.getCurrentItem()];
    }

    public void setGetDataFlag(boolean getDataFlag) {
        loaded[viewPager.getCurrentItem()] = !getDataFlag;
    }
}
