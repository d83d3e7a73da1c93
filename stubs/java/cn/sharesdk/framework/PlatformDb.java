package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for ShareSDK's store of a platform's signed-in account (see ShareSDK). */
public class PlatformDb {

	private final SharedPreferences prefs;

	PlatformDb(Context context, String platform) {
		prefs = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, "");
	}

	void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getUserId() {
		return get("userID");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}

	/** "m" or "f". */
	public String getUserGender() {
		return get("gender");
	}

	boolean isValid() {
		return getUserId().length() > 0;
	}

	void removeAccount() {
		prefs.edit().clear().commit();
	}
}
