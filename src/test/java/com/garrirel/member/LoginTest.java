/*
 * Tests SMS-code login against the MallServer. openLogin reaches the login screen from the "my"
 * tab and waits until the app holds a token. smsLogin types the mobile and asks for a code. It
 * reads the code the server logged, searching only from the console size taken before the click,
 * so codes from earlier requests are skipped. The cases are a known member, refused input, and a
 * new mobile that must finish its profile and then receives a card.
 */
package com.garrirel.member;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpMsg;
import com.garrirel.smartymall.R;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MemberCardActivity;
import com.garrirel.ui.MyActivity;
import com.garrirel.ui.PerfectInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private UIApplication app;

	private MallServer server;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
	}

	/** The login screen as the "my" tab opens it, once it has registered the device. */
	private LoginActivity openLogin() throws Exception {
		Member.<MyActivity>tab(R.id.main_tab_three).findViewById(R.id.no_sh).performClick();
		LoginActivity login = Member.started(LoginActivity.class);
		// Requesting a code relies on the token that is obtained in the background, so the helper
		// returns only once it exists.
		TestSupport.until(() -> app.getUserModel().token != null);
		return login;
	}

	/** Asks for a code for the mobile, then logs in with it (or with the code given). */
	static void smsLogin(Activity login, MallServer server, String mobile, String code) throws Exception {
		((EditText) login.findViewById(R.id.usermobile_txt)).setText(mobile);
		// Console lines before this index belong to earlier requests.
		int from = server.console().size();
		login.findViewById(R.id.get_code_btn).performClick();
		String sent = TestSupport.smsCode(server, mobile, from);
		((EditText) login.findViewById(R.id.coode_txt)).setText(code == null ? sent : code);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void aMemberLogsInWithTheSmsCodeAndTheNextLoginOffersTheMobile() throws Exception {
		final LoginActivity login = openLogin();
		smsLogin(login, server, "13800138000", null);
		TestSupport.until(login::isFinishing);
		// A successful login hands RESULT_OK back and fills in the server's customer id, 1001 for
		// this mobile.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1001", app.getUserModel().custom_id);
		assertTrue(app.getUserModel().loginStatus);

		// A fresh login screen pre-fills the mobile that last logged in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800138000", ((TextView) again.findViewById(R.id.usermobile_txt)).getText().toString());
	}

	@Test
	public void aMissingNumberOrAWrongCodeIsRefused() throws Exception {
		LoginActivity login = openLogin();
		// With no mobile typed, asking for a code only shows the write-number toast.
		login.findViewById(R.id.get_code_btn).performClick();
		assertEquals(login.getString(R.string.txt_write_check_number), ShadowToast.getTextOfLatestToast());

		// The server rejects "000000", its message is shown in a dialog, and the user stays logged
		// out on the open screen.
		smsLogin(login, server, "13800138000", "000000");
		assertEquals("验证码错误", Member.confirm());
		assertFalse(app.getUserModel().loginStatus);
		assertFalse(login.isFinishing());
	}

	@Test
	public void aNewMobileCompletesTheProfileAndGetsACard() throws Exception {
		final LoginActivity login = openLogin();
		smsLogin(login, server, "13912345678", null);
		// An unknown mobile does not finish the login. The app instead starts a further screen,
		// the profile form.
		TestSupport.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = Member.next(PerfectInformationActivity.class);
		final PerfectInformationActivity profile = Robolectric.buildActivity(PerfectInformationActivity.class, next).setup().get();
		((EditText) profile.findViewById(R.id.user_name_txt)).setText("李四");
		// A name without a sex is refused with the import_sex toast, and the form stays open until
		// a sex is chosen.
		profile.findViewById(R.id.accomplish_btn).performClick();
		assertEquals(profile.getString(R.string.import_sex), ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.radioFemale).performClick();
		profile.findViewById(R.id.accomplish_btn).performClick();
		TestSupport.until(profile::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		assertNotEquals("0", app.getUserModel().custom_id);
		// HttpMsg.isperfect is set to "1" once the profile is complete.
		assertEquals("1", HttpMsg.isperfect);

		// Delivers the profile's RESULT_OK to the login screen, which closes itself in turn.
		shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		final MemberCardActivity card = Member.<MemberCardActivity>tab(R.id.main_tab_two);
		final TextView points = card.findViewById(R.id.tv_integral_ll);
		TestSupport.until(() -> points.getText().length() > 0);
		// A brand-new member starts at 0 points on the ordinary member card.
		assertEquals("0", points.getText().toString());
		ImageView img = card.findViewById(R.id.memeber_card_img);
		assertEquals(R.drawable.huiyuanka_huiyuan, shadowOf(img.getDrawable()).getCreatedFromResId());
	}
}
