package com.garrirel.coupons;

import android.widget.ListView;

import com.garrirel.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Test steps of the coupon area. */
class Steps {

	/** The rows of a list (its header and footer left out). */
	static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		// With no adapter set, the result is an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Headers and footers added without data give null items, so skipping nulls leaves
			// just the rows.
			if (list.getAdapter().getItem(i) != null) {
				rows.add(list.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	/** Taps the row whose item is the given one. */
	static void tap(ListView list, Object row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared by identity, and every position holding that item is clicked.
			if (list.getAdapter().getItem(i) == row) {
				// The position counts headers, as the adapter does.
				list.performItemClick(null, i, 0);
			}
		}
	}

	/**
	 * Pulls the list down and, once the refresh's two-second pause is over but before the main
	 * thread runs on, checks that the list was told of every change of its rows (else its next
	 * layout throws).
	 */
	static void pullAndCheck(PullToRefreshListView list) throws Exception {
		TestSupport.pull(list);
		// 600 ms with the looper running lets the pull start its refresh.
		TestSupport.idle(600);
		// 2500 ms of real sleep with the looper stopped: the two-second pause has ended, but
		// nothing it posted has run yet.
		Thread.sleep(2500);
		ListView view = list.getRefreshableView();
		assertEquals("rows the list was told of", view.getAdapter().getCount(), view.getCount());
	}
}
