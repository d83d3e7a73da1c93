/*
 * Drives the mall app's one-key Wi-Fi screens under Robolectric. Each test fakes the radio state
 * and the scan list through the WifiManager shadow, then opens the screen. It works the portal
 * WebView's client callbacks by hand and idles the main looper to let delayed work run. setUp
 * points the app at the shared MallServer and runs TestSupport.register. It also reads the mall's
 * network name from the app metadata, so a test can place that network in range or leave it out.
 * The cases are joining in range, a portal load that fails once, the older WifiActivity screen,
 * and being out of range.
 */
package com.garrirel.mall;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.OneKeyWifiActivity;
import com.garrirel.ui.WifiActivity;
import com.garrirel.ui.WifiConnectSuccessedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's Wi-Fi is Robolectric's WifiManager shadow; the test plays the radio, the scan and the portal page's load. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyWifiTest {

	private UIApplication app;
	private WifiManager wifiManager;
	private ShadowWifiManager wifi;
	private String mallWifi;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
		TestSupport.register(app);
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi = shadowOf(wifiManager);
		// The name comes from the manifest metadata key "wifi_name", so the scan lists below match
		// whatever network the build is set up for.
		mallWifi = app.getMetaDataValueFromAppByKey("wifi_name");
	}

	/**
	 * Only SSID is filled in; the other ScanResult fields keep their defaults. The name alone is
	 * what these tests use to put a network in or out of range.
	 */
	private static ScanResult network(String ssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		return r;
	}

	@Test
	public void inRangeItTurnsWifiOnJoinsTheMallNetworkOpensThePortalAndShowsTheTimeConnected() throws Exception {
		// The radio starts off so the next assertion can show that opening the screen switched it
		// on.
		wifiManager.setWifiEnabled(false);
		wifi.setScanResults(Arrays.asList(network("neighbour"), network(mallWifi)));
		OneKeyWifiActivity a = Home.open(R.id.btn6, OneKeyWifiActivity.class);
		assertTrue(wifiManager.isWifiEnabled());
		// The enabled-state broadcast is sent by hand. The three seconds of main-looper time that
		// follow let the screen's work after that broadcast run before the joined network is
		// checked.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// getLastEnabledNetwork gives a pair whose first member is the network id, and that id is
		// looked up among the shadow's configurations. WifiConfiguration keeps SSIDs in quotes, so
		// a name such as Mall is stored as "Mall" with its quote marks.
		assertEquals("\"" + mallWifi + "\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID);
		assertEquals(View.GONE, a.findViewById(R.id.g_no_wifi).getVisibility());

		WebView web = a.findViewById(R.id.wifi_web);
		// Fires the client callbacks of a page that loaded without error, as the real portal
		// would.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		a.findViewById(R.id.connect_btn1).performClick();
		// Pressing connect must load the metadata value "wifi_url" into the portal view.
		assertEquals(app.getMetaDataValueFromAppByKey("wifi_url"), shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the success screen's intent be sent. That screen is then built from
		// the exact intent the one-key screen started.
		ActivityController<WifiConnectSuccessedActivity> done = Robolectric.buildActivity(WifiConnectSuccessedActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TextView time = done.get().findViewById(R.id.connect_time);
		// After two idle seconds the elapsed time is under ten seconds, so the text reads like
		// "连接时间: 00:02": "00:0" followed by a single digit.
		assertTrue(time.getText().toString().matches("连接时间: 00:0\\d"));

		// leaving the screen stops its clock: a connection time saved later is not read any more
		done.get().findViewById(R.id.title_left_bt).performClick();
		// Runs the rest of the lifecycle that a real back press would lead to, so the screen is
		// fully torn down before the clock is checked.
		done.pause().stop().destroy();
		String left = time.getText().toString();
		// 125000 ms is 2 min 5 s. A clock that still read the settings would change the text to
		// about 02:05, so an unchanged text after two more seconds shows that it stopped.
		app.getSettingsModel().wifiConnectedTime = System.currentTimeMillis() - 125000;
		app.getSettingsService().saveSettings();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(left, time.getText().toString());
	}

	@Test
	public void aPortalPageThatFailsOnceIsLoadedAgain() throws Exception {
		// Wi-Fi is already on and the mall network is the only one in range.
		wifiManager.setWifiEnabled(true);
		wifi.setScanResults(Arrays.asList(network(mallWifi)));
		OneKeyWifiActivity a = Home.open(R.id.btn6, OneKeyWifiActivity.class);
		a.findViewById(R.id.connect_btn1).performClick();
		WebView web = a.findViewById(R.id.wifi_web);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		// A failed load reports an error and then finishes on the same URL, as a WebView does. The
		// screen answers that pair with exactly one reload.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "", url);
		client.onPageFinished(web, url);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// A second finish with no error in between counts as a good load and must start
		// WifiConnectSuccessedActivity.
		client.onPageFinished(web, url);
		TestSupport.started(a, WifiConnectSuccessedActivity.class);
	}

	@Test
	public void theOlderWifiScreenLoadsThePortalOnlyWhenAskedAndLetsAFailedLoadBeTriedAgain() throws Exception {
		wifiManager.setWifiEnabled(true);
		// The current connection is made to look like the mall network, with a LAN address already
		// assigned.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("funcity@freewifi");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		wifi.setConnectionInfo(info);
		// A connection start ten minutes back (600000 ms) is stored in the CONNECT_TIME
		// preferences that the older screen reads.
		long started = System.currentTimeMillis() - 600000;
		app.getSharedPreferences("CONNECT_TIME", Context.MODE_PRIVATE).edit().putString("connect_time", "" + started).commit();
		// Sticky, so the connected event is delivered to a receiver even when it registers after
		// the broadcast was sent.
		app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		WifiActivity a = Robolectric.buildActivity(WifiActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = a.findViewById(R.id.web);
		// Opening the screen alone loads nothing; the portal waits for the connect button.
		assertNull(shadowOf(web).getLastLoadedUrl());
		// The stored start time is left as it was, not reset by the connected event.
		assertEquals("" + started, app.getSharedPreferences("CONNECT_TIME", Context.MODE_PRIVATE).getString("connect_time", ""));

		View connect = a.findViewById(R.id.connect_btn);
		connect.performClick();
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// After a failed load the button can be pressed again to retry.
		assertTrue(connect.isClickable());
	}

	@Test
	public void outOfRangeItSaysSoAndJoinsNothing() throws Exception {
		wifiManager.setWifiEnabled(true);
		wifi.setScanResults(Arrays.asList(network("neighbour")));
		OneKeyWifiActivity a = Home.open(R.id.btn6, OneKeyWifiActivity.class);
		// With only another network in range, the "no Wi-Fi" group shows and the connect button
		// stays disabled.
		assertEquals(View.VISIBLE, a.findViewById(R.id.g_no_wifi).getVisibility());
		assertFalse(a.findViewById(R.id.connect_btn1).isClickable());
		// No network was enabled, so no join was attempted.
		assertNull(wifi.getLastEnabledNetwork());
	}
}
