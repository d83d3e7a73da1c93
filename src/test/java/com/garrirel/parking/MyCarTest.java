/*
 * Checks the My car screen of the seeded member against the shared test server. The first test
 * removes the bound plate and binds one again through AddPlatesActivity. The second checks that a
 * bill refresh fails cleanly with the server down. Results from the plate screen are handed back
 * with receiveResult, because Robolectric does not return them between separately built
 * activities.
 */
package com.garrirel.parking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.AddPlatesActivity;
import com.garrirel.ui.MyCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garrirel.TestSupport.text;
import static com.garrirel.parking.Parking.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

	/**
	 * Each test starts logged in as 13800138000, whose car shows as 粤A12345.
	 */
	@Before
	public void setUp() throws Exception {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
		TestSupport.login(app, MallServer.shared(), "13800138000");
	}

	@Test
	public void unbindingTheCarOpensAddPlatesWhichBindsAPlateAndRefusesABoundOne() throws Exception {
		final MyCarActivity car = Parking.myCar();
		assertEquals("粤A12345", text(car, R.id.tv_car_plate));
		// Clearing asks for confirmation first. The positive button unbinds the car, which hides
		// yes_parking and starts AddPlatesActivity.
		car.findViewById(R.id.ly_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.until(() -> !shown(car, R.id.yes_parking));
		Intent add = shadowOf(car).getNextStartedActivity();
		assertEquals(AddPlatesActivity.class.getName(), add.getComponent().getClassName());

		final AddPlatesActivity plates = Robolectric.buildActivity(AddPlatesActivity.class, add).setup().get();
		EditText plate = plates.findViewById(R.id.et_plate);
		// 粤B6688M is refused with a toast because another binding holds it. The lower-case 粤a12345
		// is then accepted, and the plate screen finishes with RESULT_OK.
		plate.setText("粤B6688M");
		plates.findViewById(R.id.tv_binding).performClick();
		TestSupport.until(() -> "该车辆已绑定".equals(ShadowToast.getTextOfLatestToast()));
		plate.setText("粤a12345");
		plates.findViewById(R.id.tv_binding).performClick();
		TestSupport.until(plates::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(plates).getResultCode());

		// RESULT_OK back on My car makes it load the bill again, so yes_parking returns and the
		// plate reads 粤A12345.
		shadowOf(car).receiveResult(add, Activity.RESULT_OK, null);
		TestSupport.until(() -> shown(car, R.id.yes_parking));
		assertEquals("粤A12345", text(car, R.id.tv_car_plate));
	}

	@Test
	public void aBillRefreshThatCannotReachTheServerStopsTheSpinner() throws Exception {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		MyCarActivity car = Parking.myCar();
		// The server goes down only after the screen has loaded, so just the refresh fails. The
		// progress dialog must show while it waits and must close once the communication-failed
		// toast appears.
		TestSupport.serverDown(app);
		car.findViewById(R.id.tv_yescar_refresh).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.until(() -> car.getString(R.string.msg_communication_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
