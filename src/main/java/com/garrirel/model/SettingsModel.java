/*
 * Shared, mutable settings held in public fields; SettingsService saves and loads them, and
 * HttpsEngine reads and replaces cookie.
 */
package com.garrirel.model;

public class SettingsModel {
	public String service_Url;
	
	public String member_Url;
	
	public String mall_id;
	
	public String timeOut;
	
	public String securityTimeOut = "30";
	
	public String isNeedSecurityTimeOut = "0";
	
	public boolean rememberPassword;
	
	public String cookie;
	
	public String webviewCookie;
	
	public boolean checkWebviewLoginStatus = false;
	
	public long wifiConnectedTime = -1;
	
	public String wifiConnectFlag = "0";
	
	public int DB_Version = 1;
	
	public String DB_NAME = "";

	/**
	 * The void return makes this an ordinary method named like the class, not a constructor, so
	 * the field initialisers supply the defaults.
	 */
	public void SettingsModel(){
	
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
