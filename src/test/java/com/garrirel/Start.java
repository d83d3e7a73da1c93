/*
 * Runs as a JUnit test under Robolectric and, through main, as a plain program whose exit code is
 * 0 only when the test passed. The test starts the shared mall server and points the app at it. It
 * then launches the app's launcher activity and follows each activity started next: the splash's
 * successor, the guide, whose pages it visits and whose enter button it taps, and then the tab
 * host. On the home tab it waits for the promotion list and banners, then prints them with any
 * dialog shown. Every screen is printed as the visible texts that texts gathers.
 */
package com.garrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrirel.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): runs the app as its users meet it, in Robolectric, against the mall
 * server stand-in. It starts MainActivity through the manifest's launcher intent, follows the
 * screens it opens (first-run guide, then the tab host with the home tab) and prints what each
 * one shows. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer server = MallServer.shared();
		server.pointAppAt(app);
		System.out.println("mall server: " + server.url());

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity splash = start(launcher);
		// until waits until the splash has queued its next activity; taking it earlier would give
		// null.
		TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Activity guide = start(shadowOf(splash).getNextStartedActivity());
		ViewPager pager = guide.findViewById(com.garrirel.smartymall.R.id.viewpager);
		Set<String> pages = new LinkedHashSet<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Selecting each page makes the pager create it and its neighbours. The set drops
			// pages that reappear as neighbours and keeps the order in which they were first seen.
			pager.setCurrentItem(i);
			for (int c = 0; c < pager.getChildCount(); c++) {
				pages.add(texts(pager.getChildAt(c)));
			}
		}
		System.out.println("  guide pages: " + pages);
		View enter = guide.findViewById(com.garrirel.smartymall.R.id.image_btton);
		System.out.println("  enter button " + (enter.getVisibility() == View.VISIBLE ? "shown" : "hidden") + " on the last page; tapping it");
		enter.performClick();

		MainTabActivity tabs = (MainTabActivity) start(shadowOf(guide).getNextStartedActivity());
		// The parent of the first tab button holds the tab bar, so its texts show the tab labels
		// together.
		System.out.println("  tab bar: " + texts((View) tabs.findViewById(com.garrirel.smartymall.R.id.main_tab_one).getParent()));
		final Activity home = TestSupport.currentTab(tabs);
		System.out.println("== " + home.getClass().getSimpleName() + " (home tab): " + texts(home.getWindow().getDecorView()));
		final AdapterView<?> list = home.findViewById(com.garrirel.smartymall.R.id.home_coupon_list);
		final ViewPager banners = home.findViewById(com.garrirel.smartymall.R.id.advs_viewpage);
		// The list and banners fill only after the server replies, so the prints below wait for
		// both.
		TestSupport.until(() -> list.getCount() > 0 && banners.getAdapter() != null);
		// getLatestAlertDialog is null when no dialog was shown, so the dialog line is printed
		// only when one appeared.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		if (update != null) {
			System.out.println("  dialog: " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage());
		}
		System.out.println("  banners from the server: " + banners.getAdapter().getCount());
		for (int i = 0; i < list.getCount(); i++) {
			// collect skips an AdapterView's children, so each row is built here through getView
			// with no recycled view.
			System.out.println("  promotion " + (i + 1) + ": " + texts(list.getAdapter().getView(i, null, list)));
		}
		// Ends the node process now rather than leaving it to MallServer's shutdown hook.
		server.stop();
	}

	/** Starts the activity an intent names, shows it and prints its title and texts. */
	private static Activity start(Intent intent) throws Exception {
		// The intent's component names the class, which must be an Activity. buildActivity with
		// setup then creates, starts and resumes it and makes it visible.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("== " + type.getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
		return activity;
	}

	/** The visible texts of a view tree, in order. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		// trim drops the leading space that the first bracket adds.
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view is left out together with all its children.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append("]");
		}
		// AdapterViews are not walked, because their rows are printed through the adapter instead.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
