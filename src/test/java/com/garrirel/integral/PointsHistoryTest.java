/*
 * Checks the member's points ledger screen. With a logged-in member, it loads a first page and
 * then a further page on scrolling to the end. Without a login, it hands off to the login screen.
 * setUp points the app at the shared MallServer and calls TestSupport.register, and only the first
 * test logs in.
 */
package com.garrirel.integral;

import android.content.Intent;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.MyIntegralModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MyIntegralActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points history: the member's ledger, page by page. */
@RunWith(RobolectricTestRunner.class)
public class PointsHistoryTest {

	private UIApplication app;

	private MallServer server;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
		TestSupport.register(app);
	}

	/**
	 * Returns the record type names of the ledger rows in adapter order, with null for any item
	 * that is not a MyIntegralModel.
	 */
	private static List<String> kinds(MyIntegralActivity a) {
		return Steps.rows(Steps.list(a, R.id.coupon_list), MyIntegralModel.class, MyIntegralModel::getRecord_type_name);
	}

	@Test
	public void theLedgerLoadsPageByPage() throws Exception {
		TestSupport.login(app, server, "13800138000");
		MyIntegralActivity history = Steps.start(MyIntegralActivity.class, new Intent(app, MyIntegralActivity.class));
		TestSupport.until(() -> kinds(history).contains("消费积分"));
		// The first page's row count is kept so the later size check proves that the scroll added
		// rows.
		int first = kinds(history).size();
		assertTrue(kinds(history).contains("积分兑换"));

		TestSupport.scrollToEnd((PullToRefreshListView) history.findViewById(R.id.coupon_list));
		TestSupport.scrollToEnd((PullToRefreshListView) history.findViewById(R.id.coupon_list)); // again, before the page has arrived
		// 注册赠送 arrives only with the next page, so its presence marks that the page has landed.
		TestSupport.until(() -> kinds(history).contains("注册赠送"));
		TestSupport.idle(500);
		assertTrue(kinds(history).size() > first);
		// Counting 注册赠送 once after the idle shows that the repeated scroll did not append the page
		// twice.
		assertEquals(1, Collections.frequency(kinds(history), "注册赠送"));
	}

	@Test
	public void aLoggedOutMemberIsSentToLogIn() throws Exception {
		MyIntegralActivity history = Steps.start(MyIntegralActivity.class, new Intent(app, MyIntegralActivity.class));
		// With no member logged in, the screen finishes itself and the next activity it started
		// must be LoginActivity.
		TestSupport.until(history::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}
}
