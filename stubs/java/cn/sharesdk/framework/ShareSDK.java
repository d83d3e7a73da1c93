package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK (third-party sign-in and sharing), which cannot be had here: it knows the
 * platforms the app names and keeps each one's signed-in account in the app's own preferences.
 */
public class ShareSDK {

	private static Context context;

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	static Context context() {
		return context;
	}

	/** The platform of that name ("Wechat", "QQ", "SinaWeibo"), or null for one it does not know. */
	public static synchronized Platform getPlatform(String name) {
		if (!"Wechat".equals(name) && !"QQ".equals(name) && !"SinaWeibo".equals(name)) {
			return null;
		}
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}
}
