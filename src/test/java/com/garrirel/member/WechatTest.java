/*
 * Drives the member screens under Robolectric against the shared mall test server to check
 * third-party login. It covers binding a WeChat account to a signed-in member, signing in later
 * with that WeChat account alone, unbinding it, and turning a QQ sign-in that no member holds into
 * binding a mobile number. Each step clicks real views and then polls with TestSupport.until for
 * the asynchronous replies. A platform's showUser completes only with the profile set beforehand
 * through setAccount; with none set, it reports an error to its listener.
 */
package com.garrirel.member;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MyActivity;
import com.garrirel.ui.RemoveBindLoginActivity;
import com.garrirel.ui.ThirdPartyLoginPlatformActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

	private UIApplication app;

	private MallServer server;

	/**
	 * Points the app at the shared server before anything sends a request, then installs WeChat
	 * through Member, for both tests.
	 */
	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
		Member.installWeChat(app);
	}

	/**
	 * Keeps the token held before the screen starts, then waits until the user model holds a
	 * different, non-null one. The caller therefore acts only after the screen's own token request
	 * has answered.
	 */
	private LoginActivity openLogin() throws Exception {
		final String token = app.getUserModel().token;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.until(() -> app.getUserModel().token != null && !app.getUserModel().token.equals(token));
		return login;
	}

	/**
	 * True only when the label's text equals the yet_bind string, so any other text, including
	 * not_bind, counts as unbound.
	 */
	private static boolean bound(Activity a, int label) {
		return ((TextView) a.findViewById(label)).getText().toString().equals(a.getString(R.string.yet_bind));
	}

	@Test
	public void aMemberBindsWechatLogsInWithItAloneAndUnbindsIt() throws Exception {
		// Fixes the device id first, and the register request below sends the same string.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7e1b3d4c60");
		app.getParseResponce().RegisterResponce(TestSupport.call(h -> app.getRequestBuilder().sendRegisterRequest(0, h,
				app.getSettingsModel().service_Url + "/appapi/authorize/register", "5f2c9a7e1b3d4c60")));
		TestSupport.login(app, server, "13800138000");
		// From here, a WeChat showUser call completes with this profile instead of reporting an
		// error.
		ShareSDK.getPlatform(Wechat.NAME).setAccount("wx-open-1001", "小张", "https://wx.example/head/40", "m", "wx-union-1001");

		final MyActivity my = Member.<MyActivity>tab(R.id.main_tab_three);
		// A filled shop-name label shows that My has loaded the member before its share_login
		// entry is clicked.
		TestSupport.until(() -> ((TextView) my.findViewById(R.id.set_tv_guid_user_shopname)).getText().length() > 0);
		my.findViewById(R.id.share_login).performClick();
		final ThirdPartyLoginPlatformActivity bindings = Member.started(ThirdPartyLoginPlatformActivity.class);
		bindings.findViewById(R.id.login_wechat).performClick();
		Member.confirm();
		TestSupport.until(() -> bound(bindings, R.id.text_weixin));

		// Clearing loginStatus and custom_id logs the member out locally, so the custom_id of 1001
		// checked below can only come from the WeChat login.
		app.getUserModel().loginStatus = false;
		app.getUserModel().custom_id = null;
		final LoginActivity login = openLogin();
		login.findViewById(R.id.wechat_login).performClick(); // WeChat still holds the binding's authorisation
		TestSupport.until(login::isFinishing);
		assertEquals("1001", app.getUserModel().custom_id);
		assertTrue(app.getUserModel().loginStatus);

		// With WeChat now bound, the same click starts RemoveBindLoginActivity instead of binding,
		// and its type extra carries the member id 1001.
		bindings.findViewById(R.id.login_wechat).performClick();
		Intent unbind = Member.next(RemoveBindLoginActivity.class);
		assertEquals("1001", unbind.getStringExtra("type"));
		final String token = app.getUserModel().token;
		final RemoveBindLoginActivity remove = Robolectric.buildActivity(RemoveBindLoginActivity.class, unbind).setup().get();
		// Waits for the unbind screen's own token refresh before clicking remove, so the removal
		// goes out under the new token.
		TestSupport.until(() -> !token.equals(app.getUserModel().token));
		remove.findViewById(R.id.remove_login_btn).performClick();
		Member.confirm();
		TestSupport.until(remove::isFinishing);
		// Robolectric does not carry the result between separately built activities, so it is
		// handed to the bindings screen with the code the remove screen set. The label must then
		// read not_bind.
		shadowOf(bindings).receiveResult(unbind, shadowOf(remove).getResultCode(), null);
		assertEquals(bindings.getString(R.string.not_bind), ((TextView) bindings.findViewById(R.id.text_weixin)).getText().toString());
	}

	/**
	 * The QQ account has a null union id and no member bound to it, so the login button switches
	 * to bind_mobile instead of signing in.
	 */
	@Test
	public void anUnboundAccountTurnsTheLoginIntoBindingTheMembersMobile() throws Exception {
		ShareSDK.getPlatform("QQ").setAccount("qq-open-1001", "小张", "https://qq.example/head/40", "f", null);
		final LoginActivity login = openLogin();
		login.findViewById(R.id.qq_login).performClick();
		final TextView button = login.findViewById(R.id.login_btn);
		TestSupport.until(() -> button.getText().toString().equals(login.getString(R.string.bind_mobile)));

		// The SMS login on this same screen binds the QQ account to that mobile's member, which
		// the QQ label on the bindings screen later confirms.
		LoginTest.smsLogin(login, server, "13800138000", null);
		TestSupport.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		final MyActivity my = Member.<MyActivity>tab(R.id.main_tab_three);
		TestSupport.until(() -> ((TextView) my.findViewById(R.id.set_tv_guid_user_shopname)).getText().length() > 0);
		my.findViewById(R.id.share_login).performClick();
		assertTrue(bound(Member.started(ThirdPartyLoginPlatformActivity.class), R.id.qq_text));
	}
}
