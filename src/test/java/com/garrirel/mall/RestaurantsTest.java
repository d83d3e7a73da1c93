/*
 * Checks the restaurant list opened from home button 8 against the MallServer. Rows arrive ten per
 * page, and scrolling to the end fetches the next page. Each row's phone link offers that store's
 * numbers and dials the one picked. A separate test checks that a pull-to-refresh after a failed
 * first load still fills the list. setUp points the app at the shared server and runs
 * TestSupport.register before each test.
 */
package com.garrirel.mall;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.RepastActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
		TestSupport.register(app);
	}

	@Test
	public void restaurantsArePagedAndOfferEachStoresNumbers() throws Exception {
		RepastActivity a = Home.open(R.id.btn8, RepastActivity.class);
		PullToRefreshListView ptr = a.findViewById(R.id.repast_list);
		final ListView list = ptr.getRefreshableView();
		// The first page holds ten stores, and scrolling to the end adds the single store left,
		// bringing the list to eleven.
		TestSupport.until(() -> Home.stores(list).size() == 10);
		TestSupport.scrollToEnd(ptr);
		TestSupport.until(() -> Home.stores(list).size() == 11);
		// Rows appear in the server's order, with the second page appended after the first.
		assertEquals(Arrays.asList("慢时光咖啡", "川味火锅", "老北京涮肉", "甜心烘焙", "汉堡工坊", "日式拉面", "粤式茶餐厅",
				"云南米线", "韩式烤肉", "奶茶研究室", "西北面馆"), Home.stores(list));

		// The row is taken straight from the adapter at the store's position, so no scrolling is
		// needed to reach it.
		View row = list.getAdapter().getView(Home.position(list, "川味火锅"), null, list);
		row.findViewById(R.id.tel_tv).performClick();
		// The phone link opens a popup that lists this store's two numbers. Item 1 is the second
		// number.
		ListView tels = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tel_listview);
		assertEquals(2, tels.getAdapter().getCount());
		tels.performItemClick(null, 1, 0);
		Intent dial = shadowOf(a).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in and places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900001013", dial.getDataString());
	}

	@Test
	public void aPullAfterAFailedFirstLoadShowsTheRestaurants() throws Exception {
		// The real service URL is kept so it can be restored after TestSupport.serverDown breaks
		// it.
		String url = app.getSettingsModel().service_Url;
		TestSupport.serverDown(app);
		RepastActivity a = Robolectric.buildActivity(RepastActivity.class).setup().get();
		// The first load fails and the screen reports it with the communication-failed toast.
		TestSupport.until(() -> a.getString(R.string.msg_communication_failed).equals(ShadowToast.getTextOfLatestToast()));

		app.getSettingsModel().service_Url = url;
		PullToRefreshListView ptr = a.findViewById(R.id.repast_list);
		// The server URL is back, so this pull must load the first ten stores.
		TestSupport.pull(ptr);
		final ListView list = ptr.getRefreshableView();
		TestSupport.until(() -> Home.stores(list).size() == 10);
	}
}
