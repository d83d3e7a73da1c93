/*
 * Checks the shop promotion list and the paged mall event list against the shared MallServer with
 * a registered device. It covers row counts, the page a row opens, status filters, a next page
 * loaded once though asked for twice, and pulls with and without the server. Rows are read as
 * promotion names through Steps.rows, which leaves out header and footer items.
 */
package com.garrirel.coupons;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.CouponItemModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.CouponActivity;
import com.garrirel.ui.GetCouponDetailActivity;
import com.garrirel.ui.MallActivityActivity;
import com.garrirel.ui.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
		// Neither screen needs a login, so the device token from registering is enough.
		TestSupport.register(app);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (Object row : Steps.rows(list)) {
			names.add(((CouponItemModel) row).getProm_name());
		}
		return names;
	}

	@Test
	public void shopPromotionsAreListedAndARowOpensItsPage() throws Exception {
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.coupon_activity_list)).getRefreshableView();
		// Six rows is the whole shop promotion list here.
		TestSupport.until(() -> names(list).size() == 6);
		assertEquals("咖啡买一送一", names(list).get(0));
		Steps.tap(list, Steps.rows(list).get(0));
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The web page is addressed by the promotion's org type and id taken from the tapped row.
		assertTrue(page.getStringExtra("url").endsWith("/smartMall/promotion/promotionInfo?orgType=1003&id=301"));
	}

	@Test
	public void mallEventsArePagedByStatusAndACouponEventOpensTheCoupon() throws Exception {
		MallActivityActivity a = Robolectric.buildActivity(MallActivityActivity.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.activity_list);
		final ListView list = ptr.getRefreshableView();
		// Ten rows is a full first page of events in progress.
		TestSupport.until(() -> names(list).size() == 10);
		TestSupport.scrollToEnd(ptr);
		// A second scroll before the page arrives must not ask for it again. After the eleventh
		// row comes, half a second more must still show eleven rows and no repeated one.
		TestSupport.scrollToEnd(ptr); // again, before the next page has arrived
		TestSupport.until(() -> names(list).size() == 11);
		TestSupport.idle(500);
		assertEquals(11, names(list).size());
		// The second page brings one row, which follows the first page's last row.
		assertEquals(Arrays.asList("周末音乐会", "跃动体育30元券"), names(list).subList(9, 11));

		a.btnClick(a.findViewById(R.id.btn_not_at_the));
		TestSupport.until(() -> names(list).equals(Arrays.asList("新年倒数派对")));
		a.btnClick(a.findViewById(R.id.btn_has_ended));
		TestSupport.until(() -> names(list).equals(Arrays.asList("春节庙会")));

		a.btnClick(a.findViewById(R.id.btn_in_progress));
		// Back on "in progress", the list reloads from its first page, so ten rows show again.
		TestSupport.until(() -> names(list).size() == 10);
		// A coupon event's row opens the coupon detail with that coupon's code and channel code,
		// not a web page.
		Steps.tap(list, Steps.rows(list).get(names(list).indexOf("新会员领券")));
		Intent coupon = shadowOf(a).getNextStartedActivity();
		assertEquals(GetCouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("C2001", coupon.getStringExtra("code"));
		assertEquals("1001", coupon.getStringExtra("channelCode"));
	}

	@Test
	public void aPullReloadsTheListsAndEndsWhenTheServerIsDown() throws Exception {
		CouponActivity shops = Robolectric.buildActivity(CouponActivity.class).setup().get();
		pullWithAndWithoutTheServer(shops.findViewById(R.id.coupon_activity_list), 6);
		// After the failed pull the empty-state view shows.
		assertEquals(View.VISIBLE, shops.findViewById(R.id.no_data).getVisibility());

		// The helper leaves the server down, so it is brought back before the event screen loads.
		TestSupport.serverUp(app);
		MallActivityActivity events = Robolectric.buildActivity(MallActivityActivity.class).setup().get();
		pullWithAndWithoutTheServer(events.findViewById(R.id.activity_list), 10);
		assertEquals(View.VISIBLE, events.findViewById(R.id.no_data).getVisibility());
	}

	/** Pulls the list, then pulls it again with the server down. */
	private void pullWithAndWithoutTheServer(final PullToRefreshListView ptr, final int rows) throws Exception {
		final ListView list = ptr.getRefreshableView();
		TestSupport.until(() -> names(list).size() == rows);
		Steps.pullAndCheck(ptr);
		// The count must be the same as before the pull, so the refresh replaced the rows rather
		// than adding to them.
		TestSupport.until(() -> names(list).size() == rows && !ptr.isRefreshing());
		TestSupport.serverDown(app);
		TestSupport.pull(ptr);
		// With the server down, the pull must still end.
		TestSupport.until(() -> !ptr.isRefreshing());
	}
}
