package com.garrirel.mall;

import android.app.Activity;
import android.widget.ListView;

import com.garrirel.TestSupport;
import com.garrirel.model.MallModel;
import com.garrirel.ui.HomePageActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test steps of the mall area: a home button press, a list's stores. */
class Home {

	/** Presses a button of the home tab and starts the screen it opens. */
	static <T extends Activity> T open(int button, Class<T> type) {
		// A new home screen is built on each call.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The button's handler is called directly with its view.
		home.btnClick(home.findViewById(button));
		// This returns the screen the button started.
		return TestSupport.started(home, type);
	}

	/** The store names a list shows. */
	static List<String> stores(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Header and footer items are not stores and are left out.
			if (item instanceof MallModel) {
				names.add(((MallModel) item).getStore_name());
			}
		}
		return names;
	}

	/** The list position of a store. */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MallModel && name.equals(((MallModel) item).getStore_name())) {
				return i;
			}
		}
		// A missing store fails the test with its name.
		throw new AssertionError(name);
	}
}
