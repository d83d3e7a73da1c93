package com.garrirel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrirel.smartymall.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 领券中心: a tab of claimable coupons per classification (mall coupons, shop coupons), each a
 * GetCouponFragment, and a filter by coupon type. A claim may follow the last one only after
 * 10 s (canGetCoupon, set back by MyTimerTask on the timer).
 */
public class GetCouponActivity extends BaseActivity {

    public static boolean canGetCoupon = true;
    public static Timer timer = new Timer(true);

    public static class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            canGetCoupon = true;
        }
    }

    private static final String[] CLASSIFICATIONS = {"1", "2"};
    private static final String[] TYPES = {"", "1001", "1002"};
    private ViewPager viewPager;
    private TextView[] tabs;
    private TextView[] filters;
    private GetCouponFragment[] fragments = new GetCouponFragment[CLASSIFICATIONS.length];
    /** Whether each tab has loaded with the current filter; a fragment loads when shown if not. */
    private boolean[] loaded = new boolean[CLASSIFICATIONS.length];
    /**
     * Set once the pager has made its pages. The pager tells the first page that it is shown
     * before the page has its view; that page loads when this is set.
     */
    private boolean shown;
    private String type = "";
    private String restrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);
        ((TextView) findViewById(R.id.title_name)).setText("领券中心");
        // The member level from the member card; without it every coupon is listed.
        restrict = getIntent().hasExtra("myRestrict") ? "" + getIntent().getIntExtra("myRestrict", 0) : "";
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_mall), (TextView) findViewById(R.id.tab_shop)};
        filters = new TextView[]{(TextView) findViewById(R.id.type_all), (TextView) findViewById(R.id.type_cash),
                (TextView) findViewById(R.id.type_discount)};
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new GetCouponFragment();
            fragments[i].setPositionType(i);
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
                select(tabs, position);
            }
        });
        select(tabs, 0);
        select(filters, 0);
    }

    private void select(TextView[] views, int index) {
        for (int i = 0; i < views.length; i++) {
            views[i].setSelected(i == index);
        }
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.tab_mall:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_shop:
                viewPager.setCurrentItem(1);
                break;
            case R.id.type_all:
            case R.id.type_cash:
            case R.id.type_discount:
                int index = v.getId() == R.id.type_all ? 0 : v.getId() == R.id.type_cash ? 1 : 2;
                select(filters, index);
                type = TYPES[index];
                for (int i = 0; i < loaded.length; i++) {
                    loaded[i] = i == getPositionType();
                }
                fragments[getPositionType()].getRestrictDataList();
                break;
        }
    }

    public String getType() {
        return type;
    }

    public String getRestrict() {
        return restrict;
    }

    // The pager has moved to the new page when it tells the page's fragment that it is shown,
    // so these read the tab being shown.
    public String getClassification() {
        return CLASSIFICATIONS[getPositionType()];
    }

    public int getPositionType() {
        return viewPager.getCurrentItem();
    }

    public boolean isGetDataFlag() {
        return shown && !loaded[getPositionType()];
    }

    public void setGetDataFlag(boolean getDataFlag) {
        loaded[getPositionType()] = !getDataFlag;
    }
}
