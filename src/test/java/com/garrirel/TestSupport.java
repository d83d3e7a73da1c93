package com.garrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garrirel.http.HttpMsg;
import com.garrirel.ui.MainTabActivity;
import com.garrirel.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: starting screens, reading and scrolling them, waiting for the app's requests to
 * come back, and logging a member in through the app's own request builder and parser.
 */
public class TestSupport {

	/**
	 * The screen of the tab host's current tab. Robolectric cannot run a TabActivity's child
	 * activities, so the test plays that part of the host: it starts the tab's own intent.
	 */
	public static Activity currentTab(MainTabActivity tabs) throws Exception {
		// The current tab picks the field: tab 0 reads oneIntent, tab 1 twoIntent, tab 2
		// threeIntent. A fourth tab would run past this array.
		String[] intents = {"oneIntent", "twoIntent", "threeIntent"};
		Field field = MainTabActivity.class.getDeclaredField(intents[tabs.getTabHost().getCurrentTab()]);
		field.setAccessible(true);
		Intent intent = (Intent) field.get(tabs);
		// The class comes from the intent's component and the intent itself is passed along, so
		// the screen sees the tab's extras.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** The screen the activity started last, checked for its type and started. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns the one
		// after it. If nothing was started, next is null and the line after throws instead of
		// failing the assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls to the end of the list and lets it settle (which loads the next page). */
	public static void scrollToEnd(PullToRefreshListView list) {
		int n = list.getRefreshableView().getAdapter().getCount();
		// First visible 0, visible n, total n: the whole list counts as on screen, so its last row
		// is visible.
		list.onScroll(list.getRefreshableView(), 0, n, n);
		// The list checks for its last row when scrolling comes to rest, so onScroll alone loads
		// nothing.
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Twenty seconds in all, spent in rounds of 20 ms of looper time plus 20 ms of real sleep.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// the device's clock moves on as the real one does, so animations and delays run
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			// Real time for the request threads to answer; without it the loop would spin on the
			// looper alone.
			Thread.sleep(20);
		}
		// Runs what the reply posted on its way in, so that it has run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Pulls the list (or scroll view) down and lets go. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// All events share time t: down at y 10, moves in 40 px steps up to 600, up at 600, a pull
		// of 590 px.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 600; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Lets the main thread run for a while, so that replies on their way arrive. */
	public static void idle(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() >= end);
	}

	/** The mall server is down: the app's requests go to a closed port. */
	public static void serverDown(UIApplication app) {
		// Nothing is expected to listen on port 1, so every request fails instead of reaching the
		// mall server.
		app.getSettingsModel().service_Url = "https://127.0.0.1:1";
	}

	/** The mall server is back. */
	public static void serverUp(UIApplication app) throws Exception {
		app.getSettingsModel().service_Url = MallServer.shared().url();
	}

	/** The last SMS code the server's SMS stand-in printed for this mobile. */
	public static String smsCode(MallServer server, String mobile) throws Exception {
		return smsCode(server, mobile, 0);
	}

	/** The SMS code printed for this mobile after the first {@code from} console lines. */
	public static String smsCode(final MallServer server, String mobile, final int from) throws Exception {
		// Only lines from index from on are read, and the last match wins, so a newer code
		// replaces an older one.
		final String prefix = "SMS to " + mobile + ": ";
		final String[] code = new String[1];
		until(() -> {
			for (String line : server.console().subList(from, server.console().size())) {
				if (line.startsWith(prefix)) {
					code[0] = line.substring(prefix.length()).trim();
				}
			}
			return code[0] != null;
		});
		return code[0];
	}

	public interface Request {
		void send(Handler handler);
	}

	/** Sends one request through the app's RequestBuilder and waits for the reply's bytes. */
	public static byte[] call(Request request) throws Exception {
		final byte[][] reply = new byte[1][];
		// The handler is on the main looper, so handleMessage runs only while until idles that
		// looper.
		request.send(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Only what 1 carries the reply under "resp". Any other what is stored as an empty
				// array, so a failed request ends the wait and returns zero bytes instead of
				// timing out.
				reply[0] = msg.what == 1 ? msg.getData().getByteArray("resp") : new byte[0];
			}
		});
		until(() -> reply[0] != null);
		return reply[0];
	}

	/** Registers the device as the splash screen does, when it has no token yet. */
	public static void register(final UIApplication app) throws Exception {
		// Skipped once a token is held, so later calls in the same test reuse it.
		if (!Utils.notBlank(app.getUserModel().token)) {
			app.getParseResponce().RegisterResponce(call(h -> app.getRequestBuilder().sendRegisterRequest(0, h,
					app.getSettingsModel().service_Url + "/appapi/authorize/register", Utils.getAndroidId(app))));
		}
	}

	/** Logs the mobile's member in as LoginActivity does and keeps the id; returns the custom_id. */
	public static String login(final UIApplication app, MallServer server, final String mobile) throws Exception {
		register(app);
		final String base = app.getSettingsModel().service_Url + "/smartMall/appapi/custom";
		// The console size is taken before the code is asked for, so codes from earlier logins of
		// this mobile are not picked up.
		int from = server.console().size();
		call(h -> app.getRequestBuilder().sendMobilecodeRequest(0, h, base + "/sendLoginCaptcha", mobile, app));
		final String code = smsCode(server, mobile, from);
		String customId = app.getParseResponce().loginResponce(call(h -> app.getRequestBuilder().sendLoginRequest(0, h, base + "/member/login", mobile, code, app)));
		// The failure message is whatever the parser left in HttpMsg.result_msg.
		assertTrue(HttpMsg.result_msg, customId != null);
		app.getUserModel().mobile = mobile;
		app.getUserModel().custom_id = customId;
		app.getUserModel().loginStatus = true;
		app.getUserService().saveUser();
		return customId;
	}
}
