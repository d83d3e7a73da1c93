/*
 * Tests the member card tab. Logged in, it shows the member's points, card number and level image,
 * and its links open their screens. Logged out, it is blank and its links lead to login. A session
 * the server does not know logs the user out, and a refused request shows the server's message.
 * card() returns the drawable resource that the card image was created from, so a level can be
 * checked by resource id.
 */
package com.garrirel.member;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.GetCouponActivity;
import com.garrirel.ui.IntegralMallActivity;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MemberCardActivity;
import com.garrirel.ui.MyIntegralActivity;
import com.garrirel.ui.MyQuickmarkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	private UIApplication app;

	private MallServer server;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
	}

	private static int card(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.memeber_card_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theCardShowsTheMembersLevelNumberAndPointsAndItsLinksOpenTheirScreens() throws Exception {
		TestSupport.login(app, server, "13800138000");
		final Activity card = Member.<MemberCardActivity>tab(R.id.main_tab_two);
		final TextView points = card.findViewById(R.id.tv_integral_ll);
		TestSupport.until(() -> points.getText().length() > 0);
		// The known mobile's member has 5000 points, number 8800001001 and the gold card image.
		assertEquals("5000", points.getText().toString());
		assertEquals("NO:8800001001", ((TextView) card.findViewById(R.id.set_tv_guide_user_name)).getText().toString());
		assertEquals(R.drawable.huiyuanka_jinka, card(card));
		assertEquals("张三", app.getUserModel().member_name);

		card.findViewById(R.id.btn_check_quickmark).performClick();
		// The QR screen gets the bare card number, without the "NO:" prefix shown on the card.
		assertEquals("8800001001", Member.next(MyQuickmarkActivity.class).getStringExtra("code"));
		card.findViewById(R.id.member_my_integral).performClick();
		Member.next(MyIntegralActivity.class);
		card.findViewById(R.id.get_coupon).performClick();
		// The coupon screen is opened with myRestrict set to 3.
		assertEquals(3, Member.next(GetCouponActivity.class).getIntExtra("myRestrict", 0));
		card.findViewById(R.id.integral_mall).performClick();
		Member.next(IntegralMallActivity.class);
	}

	@Test
	public void loggedOutTheCardIsBlankAndItsLinksAskForTheLogin() throws Exception {
		Activity card = Member.<MemberCardActivity>tab(R.id.main_tab_two);
		// Logged out, the card shows the placeholder image, and its coupon link opens the login
		// screen instead.
		assertEquals(R.drawable.bg_pic_youhui, card(card));
		card.findViewById(R.id.get_coupon).performClick();
		Member.next(LoginActivity.class);
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLogsOutAndOpensTheLogin() throws Exception {
		// Registers a fresh device directly through the request builder and parser, so the app
		// holds a token the server has issued. The login flags are then set by hand with no
		// server-side login behind them.
		app.getParseResponce().RegisterResponce(TestSupport.call(h -> app.getRequestBuilder().sendRegisterRequest(0, h,
				app.getSettingsModel().service_Url + "/appapi/authorize/register", "member-card-test")));
		app.getUserModel().loginStatus = true;
		app.getUserModel().custom_id = "1001";
		Member.<MemberCardActivity>tab(R.id.main_tab_two);
		// The card's request is refused for that session, so the app clears loginStatus and starts
		// the login screen.
		TestSupport.until(() -> !app.getUserModel().loginStatus);
		Member.next(LoginActivity.class);
	}

	@Test
	public void aRefusedRequestShowsTheServersMessage() throws Exception {
		TestSupport.login(app, server, "13800138000");
		// Mall id 99 does not exist on the server. The card's request is refused with the server's
		// message, and the user stays logged in.
		app.getSettingsModel().mall_id = "99";
		Member.<MemberCardActivity>tab(R.id.main_tab_two);
		assertEquals("商场不存在", Member.confirm());
		assertTrue(app.getUserModel().loginStatus);
	}
}
