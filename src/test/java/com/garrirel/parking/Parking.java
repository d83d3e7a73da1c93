package com.garrirel.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.HomePageActivity;
import com.garrirel.ui.MyCarActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the parking area. */
class Parking {

	/** Opens My car from the home tab's button and waits until it shows a bill or hands over. */
	static MyCarActivity myCar() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.btnClick(home.findViewById(R.id.btn7));
		final MyCarActivity car = started(home, MyCarActivity.class);
		TestSupport.until(() -> car.isFinishing() || shown(car, R.id.yes_parking) || shown(car, R.id.no_parking));
		return car;
	}

	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Registers a device that no member has logged in on, as the splash screen does. */
	static void register(UIApplication app) throws Exception {
		final byte[][] reply = new byte[1][];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = msg.getData().getByteArray("resp");
			}
		};
		app.getRequestBuilder().sendRegisterRequest(0, handler, app.getSettingsModel().service_Url + "/appapi/authorize/register", "parking-guest-device");
		TestSupport.until(() -> reply[0] != null);
		app.getParseResponce().RegisterResponce(reply[0]);
	}
}
