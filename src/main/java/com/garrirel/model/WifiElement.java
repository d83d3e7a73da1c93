package com.garrirel.model;

/**
 * One network found by a Wi-Fi scan.
 */
public class WifiElement {

	/**
	 * The network name is the only thing kept from the scan result.
	 */
	private String ssid;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
