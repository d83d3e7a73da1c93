package com.garrirel.coupons;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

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
}
