/*
 * Exercises the store directory, its search screen and its floor and category filter popups
 * against the shared MallServer. Stores are read with Home.stores, which keeps only MallModel
 * items, and located with Home.position, which fails with the store name when the store is absent.
 * popupList reads a list out of the latest PopupWindow once that popup is showing and the list has
 * an adapter, so filter choices are made by position. The tests cover paging and refresh, the
 * screens a row opens, two filters together, search with an empty and an unmatched keyword, and
 * filters that retry after failing.
 */
package com.garrirel.mall;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.GetCouponDetailActivity;
import com.garrirel.ui.HuntActivity;
import com.garrirel.ui.MallListActivity;
import com.garrirel.ui.WebViewActivity;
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
public class MallDirectoryTest {

	private UIApplication app;
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
		TestSupport.register(app);
	}

	@Test
	public void directoryPagesRefreshesAndOpensStorePagesAndCoupons() throws Exception {
		MallListActivity a = Home.open(R.id.btn1, MallListActivity.class);
		PullToRefreshListView ptr = a.findViewById(R.id.mall_list);
		final ListView list = ptr.getRefreshableView();
		TestSupport.until(() -> Home.stores(list).size() == 10);
		TestSupport.scrollToEnd(ptr);
		TestSupport.scrollToEnd(ptr); // again, before the next page has arrived
		// The first page holds 10 stores and the next page adds 9, giving 19.
		TestSupport.until(() -> Home.stores(list).size() == 19);
		TestSupport.idle(500);
		// A 19 still there after the idle shows that the doubled scroll did not append a page
		// twice, which would have given 28.
		assertEquals(19, Home.stores(list).size());
		TestSupport.pull(ptr);
		// A pull drops back to the first page of 10.
		TestSupport.until(() -> Home.stores(list).size() == 10);

		list.performItemClick(null, Home.position(list, "川味火锅"), 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// Tapping a store opens WebViewActivity with the store page URL built from the server URL,
		// the store id and mall_id.
		assertEquals(server.url() + "/smartMall/store/storeInfo?id=13&mall_id=1", page.getStringExtra("url"));

		View row = list.getAdapter().getView(Home.position(list, "慢时光咖啡"), null, list);
		row.findViewById(R.id.category_coupon_text).performClick();
		Intent coupon = shadowOf(a).getNextStartedActivity();
		assertEquals(GetCouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
		// The coupon label of the 慢时光咖啡 row opens GetCouponDetailActivity with that store's coupon
		// code and channelCode.
		assertEquals("C2001", coupon.getStringExtra("code"));
		assertEquals("1001", coupon.getStringExtra("channelCode"));
	}

	@Test
	public void floorAndTwoLevelCategoryFiltersNarrowTheStores() throws Exception {
		MallListActivity a = Robolectric.buildActivity(MallListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.mall_list)).getRefreshableView();
		TestSupport.until(() -> Home.stores(list).size() == 10);

		a.findViewById(R.id.all_floor).performClick();
		// Position 1 of the floor list sets the floor label to B1.
		popupList(R.id.filter_listview).performItemClick(null, 1, 0);
		assertEquals("B1", ((TextView) a.findViewById(R.id.txt_all_floor)).getText().toString());
		// the category filter opened while the floor's stores are still on their way
		a.findViewById(R.id.rl_all_type).performClick();
		// The floor filter narrows the list to these five stores in this order, even though the
		// category popup is opened before they arrive.
		TestSupport.until(() -> Home.stores(list).equals(Arrays.asList("川味火锅", "老北京涮肉", "甜心烘焙", "汉堡工坊", "日式拉面")));

		popupList(R.id.area_first_listview).performItemClick(null, 1, 0);
		popupList(R.id.area_second_listview).performItemClick(null, 1, 0);
		// Position 1 in the first-level list and then position 1 in the second-level list set the
		// label to 火锅.
		assertEquals("火锅", ((TextView) a.findViewById(R.id.te_all_type)).getText().toString());
		// Only the stores that match both the floor and the category remain.
		TestSupport.until(() -> Home.stores(list).equals(Arrays.asList("川味火锅", "老北京涮肉")));
	}

	@Test
	public void searchFindsStoresByNameAndRefusesAnEmptyKeyword() throws Exception {
		MallListActivity a = Robolectric.buildActivity(MallListActivity.class).setup().get();
		a.findViewById(R.id.title_right_bt).performClick();
		HuntActivity hunt = TestSupport.started(a, HuntActivity.class);
		EditText search = hunt.findViewById(R.id.ett_search);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty keyword is refused with a toast.
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());

		search.setText("咖啡");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = ((PullToRefreshListView) hunt.findViewById(R.id.hunt_list)).getRefreshableView();
		TestSupport.until(() -> Home.stores(list).equals(Arrays.asList("慢时光咖啡")));
	}

	@Test
	public void filtersWhoseListsFailedAskAgainWhenOpenedAgain() throws Exception {
		MallListActivity a = Robolectric.buildActivity(MallListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.mall_list)).getRefreshableView();
		TestSupport.until(() -> Home.stores(list).size() == 10);

		String url = app.getSettingsModel().service_Url;
		// The service URL is saved before TestSupport.serverDown and written back later, which
		// restores the server for the retry checks.
		TestSupport.serverDown(app);
		// Toasts are reset so that the counts of 1 and 2 come from the floor load failing and then
		// the category load failing.
		ShadowToast.reset();
		a.findViewById(R.id.all_floor).performClick();
		TestSupport.until(() -> ShadowToast.shownToastCount() == 1);
		a.findViewById(R.id.rl_all_type).performClick();
		TestSupport.until(() -> ShadowToast.shownToastCount() == 2);
		a.findViewById(R.id.rl_all_type).performClick();

		app.getSettingsModel().service_Url = url;
		a.findViewById(R.id.rl_all_type).performClick();
		// With the URL back, opening the category filter again loads its first-level list, here
		// with 4 entries, and the floor filter then loads as well.
		assertEquals(4, popupList(R.id.area_first_listview).getAdapter().getCount());
		a.findViewById(R.id.all_floor).performClick();
		popupList(R.id.filter_listview).performItemClick(null, 1, 0);
		assertEquals("B1", ((TextView) a.findViewById(R.id.txt_all_floor)).getText().toString());
	}

	@Test
	public void aNewSearchThatFindsNothingEmptiesTheList() throws Exception {
		HuntActivity hunt = Robolectric.buildActivity(HuntActivity.class).setup().get();
		EditText search = hunt.findViewById(R.id.ett_search);
		search.setText("咖啡");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = ((PullToRefreshListView) hunt.findViewById(R.id.hunt_list)).getRefreshableView();
		TestSupport.until(() -> Home.stores(list).size() == 1);

		search.setText("没有这家店");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final View none = hunt.findViewById(R.id.no_data);
		TestSupport.until(() -> none.getVisibility() == View.VISIBLE);
		// After the unmatched search, no_data shows and the list holds no child views besides
		// header and footer views.
		assertEquals(0, list.getChildCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** A list in the filter popup once it has rows. */
	private ListView popupList(final int id) throws Exception {
		// The popup must be the latest one and showing, and the list must have an adapter, before
		// any position in it is clicked.
		TestSupport.until(() -> {
			PopupWindow p = shadowOf(app).getLatestPopupWindow();
			return p != null && p.isShowing() && ((ListView) p.getContentView().findViewById(id)).getAdapter() != null;
		});
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}
}
