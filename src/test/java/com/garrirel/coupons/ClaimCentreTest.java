/*
 * Drives the coupon claim screen against the shared MallServer. Each pager tab's list is read as
 * "name stock" strings, and tabs and coupon types are switched through the screen's own click
 * handler. A coupon is claimed from its row and the test waits for its stock to drop. A second
 * test checks that a failed pull ends and that a reply arriving after the screen is destroyed does
 * not break the run.
 */
package com.garrirel.coupons;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.GetCouponListModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.GetCouponActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClaimCentreTest {

	private UIApplication app;

	private GetCouponActivity a;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
		// The flag is static and a claim leaves it cleared, so each test sets it again; otherwise
		// a click can be refused as too frequent without ever reaching the server.
		GetCouponActivity.canGetCoupon = true;
	}

	private View tab(int i) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds tab i's fragment even when another tab is shown.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
	}

	private ListView list(int i) {
		return ((PullToRefreshListView) tab(i).findViewById(R.id.list_view_coupon)).getRefreshableView();
	}

	private List<String> names(int i) {
		List<String> names = new ArrayList<String>();
		for (Object row : Steps.rows(list(i))) {
			// Each entry is "name stock", for example "慢时光咖啡8折券 200", so one list check covers
			// both which coupons show and how many are left.
			names.add(((GetCouponListModel.ListBean) row).getCouponName() + " " + ((GetCouponListModel.ListBean) row).getStock());
		}
		return names;
	}

	@Test
	public void couponsAreListedByTabTypeAndLevelAndClaimedFromTheirRow() throws Exception {
		TestSupport.login(app, MallServer.shared(), "13800138000");
		// the member card passes the member's level: 2 (银卡) does not see the 金卡 coupon of 跃动体育
		a = Robolectric.buildActivity(GetCouponActivity.class, new Intent(app, GetCouponActivity.class).putExtra("myRestrict", 2)).setup().get();
		TestSupport.until(() -> names(0).size() == 2);
		assertEquals("新会员20元券", names(0).get(0).split(" ")[0]);

		a.btnClick(a.findViewById(R.id.tab_shop));
		TestSupport.until(() -> names(1).equals(Arrays.asList("慢时光咖啡8折券 200", "川味火锅100元券 0")));
		// The adapter counts header views, so the header count plus one is the second coupon,
		// "川味火锅100元券" with stock 0.
		View soldOut = list(1).getAdapter().getView(list(1).getHeaderViewsCount() + 1, null, list(1));
		assertEquals("已领完", ((TextView) soldOut.findViewById(R.id.txt_getcoupon_btn)).getText().toString());

		a.btnClick(a.findViewById(R.id.type_discount));
		TestSupport.until(() -> names(1).equals(Arrays.asList("慢时光咖啡8折券 200")));
		View row = list(1).getAdapter().getView(list(1).getHeaderViewsCount(), null, list(1));
		row.findViewById(R.id.txt_getcoupon_btn).performClick();
		TestSupport.until(() -> tab(1).findViewById(R.id.layoutcoupon_success).isShown());
		// The row refreshes after the claim, and the stock goes from 200 to 199.
		TestSupport.until(() -> names(1).equals(Arrays.asList("慢时光咖啡8折券 199")));
	}

	@Test
	public void aPullEndsWhenTheServerIsDownAndAReplyAfterLeavingIsDropped() throws Exception {
		TestSupport.register(app);
		ActivityController<GetCouponActivity> screen = Robolectric.buildActivity(GetCouponActivity.class).setup();
		a = screen.get();
		TestSupport.until(() -> names(0).size() > 0);
		final PullToRefreshListView ptr = tab(0).findViewById(R.id.list_view_coupon);
		TestSupport.serverDown(app);
		TestSupport.pull(ptr);
		// The refresh must end even though no reply comes, and the empty-state layout must then
		// show.
		TestSupport.until(() -> !ptr.isRefreshing());
		assertTrue(tab(0).findViewById(R.id.layout_no_data).isShown());

		TestSupport.serverUp(app);
		a.btnClick(a.findViewById(R.id.type_cash));
		// The cash filter's request is still out when the screen is destroyed. The idle lets its
		// reply arrive, and the test passes only if handling it on the destroyed screen throws
		// nothing.
		screen.pause().stop().destroy();
		TestSupport.idle(1000);
	}
}
