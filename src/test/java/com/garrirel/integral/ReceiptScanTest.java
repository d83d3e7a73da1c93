/*
 * Follows a receipt scan from the home screen to the points screen under Robolectric. The home
 * button starts CaptureActivity for a result, and the test feeds the scanner's camera a built
 * preview frame that holds a QR code. The scanner's result intent is then delivered back to home,
 * which opens IntegralCaptureActivity. A second test opens the points screen directly with a
 * scanResult that the server refuses.
 */
package com.garrirel.integral;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.CaptureActivity;
import com.garrirel.ui.HomePageActivity;
import com.garrirel.ui.IntegralCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a receipt for points: the scanner reads it, the order is saved and its points shown. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptScanTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer server = MallServer.shared();
		server.pointAppAt(app);
		TestSupport.login(app, server, "13800138000");
	}

	@Test
	public void aScannedReceiptEarnsItsPoints() throws Exception {
		HomePageActivity home = Steps.start(HomePageActivity.class, new Intent(app, HomePageActivity.class));
		home.findViewById(R.id.btn_right).performClick();
		// The intent home started for a result is kept so the scanner's result can later be
		// delivered back against that same intent.
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		CaptureActivity scanner = Steps.start(CaptureActivity.class, scan);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The callbacks are copied into a new list first, so callbacks added or removed while
		// surfaceCreated runs do not change the list being looped over.
		for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
			callback.surfaceCreated(surface);
		}
		// The scanner's Camera is read by reflection from its field named camera, after the
		// surface has been created.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Steps.frame builds an NV21 frame of the preview size with the QR code centred at three
		// quarters of the shorter side. For example, a 640x480 preview gets a 360-pixel code.
		shadowOf(camera).invokePreviewCallback(Steps.frame("XYR9MD3T6W", size.width, size.height));
		// The scanner has already finished with RESULT_OK right after the preview callback, with
		// no looper idle in between.
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		IntegralCaptureActivity points = TestSupport.started(home, IntegralCaptureActivity.class);
		TestSupport.until(() -> TestSupport.text(points, R.id.tv_integral).equals("156"));
		// The points show as 156, while the message carries the full amount 156.50.
		assertEquals("感谢您在粤式茶餐厅消费156.50", TestSupport.text(points, R.id.balance_tv));
	}

	@Test
	public void aReceiptAlreadyUsedIsRefusedWithTheServersMessage() throws Exception {
		IntegralCaptureActivity points = Steps.start(IntegralCaptureActivity.class,
				new Intent(app, IntegralCaptureActivity.class).putExtra("scanResult", "XYR2JF5V9Q"));
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该小票已积过分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// wh_bg is still visible behind the refusal dialog, and confirming the dialog finishes the
		// screen.
		assertEquals(View.VISIBLE, points.findViewById(R.id.wh_bg).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.until(points::isFinishing);
	}
}
