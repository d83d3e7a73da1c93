/*
 * Drives the coupon detail screen, opened by a coupon code and channel code as a link would open
 * it, and the screens it leads to. It covers a first claim and the refusals that follow, opening
 * the claimed coupon and its shop list, refusal above the member's card level, and a claim button
 * that does nothing when the coupon never loaded. It also covers a shop list recovered by a pull
 * after a failed first page, the claimed screen's default picture, and the sold-out and logged-out
 * cases. Server answers arrive through the main looper, so each check waits with TestSupport.until
 * or idles first.
 */
package com.garrirel.coupons;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.CheckStoreListActivity;
import com.garrirel.ui.GetCouponActivity;
import com.garrirel.ui.GetCouponDetailActivity;
import com.garrirel.ui.GetCouponSuccessActivity;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MyCouponDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garrirel.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
		// Reset for each test because the flag is static and a claim leaves it cleared.
		GetCouponActivity.canGetCoupon = true;
	}

	/** The detail as a coupon link opens it, once shown. */
	private GetCouponDetailActivity open(String code, String channelCode) throws Exception {
		Intent intent = new Intent(app, GetCouponDetailActivity.class).putExtra("code", code).putExtra("channelCode", channelCode);
		final GetCouponDetailActivity a = Robolectric.buildActivity(GetCouponDetailActivity.class, intent).setup().get();
		// The description is filled from the server's reply, so non-empty text marks that the
		// coupon has loaded.
		TestSupport.until(() -> ((TextView) a.findViewById(R.id.txt_desc)).length() > 0);
		return a;
	}

	@Test
	public void aCouponIsClaimedOnceThenUsedAndItsShopsListed() throws Exception {
		TestSupport.login(app, MallServer.shared(), "13800138000");
		final GetCouponDetailActivity a = open("C2002", "1001");
		assertEquals("周年庆50元券", text(a, R.id.txt_desc));
		assertEquals("￥50", text(a, R.id.txt_title));
		assertEquals("跃动体育", text(a, R.id.txt_shop_title));
		a.btnClick(a.findViewById(R.id.txt_get_btn));
		TestSupport.until(() -> a.findViewById(R.id.layout_get_coupon_success).isShown());

		// Clicked right after a claim, the button is refused at once with a toast, so the toast is
		// read without waiting for any reply.
		a.btnClick(a.findViewById(R.id.txt_get_btn));
		assertEquals("领取过于频繁，请稍后再试！", ShadowToast.getTextOfLatestToast());
		// With the flag set again, the click reaches the server, which answers with the
		// already-claimed dialog.
		GetCouponActivity.canGetCoupon = true;
		a.btnClick(a.findViewById(R.id.txt_get_btn));
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您已领取过该券", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		a.btnClick(a.findViewById(R.id.txt_use_btn));
		final MyCouponDetailActivity mine = TestSupport.started(a, MyCouponDetailActivity.class);
		TestSupport.until(() -> ((TextView) mine.findViewById(R.id.txt_type)).getText().toString().equals("周年庆50元券"));

		a.btnClick(a.findViewById(R.id.txt_more));
		CheckStoreListActivity shops = TestSupport.started(a, CheckStoreListActivity.class);
		final ListView list = ((PullToRefreshListView) shops.findViewById(R.id.repast_list)).getRefreshableView();
		// The shop list's first page must bring four shops for this coupon.
		TestSupport.until(() -> Steps.rows(list).size() == 4);
	}

	@Test
	public void aCouponAboveTheMembersCardLevelIsRefused() throws Exception {
		// a new member (普通会员) opens the 金卡 coupon from its mall event's link
		TestSupport.login(app, MallServer.shared(), "13700000311");
		// The register reply is parsed like a login reply, and its custom_id replaces the one from
		// the login, so the detail opens for the newly registered member.
		app.getUserModel().custom_id = app.getParseResponce().loginResponce(TestSupport.call(h -> app.getRequestBuilder().sendMemberRegisterRequest(h,
				app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/register", "王五", "1", "13700000311", app)));
		GetCouponDetailActivity a = open("C3002", "1002");
		a.btnClick(a.findViewById(R.id.txt_get_btn));
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("会员等级不足，不能领取该券", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal must leave the success layout hidden.
		assertFalse(a.findViewById(R.id.layout_get_coupon_success).isShown());
	}

	@Test
	public void getDoesNothingWhileTheCouponIsNotShown() throws Exception {
		TestSupport.login(app, MallServer.shared(), "13800138000");
		TestSupport.serverDown(app);
		Intent intent = new Intent(app, GetCouponDetailActivity.class).putExtra("code", "C2001").putExtra("channelCode", "1001");
		GetCouponDetailActivity a = Robolectric.buildActivity(GetCouponDetailActivity.class, intent).setup().get();
		// The communication-failed toast marks that the detail request failed, so the screen shows
		// no coupon.
		TestSupport.until(() -> app.getString(R.string.msg_communication_failed).equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.serverUp(app);
		// The server is back, yet the click must not claim anything; the following second of
		// idling gives any request time to answer before the check.
		a.btnClick(a.findViewById(R.id.txt_get_btn));
		TestSupport.idle(1000);
		assertFalse(a.findViewById(R.id.layout_get_coupon_success).isShown());
	}

	@Test
	public void theShopsShowOnAPullAfterAFailedFirstPage() throws Exception {
		TestSupport.register(app);
		TestSupport.serverDown(app);
		Intent intent = new Intent(app, CheckStoreListActivity.class).putExtra("coupon_id", "2");
		CheckStoreListActivity shops = Robolectric.buildActivity(CheckStoreListActivity.class, intent).setup().get();
		TestSupport.until(() -> app.getString(R.string.msg_communication_failed).equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.serverUp(app);
		final PullToRefreshListView ptr = shops.findViewById(R.id.repast_list);
		final ListView list = ptr.getRefreshableView();
		TestSupport.pull(ptr);
		// Rows can only appear through this pull, since the first page failed.
		TestSupport.until(() -> Steps.rows(list).size() == 4 && !ptr.isRefreshing());
		// A second pull must replace the four rows rather than add to them, and pullAndCheck also
		// fails if the list view was not told of the change.
		Steps.pullAndCheck(ptr);
		TestSupport.until(() -> Steps.rows(list).size() == 4 && !ptr.isRefreshing());
	}

	@Test
	public void theClaimedScreenShowsTheGiftWithNoType() throws Exception {
		// The type extra is null on purpose: the screen must fall back to the gift picture.
		Intent intent = new Intent(app, GetCouponSuccessActivity.class).putExtra(GetCouponSuccessActivity.INTENT_TYPE, (String) null);
		GetCouponSuccessActivity a = Robolectric.buildActivity(GetCouponSuccessActivity.class, intent).setup().get();
		assertEquals(R.drawable.icon_get_gift_success, shadowOf(((ImageView) a.findViewById(R.id.img_bg)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void claimingNeedsALogin() throws Exception {
		TestSupport.register(app);
		GetCouponDetailActivity a = open("C2001", "1001");
		a.btnClick(a.findViewById(R.id.txt_get_btn));
		// This is checked at once, with no wait: without a login, the click itself starts
		// LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSoldOutCouponCannotBeClaimed() throws Exception {
		TestSupport.register(app);
		GetCouponDetailActivity a = open("C3003", "1002");
		// For a sold-out coupon the claim button reads "已领完", while the link to the shop list
		// stays visible.
		assertEquals("已领完", text(a, R.id.txt_get_btn));
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_more).getVisibility());
	}
}
