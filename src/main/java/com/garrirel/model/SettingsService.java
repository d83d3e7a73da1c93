/*
 * Copies SettingsModel fields to and from a private SharedPreferences file. saveSettings writes
 * eleven fields in one editor commit. loadSettings reads nine of them back, using fixed defaults
 * for missing keys, and leaves timeOut, DB_Version and the fields that are never saved unchanged.
 * Both methods catch every exception and only log it, so callers get no failure signal.
 */
package com.garrirel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SettingsService {

	private static final String TAG = "SettingsService";

	/**
	 * Name of the preferences file; changing it makes loading start from defaults, because earlier
	 * values stay in the old file.
	 */
	private static final String SECTION_NAME = "settingsmodel20121203";
	
	private static final String KEY_ISSAVEPASSWORD = "isSavePassword";
	
	private static final String KEY_SERVICE_URL = "service_Url";

	private static final String KEY_MALL_ID = "mall_id";
	
	private static final String KEY_MEMBER_URL = "member_Url";
	
	private static final String KEY_TIMEOUT = "timeOut";
	
	private static final String KEY_DBVERSION = "dbVersion";
	
	private static final String KEY_SECURITYTIMEOUT = "securityTimeOut";
	
	private static final String KEY_ISNEEDSECURITYTIMEOUT = "isNeedSecurityTimeOut";
	
	private static final String KEY_COOKIE = "cookie";
	
	private static final String KEY_WIFI_CONNECTED_TIME = "wifiConnectedTime";
	
	private static final String KEY_WIFI_CONNECT_FLAG = "wifiConnectFlag";

	private Context ctx;

	private SettingsModel settingsModel;

	public SettingsService(Context context, SettingsModel settings) {
		super();
		ctx = context;
		settingsModel = settings;
	}

	public void saveSettings() {
		try {
			// MODE_PRIVATE is a static constant reached through the instance, hence the
			// static-access suppression; it limits the file to this app.
			@SuppressWarnings("static-access")
			SharedPreferences settings = ctx.getSharedPreferences(SECTION_NAME,
					ctx.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(KEY_SERVICE_URL, settingsModel.service_Url);
			
			editor.putString(KEY_MEMBER_URL, settingsModel.member_Url);
			
			editor.putString(KEY_MALL_ID, settingsModel.mall_id);
			
			editor.putString(KEY_TIMEOUT, settingsModel.timeOut);
			
			editor.putInt(KEY_DBVERSION, settingsModel.DB_Version);
			
			editor.putString(KEY_SECURITYTIMEOUT, settingsModel.securityTimeOut);
			
			editor.putString(KEY_ISNEEDSECURITYTIMEOUT, settingsModel.isNeedSecurityTimeOut);
			
			editor.putBoolean(KEY_ISSAVEPASSWORD, settingsModel.rememberPassword);
			
			editor.putString(KEY_COOKIE, settingsModel.cookie);
			
			editor.putLong(KEY_WIFI_CONNECTED_TIME, settingsModel.wifiConnectedTime);
			
			editor.putString(KEY_WIFI_CONNECT_FLAG, settingsModel.wifiConnectFlag);

			// commit writes synchronously on the calling thread and applies all the puts together.
			editor.commit();

		} catch (Exception ex) {
			 Log.e(TAG, ex.getMessage(), ex);
		}
	}

	public void loadSettings() {

		// If a get throws partway through, the fields read before it keep their new values and the
		// rest keep their old ones.
		try {
			@SuppressWarnings("static-access")
			SharedPreferences settings = ctx.getSharedPreferences(SECTION_NAME,
					ctx.MODE_PRIVATE);

			
			// Each get returns the stored value, or the given default when the key is absent; for
			// example, on first launch mall_id becomes "1".
			settingsModel.service_Url = settings.getString(KEY_SERVICE_URL,
					"https://appapi.mall-service.example");
			
			settingsModel.member_Url = settings.getString(KEY_MEMBER_URL,
					 "https://member.mall-service.example");
			
			settingsModel.mall_id = settings.getString(KEY_MALL_ID, "1");
			
			
			// With nothing stored, the model's own defaults ("30" and "0") are kept.
			settingsModel.securityTimeOut = settings.getString(KEY_SECURITYTIMEOUT, "30");
			
			settingsModel.isNeedSecurityTimeOut = settings.getString(KEY_ISNEEDSECURITYTIMEOUT, "0");
			
			settingsModel.rememberPassword = settings.getBoolean(KEY_ISSAVEPASSWORD, false);

			settingsModel.cookie = settings.getString(KEY_COOKIE, "");
			
			// The -1 default matches the SettingsModel initialiser, so a fresh install sees the
			// same value either way.
			settingsModel.wifiConnectedTime = settings.getLong(KEY_WIFI_CONNECTED_TIME, -1);
			
			settingsModel.wifiConnectFlag = settings.getString(KEY_WIFI_CONNECT_FLAG, "0");
		} catch (Exception ex) {

			 Log.e(TAG, ex.getMessage(), ex);
		}
	}
}
