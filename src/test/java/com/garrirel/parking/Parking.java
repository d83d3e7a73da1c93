package com.garrirel.parking;

import android.app.Activity;
import android.view.View;

import com.garrirel.TestSupport;
import com.garrirel.smartymall.R;
import com.garrirel.ui.HomePageActivity;
import com.garrirel.ui.MyCarActivity;

import org.robolectric.Robolectric;

/** Test steps of the parking area. */
class Parking {

	/** Opens My car from the home tab's button and waits until it shows a bill or hands over. */
	static MyCarActivity myCar() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.btnClick(home.findViewById(R.id.btn7));
		final MyCarActivity car = TestSupport.started(home, MyCarActivity.class);
		// My car closes itself when it hands an unsettled record to the order payment screen, so
		// finishing is also an end state.
		TestSupport.until(() -> car.isFinishing() || shown(car, R.id.yes_parking) || shown(car, R.id.no_parking));
		return car;
	}

	static boolean shown(Activity a, int id) {
		// Only the view's own visibility counts, not its parents'.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
