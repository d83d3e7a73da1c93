/*
 * Exercises the points mall list and the gift detail screen against the shared MallServer. mall()
 * opens the list and waits for gift G4001. balance() asks the server for the member's points
 * through the app's own request builder and parser, which gives a figure that does not depend on
 * any screen. The tests cover exchanging a gift and following the balance and stock, the login
 * hand-off, a detail screen whose gift never loaded, pull refresh, and a refusal shown in a
 * dialog.
 */
package com.garrirel.integral;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.GiftListModel;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.IntegralMallActivity;
import com.garrirel.ui.IntegralMallInfoActivity;
import com.garrirel.ui.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The points mall: gifts with their points price and stock, exchanging one, a gift's detail. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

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
	 * Every list-based test starts here, so G4001 is known to be in the adapter before its
	 * position is looked up.
	 */
	private IntegralMallActivity mall() throws Exception {
		IntegralMallActivity mall = Steps.start(IntegralMallActivity.class, new Intent(app, IntegralMallActivity.class));
		ListView list = Steps.list(mall, R.id.integral_list);
		TestSupport.until(() -> Steps.rows(list, GiftListModel.class, GiftListModel::getCouponCode).contains("G4001"));
		return mall;
	}

	/**
	 * Sends the memberInfo request by hand through TestSupport.call and parses the reply with
	 * MemberInfoResponce. The balance string must parse as an int.
	 */
	private int balance() throws Exception {
		MemberInfoModel m = app.getParseResponce().MemberInfoResponce(TestSupport.call(h -> app.getRequestBuilder().sendMemberInfoRequest(0, h,
				app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/memberInfo", app.getUserModel().custom_id, app)));
		return Integer.parseInt(m.getBalance());
	}

	@Test
	public void aMemberExchangesAGiftAndTheBalanceAndStockFollow() throws Exception {
		TestSupport.login(app, server, "13800138000");
		// The balance is read before the exchange so the expected figure afterwards is simply this
		// value minus the gift's payAmount.
		int before = balance();
		IntegralMallActivity mall = mall();
		ListView list = Steps.list(mall, R.id.integral_list);
		int at = Steps.rows(list, GiftListModel.class, GiftListModel::getCouponCode).indexOf("G4001");
		GiftListModel gift = (GiftListModel) list.getItemAtPosition(at);
		// The expected text is built from the same model object as the row, so no price is
		// hard-coded. For a payAmount of 300, the row must read 300积分.
		assertEquals(gift.getPayAmount() + "积分", Steps.text(list.getAdapter().getView(at, null, list), R.id.tv_item_description));

		// The exchange button of a freshly built row opens a confirm AlertDialog, and its positive
		// button sends the exchange.
		list.getAdapter().getView(at, null, list).findViewById(R.id.tv_exchange_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.until(() -> mall.findViewById(R.id.gift_exchange_successfu).getVisibility() == View.VISIBLE);
		mall.findViewById(R.id.go_exchange_btn).performClick();
		// Once the success panel shows, go_exchange_btn is pressed, and the points text must
		// settle on before minus payAmount. For example, 1000 and 300 give "700".
		TestSupport.until(() -> TestSupport.text(mall, R.id.my_integral_txt).equals("" + (before - gift.getPayAmount())));

		list.performItemClick(null, at, 0);
		IntegralMallInfoActivity info = TestSupport.started(mall, IntegralMallInfoActivity.class);
		// The detail loads the gift again, so its remaining stock must be one below the stock the
		// list held before the exchange.
		TestSupport.until(() -> TestSupport.text(info, R.id.integral_total_qty_tv).equals("剩余：" + (gift.getStock() - 1)));
		assertEquals(gift.getCouponName(), TestSupport.text(info, R.id.integral_name_txt));
	}

	@Test
	public void exchangingAsksALoggedOutUserToLogIn() throws Exception {
		IntegralMallActivity mall = mall();
		ListView list = Steps.list(mall, R.id.integral_list);
		int at = Steps.rows(list, GiftListModel.class, GiftListModel::getCouponCode).indexOf("G4001");
		list.getAdapter().getView(at, null, list).findViewById(R.id.tv_exchange_btn).performClick();
		// This test never logs in, so the exchange button starts LoginActivity instead of opening
		// the confirm dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exchangeDoesNothingWhileTheGiftIsNotShown() throws Exception {
		TestSupport.login(app, server, "13800138000");
		// The server is down before the detail opens, so the gift never loads. The exchange button
		// must then open no dialog at all.
		TestSupport.serverDown(app);
		IntegralMallInfoActivity info = Steps.start(IntegralMallInfoActivity.class,
				new Intent(app, IntegralMallInfoActivity.class).putExtra("couponCode", "G4001").putExtra("channelCode", "1003"));
		TestSupport.idle(500);
		info.findViewById(R.id.tv_immediately_change_btn).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aPullReloadsTheGiftsAndEndsWhenTheServerIsDown() throws Exception {
		IntegralMallActivity mall = mall();
		PullToRefreshListView ptr = mall.findViewById(R.id.integral_list);
		TestSupport.pull(ptr);
		TestSupport.until(() -> Steps.rows(ptr.getRefreshableView(), GiftListModel.class, GiftListModel::getCouponCode).contains("G4001") && !ptr.isRefreshing());
		TestSupport.serverDown(app);
		TestSupport.pull(ptr);
		// With the server down there is nothing to wait for but the refreshing state ending.
		TestSupport.until(() -> !ptr.isRefreshing());
	}

	@Test
	public void theServersRefusalOfTheBalanceIsShown() throws Exception {
		TestSupport.login(app, server, "13800138000");
		// Setting mall_id to 99 makes the balance request fail on the server, and the server's
		// message 商场不存在 is expected in a dialog.
		app.getSettingsModel().mall_id = "99";
		IntegralMallActivity mall = Steps.start(IntegralMallActivity.class, new Intent(app, IntegralMallActivity.class));
		mall.findViewById(R.id.go_exchange_btn).performClick();
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("商场不存在", shadowOf(shown).getMessage().toString());
	}
}
