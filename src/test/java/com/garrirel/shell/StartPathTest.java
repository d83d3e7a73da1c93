/*
 * Follows the app's start path against the shared test server. The launcher activity registers and
 * moves on to the three-page guide, whose enter button opens the tabs, and the home tab then loads
 * banners and promotions. Other tests cover starting without external storage, pull-to-refresh,
 * banners that stop turning after destroy, cached promotions with no network, and the update
 * offer. Asynchronous work is awaited with TestSupport.until and TestSupport.idle.
 */
package com.garrirel.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.HomePageActivity;
import com.garrirel.ui.MainTabActivity;
import com.garrirel.ui.StartPageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
	}

	@Test
	public void launcherLeadsThroughTheGuideToTheHomeTabWithTheServersPromotions() throws Exception {
		// The launcher activity is looked up from the package's launch intent instead of being
		// named, so the test starts whatever the app declares.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// Before the splash starts its next activity, registration must have stored a non-empty
		// secret.
		assertTrue("registered", app.getUserModel().secret.length() > 0);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(StartPageActivity.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		View enter = guide.findViewById(R.id.image_btton);
		assertEquals(3, pager.getAdapter().getCount());
		// The enter button stays hidden until the last of the three pages, index 2, is shown.
		assertFalse(enter.isShown());
		pager.setCurrentItem(2);
		assertTrue(enter.isShown());
		enter.performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		Activity home = TestSupport.currentTab(tabs);
		assertTrue(home instanceof HomePageActivity);
		final AdapterView<?> list = home.findViewById(R.id.home_coupon_list);
		final ViewPager banners = home.findViewById(R.id.advs_viewpage);
		TestSupport.until(() -> list.getCount() > 0 && banners.getAdapter() != null);
		// The server's seed gives the home tab 3 banners and 4 promotions.
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(4, list.getCount());
	}

	@Test
	public void theAppStartsWhileItsExternalStorageIsUnavailable() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN); // the app's files folder is then null
		// onCreate runs again so the application starts up under the changed storage state. The
		// test passes if the splash still starts an activity.
		app.onCreate();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
	}

	@Test
	public void aPullReloadsTheHomeCouponsAndTheBannersStopTurningOnceTheTabIsGone() throws Exception {
		TestSupport.register(app);
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		final AdapterView<?> list = controller.get().findViewById(R.id.home_coupon_list);
		final ViewPager banners = controller.get().findViewById(R.id.advs_viewpage);
		TestSupport.until(() -> list.getCount() > 0 && banners.getAdapter() != null);

		final PullToRefreshScrollView pull = controller.get().findViewById(R.id.pull_refresh_scrollview);
		TestSupport.pull(pull);
		// Idling one second and then sleeping in real time finishes the refresh's wait without the
		// screen running again. At that point the list must show exactly the rows its adapter
		// holds.
		TestSupport.idle(1000);
		Thread.sleep(3000); // the refresh has waited its two seconds; the screen has not run since
		assertEquals("rows shown", list.getAdapter().getCount(), list.getCount());
		TestSupport.until(() -> !pull.isRefreshing());
		// When the refresh ends, the list is back at four rows, the same count the first load
		// gave.
		assertEquals(4, list.getCount());

		// Destroying the tab must stop the rotation. The current page is noted and must be
		// unchanged after idling longer than one turn.
		controller.pause().stop().destroy();
		int page = banners.getCurrentItem();
		TestSupport.idle(4000); // a banner turns every three seconds
		assertEquals(page, banners.getCurrentItem());
	}

	@Test
	public void withNoNetworkTheHomeTabShowsTheCachedPromotions() throws Exception {
		TestSupport.register(app);
		final HomePageActivity online = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		final AdapterView<?> list = online.findViewById(R.id.home_coupon_list);
		TestSupport.until(() -> list.getCount() > 0);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a second home tab must show as many promotions as the online one
		// loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomePageActivity offline = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		AdapterView<?> cached = offline.findViewById(R.id.home_coupon_list);
		assertEquals(list.getCount(), cached.getCount());
	}

	@Test
	public void anOlderAppIsOfferedTheUpdateAndMayPutItOff() throws Exception {
		TestSupport.register(app);
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The server offers version 1.1, so the update dialog appears. The negative button puts
		// the update off, and the home tab stays open.
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.until(() -> true);
		assertFalse(home.isFinishing());
	}
}
