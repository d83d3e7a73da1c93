/*
 * Checks the parking record list opened from My against the shared test server. The list loads ten
 * paid records at first, loads more when scrolled to the end, and opens a record's detail screen.
 * It also checks that a session the server rejects finishes the list and starts LoginActivity.
 */
package com.garrirel.parking;

import android.content.Intent;
import android.widget.ListView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.ParhingRecordListModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MyActivity;
import com.garrirel.ui.ParkingRecordActivity;
import com.garrirel.ui.ParkingRecordInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garrirel.TestSupport.started;
import static com.garrirel.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkingRecordTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
	}

	@Test
	public void paidRecordsArePagedAndOpenTheirDetail() throws Exception {
		// Only the logged-in test needs the member; the session test registers without logging in.
		TestSupport.login(app, MallServer.shared(), "13800138000");
		MyActivity my = Robolectric.buildActivity(MyActivity.class, new Intent(app, MyActivity.class)).setup().get();
		my.findViewById(R.id.rl_parking_record).performClick();
		ParkingRecordActivity a = started(my, ParkingRecordActivity.class);
		PullToRefreshListView ptr = a.findViewById(R.id.my_parking_record_list);
		final ListView list = ptr.getRefreshableView();
		// The first page holds exactly 10 records. Scrolling to the end must add more, so a second
		// page has loaded.
		TestSupport.until(() -> rows(list) == 10);
		TestSupport.scrollToEnd(ptr);
		TestSupport.until(() -> rows(list) > 10);

		// the oldest seeded record: fee 10, discount 5, paid 5 by WeChat
		int last = list.getHeaderViewsCount() + rows(list) - 1;
		// ListView positions count header views but rows() counts only records, so the header
		// count is added. The last record must have record_id 1.
		assertEquals(1, ((ParhingRecordListModel) list.getItemAtPosition(last)).getRecord_id());
		// Clicking with a real row view runs the list's item click listener, which starts the
		// detail screen.
		list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
		final ParkingRecordInfoActivity info = started(a, ParkingRecordInfoActivity.class);
		TestSupport.until(() -> text(info, R.id.order_pay_amount).length() > 0);
		// The order amount is the full fee of 10.0, while the member discount and the WeChat
		// payment of 5.0 each appear on their own lines.
		assertEquals("¥ 10.0", text(info, R.id.order_pay_amount));
		assertEquals("粤A12345", text(info, R.id.tv_car_name));
		assertEquals("会员优惠      5.0", text(info, R.id.tv_pay_timeinfo));
		assertEquals("微信支付       5.0", text(info, R.id.tv_pay_record_no));
	}

	@Test
	public void anExpiredSessionSendsTheListToLogin() throws Exception {
		// The device is registered but not logged in, while loginStatus is forced to true. The
		// list request is therefore refused, and the screen finishes into LoginActivity.
		TestSupport.register(app);
		app.getUserModel().loginStatus = true;
		final ParkingRecordActivity a = Robolectric.buildActivity(ParkingRecordActivity.class, new Intent(app, ParkingRecordActivity.class)).setup().get();
		TestSupport.until(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Counts only adapter items that are records, skipping any others such as loading items. A
	 * null adapter counts as 0.
	 */
	private static int rows(ListView list) {
		int rows = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows += list.getAdapter().getItem(i) instanceof ParhingRecordListModel ? 1 : 0;
		}
		return rows;
	}
}
