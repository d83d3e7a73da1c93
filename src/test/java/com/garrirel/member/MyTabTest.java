/*
 * Tests the "my" tab: the profile and avatar upload, the image-cache size and clearing, the links
 * to other screens, and logout. loggedIn logs in a known mobile and waits until the profile name
 * is shown. memberInfo asks the server for the member's info directly through the request builder
 * and parser. The test can therefore check the server's copy of the data without going through any
 * screen.
 */
package com.garrirel.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.AboutActivity;
import com.garrirel.ui.FeedbackActivity;
import com.garrirel.ui.LoginActivity;
import com.garrirel.ui.MyActivity;
import com.garrirel.ui.MyCouponActivity;
import com.garrirel.ui.MyIntegralActivity;
import com.garrirel.ui.MyOrderListActivity;
import com.garrirel.ui.ParkingRecordActivity;
import com.garrirel.ui.ThirdPartyLoginPlatformActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;

import static com.garrirel.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	private UIApplication app;

	private MallServer server;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
	}

	private MyActivity loggedIn() throws Exception {
		TestSupport.login(app, server, "13800138000");
		final MyActivity my = Member.<MyActivity>tab(R.id.main_tab_three);
		TestSupport.until(() -> text(my, R.id.set_tv_guid_user_shopname).length() > 0);
		return my;
	}

	private MemberInfoModel memberInfo() throws Exception {
		return app.getParseResponce().MemberInfoResponce(TestSupport.call(h -> app.getRequestBuilder().sendMemberInfoRequest(0, h,
				app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/memberInfo", app.getUserModel().custom_id, app)));
	}

	@Test
	public void theProfileShowsAndAnAlbumPhotoBecomesTheAvatar() throws Exception {
		MyActivity my = loggedIn();
		// The name and level text come from the server's profile of the logged-in member, here a
		// gold card.
		assertEquals("张三", text(my, R.id.set_tv_guid_user_shopname));
		assertEquals("金卡会员", text(my, R.id.guide_user_name));

		my.findViewById(R.id.photo_img).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning an album image's content URI makes the screen start a crop of that image.
		shadowOf(my).receiveResult(pick.intent, MyActivity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		ShadowActivity.IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri cropped = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
		// a crop app that hands back only the picture's address: nothing is uploaded
		shadowOf(my).receiveResult(crop.intent, MyActivity.RESULT_OK, new Intent().setData(cropped).putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		Bitmap photo = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// A crop result that carries the bitmap itself in the "data" extra is the one that gets
		// uploaded.
		shadowOf(my).receiveResult(crop.intent, MyActivity.RESULT_OK, new Intent().putExtra("data", photo));

		// The avatar URL appears on the server only once the upload is finished, hence the wait.
		TestSupport.until(() -> memberInfo().getAvatar_url().length() > 0);
		InputStream in = new URL(memberInfo().getAvatar_url()).openStream();
		// 0xFF then 0xD8 is the JPEG start-of-image marker, so the uploaded avatar was encoded as
		// JPEG.
		assertEquals(0xff, in.read());
		assertEquals(0xd8, in.read());
		in.close();
	}

	@Test
	public void theCacheSizeIsShownAndClearingEmptiesTheImageCache() throws Exception {
		Method tearDown = Glide.class.getDeclaredMethod("tearDown"); // Glide outlives each test's app: start afresh
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		// The cache folder under the app's cache directory that the tab is expected to measure.
		final File glide = new File(app.getCacheDir(), "image_manager_disk_cache");
		glide.mkdirs();
		RandomAccessFile f = new RandomAccessFile(new File(glide, "cached.0"), "rw");
		// 2048 bytes divided by 1024 gives 2, shown as "2.00KB".
		f.setLength(2048);
		f.close();
		MyActivity my = Member.<MyActivity>tab(R.id.main_tab_three);
		assertEquals("2.00KB", text(my, R.id.cache_size_txt));

		my.findViewById(R.id.lnl_clear_cache).performClick();
		Member.confirm();
		// The shown size resets as soon as the dialog is confirmed, while the file may be deleted
		// afterwards, hence the wait below.
		assertEquals("0KB", text(my, R.id.cache_size_txt));
		TestSupport.until(() -> !new File(glide, "cached.0").exists());
		// A newly opened tab measures the folder again and also finds it empty.
		assertEquals("0KB", text(Member.<MyActivity>tab(R.id.main_tab_three), R.id.cache_size_txt));
	}

	@Test
	public void itsLinksOpenTheirScreensAndLoggedOutTheyAskForTheLogin() throws Exception {
		MyActivity my = loggedIn();
		// rows and screens are paired by index, so the two arrays must keep the same order and
		// length.
		int[] rows = { R.id.rl_myorderlist, R.id.my_integral, R.id.my_coupon, R.id.rl_parking_record, R.id.share_login, R.id.rl_feed_back };
		Class<?>[] screens = { MyOrderListActivity.class, MyIntegralActivity.class, MyCouponActivity.class, ParkingRecordActivity.class,
				ThirdPartyLoginPlatformActivity.class, FeedbackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			Member.next(screens[i]);
		}
		my.findViewById(R.id.lnl_about).performClick();
		// The about screen shows the version text "版本 1.0".
		assertEquals("版本 1.0", ((TextView) Member.started(AboutActivity.class).findViewById(R.id.about_version)).getText().toString());

		// Once logged out, a row that needs a member opens the login screen instead.
		app.getUserModel().loginStatus = false;
		my.findViewById(R.id.my_coupon).performClick();
		Member.next(LoginActivity.class);
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		MyActivity my = loggedIn();
		// Logout clears the login flag at once and shows the login row again.
		my.findViewById(R.id.exit_the_currently_logged).performClick();
		assertFalse(app.getUserModel().loginStatus);
		assertEquals(View.VISIBLE, my.findViewById(R.id.no_sh).getVisibility());
		// The server has dropped the session: member info comes back null with result code "999".
		TestSupport.until(() -> memberInfo() == null && "999".equals(HttpMsg.result_code));
	}
}
