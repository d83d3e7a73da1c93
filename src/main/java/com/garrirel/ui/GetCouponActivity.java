package com.garrirel.ui;

import android.os.Bundle;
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
public class GetCouponActivity extends PagerTabsActivity {

    /**
     * Static, so the 10 s wait holds across instances of this screen for the life of the process.
     */
    public static boolean canGetCoupon = true;
    /**
     * A daemon timer, so it does not keep the process alive; every MyTimerTask runs on its one
     * thread.
     */
    public static Timer timer = new Timer(true);

    public static class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            canGetCoupon = true;
        }
    }

    /**
     * Index matches the tabs: "1" for mall coupons, "2" for shop coupons.
     */
    private static final String[] CLASSIFICATIONS = {"1", "2"};
    /**
     * Index matches the filter buttons: all, cash, discount. "" means no type filter.
     */
    private static final String[] TYPES = {"", "1001", "1002"};
    private TextView[] filters;
    private GetCouponFragment[] fragments = new GetCouponFragment[CLASSIFICATIONS.length];
    private String type = "";
    private String restrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);
        ((TextView) findViewById(R.id.title_name)).setText("领券中心");
        // The member level from the member card; without it every coupon is listed.
        restrict = getIntent().hasExtra("myRestrict") ? "" + getIntent().getIntExtra("myRestrict", 0) : "";
        TextView[] tabs = new TextView[]{(TextView) findViewById(R.id.tab_mall), (TextView) findViewById(R.id.tab_shop)};
        filters = new TextView[]{(TextView) findViewById(R.id.type_all), (TextView) findViewById(R.id.type_cash),
                (TextView) findViewById(R.id.type_discount)};
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new GetCouponFragment();
            // Each fragment keeps its tab index, matching CLASSIFICATIONS.
            fragments[i].setPositionType(i);
        }
        setUpPager(fragments, tabs);
        select(filters, 0);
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
                // Only the shown tab counts as loaded, so the other tab reloads with the new type
                // when next shown.
                for (int i = 0; i < loaded.length; i++) {
                    loaded[i] = i == getPositionType();
                }
                // The shown tab reloads at once with the new type.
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
}
