package com.garrirel.mall;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.OneKeyWifiActivity;
import com.garrirel.ui.WifiConnectSuccessedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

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
		mallWifi = app.getMetaDataValueFromAppByKey("wifi_name");
	}

	private static ScanResult network(String ssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		return r;
	}

	@Test
	public void inRangeItTurnsWifiOnJoinsTheMallNetworkOpensThePortalAndShowsTheTimeConnected() throws Exception {
		wifiManager.setWifiEnabled(false);
		wifi.setScanResults(Arrays.asList(network("neighbour"), network(mallWifi)));
		OneKeyWifiActivity a = Home.open(R.id.btn6, OneKeyWifiActivity.class);
		assertTrue(wifiManager.isWifiEnabled());
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("\"" + mallWifi + "\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID);
		assertEquals(View.GONE, a.findViewById(R.id.g_no_wifi).getVisibility());

		WebView web = a.findViewById(R.id.wifi_web);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		a.findViewById(R.id.connect_btn1).performClick();
		assertEquals(app.getMetaDataValueFromAppByKey("wifi_url"), shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		WifiConnectSuccessedActivity done = TestSupport.started(a, WifiConnectSuccessedActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((TextView) done.findViewById(R.id.connect_time)).getText().toString().matches("连接时间: 00:0\\d"));
	}

	@Test
	public void outOfRangeItSaysSoAndJoinsNothing() throws Exception {
		wifiManager.setWifiEnabled(true);
		wifi.setScanResults(Arrays.asList(network("neighbour")));
		OneKeyWifiActivity a = Home.open(R.id.btn6, OneKeyWifiActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.g_no_wifi).getVisibility());
		assertFalse(a.findViewById(R.id.connect_btn1).isClickable());
		assertNull(wifi.getLastEnabledNetwork());
	}
}
