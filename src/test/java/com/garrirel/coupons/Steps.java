package com.garrirel.coupons;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Test steps of the coupon area. */
class Steps {

	/** The rows of a list (its header and footer left out). */
	static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				rows.add(list.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	/** Taps the row whose item is the given one. */
	static void tap(ListView list, Object row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == row) {
				list.performItemClick(null, i, 0);
			}
		}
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

	/**
	 * Pulls the list down and, once the refresh's two-second pause is over but before the main
	 * thread runs on, checks that the list was told of every change of its rows (else its next
	 * layout throws).
	 */
	static void pullAndCheck(PullToRefreshListView list) throws Exception {
		pull(list);
		idle(600);
		Thread.sleep(2500);
		ListView view = list.getRefreshableView();
		assertEquals("rows the list was told of", view.getAdapter().getCount(), view.getCount());
	}

	/** Lets the main thread run for a while, so that replies on their way arrive. */
	static void idle(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		TestSupport.until(() -> System.currentTimeMillis() >= end);
	}

	/** The mall server is down: the app's requests go to a closed port. */
	static void serverDown(UIApplication app) {
		app.getSettingsModel().service_Url = "https://127.0.0.1:1";
	}

	/** The mall server is back. */
	static void serverUp(UIApplication app) throws Exception {
		app.getSettingsModel().service_Url = MallServer.shared().url();
	}
}
