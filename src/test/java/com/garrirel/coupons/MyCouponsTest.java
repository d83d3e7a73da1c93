/*
 * Checks a logged-in member's coupon screens against the shared MallServer. The hub's count is
 * compared with the unused tab's rows, the used and expired tabs are read, and a coupon's detail
 * shows a QR code and a bar code that swap places on a tap. It also checks that a failed pull
 * ends, that a reply after the screen is destroyed does not break the run, and that the hub sends
 * a member the server has no login for back to the login screen. Tabs are found through the
 * pager's fragment tags and read through their list adapters.
 */
package com.garrirel.coupons;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.MyCouponListModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MyCouponActivity;
import com.garrirel.ui.MyCouponDetailActivity;
import com.garrirel.ui.MyDiscountCouponActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCouponsTest {

	private UIApplication app;

	private MyDiscountCouponActivity mine;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
	}

	private PullToRefreshListView pullList(int i) {
		// The pager tags each tab's fragment with the pager id and the tab's position, which is
		// how tab i is found.
		View tab = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
		return (PullToRefreshListView) tab.findViewById(R.id.list_view_coupon);
	}

	private ListView list(int i) {
		return pullList(i).getRefreshableView();
	}

	private List<String> names(int i) {
		List<String> names = new ArrayList<String>();
		for (Object row : Steps.rows(list(i))) {
			names.add(((MyCouponListModel.ListBean) row).getCoupon_name());
		}
		return names;
	}

	private static Bitmap shown(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void theHubCountsMyCouponsWhichAreListedByStatusAndShowTheirCodes() throws Exception {
		TestSupport.login(app, MallServer.shared(), "13800138000");
		final MyCouponActivity hub = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		final TextView count = hub.findViewById(R.id.discount_count);
		// Waiting for the "优惠券 (" prefix makes sure the count reply has arrived before the hub
		// opens the list.
		TestSupport.until(() -> count.getText().toString().startsWith("优惠券 ("));
		hub.btnClick(hub.findViewById(R.id.discount));
		mine = TestSupport.started(hub, MyDiscountCouponActivity.class);
		TestSupport.until(() -> names(0).contains("跃动体育30元券"));
		// The hub's count must equal the unused tab's rows; with three rows it reads "优惠券 (3)".
		assertEquals("优惠券 (" + names(0).size() + ")", count.getText().toString());

		mine.btnClick(mine.findViewById(R.id.tab_used));
		TestSupport.until(() -> names(1).equals(Arrays.asList("川味火锅100元券")));
		mine.btnClick(mine.findViewById(R.id.tab_expired));
		TestSupport.until(() -> names(2).equals(Arrays.asList("春节10元券")));

		// Steps.tap matches items by identity, so the very object taken from the list's rows is
		// passed back.
		Steps.tap(list(0), Steps.rows(list(0)).get(names(0).indexOf("跃动体育30元券")));
		final MyCouponDetailActivity detail = TestSupport.started(mine, MyCouponDetailActivity.class);
		TestSupport.until(() -> ((TextView) detail.findViewById(R.id.txt_type)).length() > 0);
		assertEquals("跃动体育30元券", ((TextView) detail.findViewById(R.id.txt_type)).getText().toString());
		assertEquals("跃动体育", ((TextView) detail.findViewById(R.id.txt_shop_name)).getText().toString());
		ImageView primary = detail.findViewById(R.id.img_code_primary), small = detail.findViewById(R.id.img_code_small);
		Bitmap qr = shown(primary), bar = shown(small);
		// The larger image is the QR code, so it is square, and the smaller one is the bar code,
		// wider than it is tall.
		assertEquals(qr.getWidth(), qr.getHeight());
		assertTrue(bar.getWidth() > bar.getHeight());
		small.performClick();
		ShadowLooper.idleMainLooper(); // lets ButterKnife take clicks again
		// Tapping the small code swaps the two bitmaps, so the same objects are compared, not just
		// their sizes.
		assertEquals(bar, shown(primary));
		assertEquals(qr, shown(small));
	}

	@Test
	public void aPullEndsWhenTheServerIsDownAndAReplyAfterLeavingIsDropped() throws Exception {
		TestSupport.login(app, MallServer.shared(), "13800138000");
		ActivityController<MyDiscountCouponActivity> screen = Robolectric.buildActivity(MyDiscountCouponActivity.class).setup();
		mine = screen.get();
		TestSupport.until(() -> names(0).size() > 0);
		final PullToRefreshListView ptr = pullList(0);
		TestSupport.serverDown(app);
		TestSupport.pull(ptr);
		TestSupport.until(() -> !ptr.isRefreshing());

		TestSupport.serverUp(app);
		mine.btnClick(mine.findViewById(R.id.tab_used));
		// The used tab's request is still out when the screen is destroyed. Idling for a second
		// lets its reply come, and the test only needs nothing to throw.
		screen.pause().stop().destroy();
		TestSupport.idle(1000);
	}

	@Test
	public void withTheServersLoginGoneTheHubAsksForALogin() throws Exception {
		TestSupport.register(app);
		// Set by hand, with no login for it on the server.
		app.getUserModel().custom_id = "1001";
		MyCouponActivity hub = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		// Peeking leaves the intent in place for the get on the next line.
		TestSupport.until(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// The hub also finishes itself instead of staying behind the login screen.
		assertTrue(hub.isFinishing());
	}
}
