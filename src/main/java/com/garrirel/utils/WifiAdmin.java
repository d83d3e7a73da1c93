package com.garrirel.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The device's Wi-Fi (WifiManager): switching it on, scanning and joining a network.
 */
public class WifiAdmin {

	public enum WifiCipherType {
		WIFICIPHER_NOPASS
	}

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context keeps the manager from holding on to an activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	public boolean isWifiEanbled() {
		return mWifiManager.isWifiEnabled();
	}

	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			// Switching on is asynchronous. Wi-Fi may still be off when this returns.
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		// Results arrive later. Until then, getWifiList still returns the previous scan.
		mWifiManager.startScan();
	}

	/** The results of the last scan. */
	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/** The saved configuration of the network named ssid, or null. */
	public WifiConfiguration IsExsits(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved SSIDs are stored in double quotes, so the name is quoted before comparing.
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	/** Saves the network (an open one: pwd is not used) and joins it. */
	public boolean Connect(String ssid, String pwd, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// No key management means an open network.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int netId = mWifiManager.addNetwork(config);
		// addNetwork gives -1 when the network is refused. Passing true asks to join this network
		// and turns the others off.
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}

	/** Joins a saved network. */
	public boolean Connect(WifiConfiguration config) {
		return mWifiManager.enableNetwork(config.networkId, true);
	}

	/** The dotted form of an address as WifiInfo gives it; "" for 0 (no address). */
	public String ipIntToString(int ip) {
		if (ip == 0) {
			return "";
		}
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
