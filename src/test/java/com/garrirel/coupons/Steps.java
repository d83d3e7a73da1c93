package com.garrirel.coupons;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the coupon area. */
class Steps {

	/** Registers the device as the splash screen does, so that requests carry a token. */
	static void register(UIApplication app) throws Exception {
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

	/** The screen the activity started last, checked for its type and started. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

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

	/** Scrolls to the end of the list and lets it settle (which loads the next page). */
	static void scrollToEnd(PullToRefreshListView list) {
		int n = list.getRefreshableView().getAdapter().getCount();
		list.onScroll(list.getRefreshableView(), 0, n, n);
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
