package com.garrirel.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.MallModel;
import com.garrirel.ui.HomePageActivity;
import com.garrirel.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the mall area: the app's start, a home button press, a list's stores. */
class Home {

	/**
	 * What the splash screen does before the home tab: creates the database and registers the
	 * device, so that requests carry a token. A loading dialog left open by an earlier test's
	 * screen (LoadingView keeps it in a static) is let go first.
	 */
	static void start(UIApplication app) throws Exception {
		Field loading = LoadingView.class.getDeclaredField("mLoadingView");
		loading.setAccessible(true);
		loading.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getDBHelper();
		final byte[][] reply = new byte[1][];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = msg.getData().getByteArray("resp");
			}
		};
		app.getRequestBuilder().sendRegisterRequest(0, handler, app.getSettingsModel().service_Url + "/appapi/authorize/register", "test-device");
		TestSupport.until(() -> reply[0] != null);
		app.getParseResponce().RegisterResponce(reply[0]);
	}

	/** Presses a button of the home tab and starts the screen it opens. */
	static <T extends Activity> T open(int button, Class<T> type) {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.btnClick(home.findViewById(button));
		return started(home, type);
	}

	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The store names a list shows. */
	static List<String> stores(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MallModel) {
				names.add(((MallModel) item).getStore_name());
			}
		}
		return names;
	}

	/** Scrolls to the end of the list and lets it settle (which loads the next page). */
	static void scrollToEnd(PullToRefreshListView list) {
		int n = list.getRefreshableView().getAdapter().getCount();
		list.onScroll(list.getRefreshableView(), 0, n, n);
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down and lets go. */
	static void pull(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 600; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** The list position of a store. */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MallModel && name.equals(((MallModel) item).getStore_name())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}
}
