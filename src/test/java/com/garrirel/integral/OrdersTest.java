/*
 * Drives the order screens under Robolectric against the shared MallServer after logging in one
 * member, and setUp opens the order list and holds each test until order XY0000001011 is among its
 * rows. Rows are read through Steps.rows, which maps each MyOrderListModel adapter item to one
 * field and puts null for any other item. Because of that, an index from indexOf is the adapter
 * position that getView and performItemClick take. The tests follow a row to its detail, page and
 * pull the list, and search by store.
 */
package com.garrirel.integral;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.MyOrderListModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.MyOrderHuntActivity;
import com.garrirel.ui.MyOrderInfoActivity;
import com.garrirel.ui.MyOrderListActivity;
import com.garrirel.view.IGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** My orders: the list, an order's detail, and the search by store. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private UIApplication app;

	private MyOrderListActivity orders;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer server = MallServer.shared();
		server.pointAppAt(app);
		TestSupport.login(app, server, "13800138000");
		orders = Steps.start(MyOrderListActivity.class, new Intent(app, MyOrderListActivity.class));
		// Waiting for XY0000001011 means every test begins with the first page on screen, and the
		// detail test looks that same order up by number.
		TestSupport.until(() -> Steps.rows(Steps.list(orders, R.id.my_order_list), MyOrderListModel.class, MyOrderListModel::getOrder_no).contains("XY0000001011"));
	}

	@Test
	public void anOrderOpensItsDetailWithItsPointsAndCode() throws Exception {
		ListView list = Steps.list(orders, R.id.my_order_list);
		// The index counts every adapter item, with header rows present as null, so it can be
		// handed straight to getView and performItemClick.
		int at = Steps.rows(list, MyOrderListModel.class, MyOrderListModel::getOrder_no).indexOf("XY0000001011");
		// getView builds a fresh row for that position. The row shows the amount with the ￥ sign,
		// while the detail below shows 486.00 without it and the points as 486 followed by 分.
		assertEquals("￥486.00", Steps.text(list.getAdapter().getView(at, null, list), R.id.tv_paid_amount));

		list.performItemClick(null, at, 0);
		MyOrderInfoActivity info = TestSupport.started(orders, MyOrderInfoActivity.class);
		TestSupport.until(() -> TestSupport.text(info, R.id.tv_merchant_name).equals("川味火锅"));
		assertEquals("486.00", TestSupport.text(info, R.id.order_paid_amount));
		assertEquals("486分", TestSupport.text(info, R.id.tv_integral_mu));
		// The detail's QR image is decoded with ZXing as a pure code and must carry the order
		// number itself.
		assertEquals("XY0000001011", Steps.decode((ImageView) info.findViewById(R.id.iv_qr_image)));
	}

	@Test
	public void theOrdersLoadOnceAPageAndAPullReloadsThemAndEndsWhenTheServerIsDown() throws Exception {
		PullToRefreshListView ptr = orders.findViewById(R.id.my_order_list);
		ListView list = ptr.getRefreshableView();
		TestSupport.scrollToEnd(ptr);
		TestSupport.scrollToEnd(ptr); // again, before the page has arrived
		TestSupport.until(() -> Steps.rows(list, MyOrderListModel.class, MyOrderListModel::getOrder_no).contains("XY0000001001"));
		TestSupport.idle(500);
		// After the doubled scroll and a 500 ms idle, XY0000001001 must appear exactly once, so a
		// second load of the same page would show up as a count of 2.
		assertEquals(1, Collections.frequency(Steps.rows(list, MyOrderListModel.class, MyOrderListModel::getOrder_no), "XY0000001001"));

		TestSupport.pull(ptr);
		// A pull goes back to the first page, and it counts as done only when XY0000001011 is
		// listed and the refreshing state has cleared.
		TestSupport.until(() -> Steps.rows(list, MyOrderListModel.class, MyOrderListModel::getOrder_no).contains("XY0000001011") && !ptr.isRefreshing());
		TestSupport.serverDown(app);
		// With the server down there are no rows to wait for, so the only check is that the
		// refreshing state still ends.
		TestSupport.pull(ptr);
		TestSupport.until(() -> !ptr.isRefreshing());
	}

	@Test
	public void searchingByAStoreShowsThatStoresOrders() throws Exception {
		orders.findViewById(R.id.title_right_bt).performClick();
		MyOrderHuntActivity hunt = TestSupport.started(orders, MyOrderHuntActivity.class);
		IGridView stores = (IGridView) hunt.findViewById(R.id.hunt_order_storename);
		int at = 0;
		// The loop stops only on the matching store name, so 川味火锅 must be present in the grid.
		while (!"川味火锅".equals(((MyOrderListModel) stores.getItemAtPosition(at)).getStore_name())) {
			at++;
		}
		stores.performItemClick(null, at, 0);
		ListView found = Steps.list(hunt, R.id.my_order_hunt_list);
		TestSupport.until(() -> Steps.rows(found, MyOrderListModel.class, MyOrderListModel::getOrder_no).contains("XY0000001001"));
		HashSet<String> names = new HashSet<>(Steps.rows(found, MyOrderListModel.class, MyOrderListModel::getStore_name));
		// Steps.rows puts null for items that are not orders, so null is removed before checking
		// that the remaining rows all name the chosen store.
		names.remove(null);
		assertEquals(Collections.singleton("川味火锅"), names);
	}
}
