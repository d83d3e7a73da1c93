/*
 * Tests the self-help points flow. The app shows a QR code for the member, the shared MallServer
 * is told that a till scanned it, and the app learns the result by polling STATUS. Codes are read
 * back from the ImageViews with Steps.decode, and polls are counted with Steps.requests over the
 * console lines logged since a marked size. The main looper is advanced with idleFor, followed by
 * a one-second real sleep, before requests are counted.
 */
package com.garrirel.integral;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.MyQuickmarkActivity;
import com.garrirel.ui.SelfHelpIntegralActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-help points: the member's code as QR, the till scans it, the screen shows the points. */
@RunWith(RobolectricTestRunner.class)
public class SelfHelpPointsTest {

	private UIApplication app;

	private MallServer server;

	/**
	 * This is the status poll's path. Steps.requests counts console lines that start with this
	 * path followed by a space.
	 */
	private static final String STATUS = "/smartMall/appapi/account/orderResposeStatus";

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
		TestSupport.login(app, server, "13800138000");
	}

	@Test
	public void theTillScansTheShownCodeAndThePointsEarnedAppear() throws Exception {
		SelfHelpIntegralActivity screen = Steps.start(SelfHelpIntegralActivity.class, new Intent(app, SelfHelpIntegralActivity.class));
		// Steps.hasCode turns true once the image holds a BitmapDrawable, that is, once the code
		// has been drawn.
		TestSupport.until(() -> Steps.hasCode((ImageView) screen.findViewById(R.id.img_qr_code)));
		String code = Steps.decode((ImageView) screen.findViewById(R.id.img_qr_code));
		// Reports the shown code to the server as scanned by a till for store 12 and amount
		// 230.50, and the reply must contain "result":true.
		assertTrue(server.standIn("/stand-in/till/scan", "{\"qcode\":\"" + code + "\",\"store_id\":\"12\",\"amount\":\"230.50\"}").contains("\"result\":true"));

		// Eight seconds of looper time covers at least one tick of the poll, which runs every 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		TestSupport.until(() -> shadowOf(app).getLatestPopupWindow() != null);
		View result = shadowOf(app).getLatestPopupWindow().getContentView();
		// The amount 230.50 shows as 230 points, and the amount itself is displayed exactly as
		// sent.
		assertEquals("230", Steps.text(result, R.id.txt_integral));
		assertEquals("跃动体育", Steps.text(result, R.id.txt_shop_name));
		assertEquals("230.50", Steps.text(result, R.id.txt_amount));
		result.findViewById(R.id.txt_back_btn).performClick();
		// The popup's back button finishes the self-help screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theMemberCardShowsTheMemberCodeAndTheSelfHelpCodeTab() throws Exception {
		MyQuickmarkActivity card = Steps.start(MyQuickmarkActivity.class, new Intent(app, MyQuickmarkActivity.class).putExtra("code", "8800001001"));
		assertEquals("8800001001", Steps.decode((ImageView) card.findViewById(R.id.img_quickmark)));

		card.findViewById(R.id.btn_self_help_qr).performClick();
		TestSupport.until(() -> Steps.hasCode((ImageView) card.findViewById(R.id.img_qr_code)));
		// The self-help code starts with SH, unlike the member code 8800001001 shown in the first
		// tab.
		assertTrue(Steps.decode((ImageView) card.findViewById(R.id.img_qr_code)).startsWith("SH"));

		// tapping the tab again keeps one poll of the till's result: a request each 5 s
		card.findViewById(R.id.btn_self_help_qr).performClick();
		// The mark is taken after the second tap. At one request each 5 s, 19 s of looper time
		// allows polls at 5, 10 and 15 s, so 3 proves there is one poll, where two polls would
		// give 6.
		int from = server.console().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		Thread.sleep(1000);
		assertEquals(3, Steps.requests(server, from, STATUS));
	}

	@Test
	public void leavingBeforeTheCodeArrivesStartsNoPoll() throws Exception {
		ActivityController<MyQuickmarkActivity> card = Robolectric.buildActivity(MyQuickmarkActivity.class,
				new Intent(app, MyQuickmarkActivity.class).putExtra("code", "8800001001")).setup();
		// The mark is taken before the tap so the single loadCode request can be counted from it.
		int from = server.console().size();
		card.get().findViewById(R.id.btn_self_help_qr).performClick();
		ShadowLooper.idleMainLooper();
		// the user leaves at once; the account check's reply still asks for the code
		card.pause().stop().destroy();
		// Waiting for the loadCode request, plus a short idle, lets its reply arrive after the
		// activity has been destroyed.
		TestSupport.until(() -> Steps.requests(server, from, "/smartMall/appapi/account/loadCode") == 1);
		TestSupport.idle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		Thread.sleep(1000);
		// No status requests over 19 s shows that the code reply after destroy did not start the
		// poll.
		assertEquals(0, Steps.requests(server, from, STATUS));
	}
}
