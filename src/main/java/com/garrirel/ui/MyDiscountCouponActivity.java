package com.garrirel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrirel.smartymall.R;

/**
 * 我的优惠券: the member's coupons by status, unused, used and expired, a MyCouponFragment each.
 */
public class MyDiscountCouponActivity extends PagerTabsActivity {

    /**
     * Status codes by tab, in tab order: 1001 unused, 1002 used, 1003 expired.
     */
    private static final String[] STATUS = {"1001", "1002", "1003"};
    private MyCouponFragment[] fragments = new MyCouponFragment[STATUS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_discount_coupon);
        ((TextView) findViewById(R.id.title_name)).setText("我的优惠券");
        TextView[] tabs = new TextView[]{(TextView) findViewById(R.id.tab_unused), (TextView) findViewById(R.id.tab_used),
                (TextView) findViewById(R.id.tab_expired)};
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new MyCouponFragment();
            // the row style: 1 unused, 2 used, 3 expired
            fragments[i].setType(i + 1);
        }
        // setUpPager keeps the tab selection in step with the pager, so the clicks below only move
        // the pager.
        setUpPager(fragments, tabs);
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
        // The row style is the tab index plus one, e.g. the expired tab (2) gives 3, matching
        // setType in onCreate.
        return viewPager.getCurrentItem() + 1;
    }
}
