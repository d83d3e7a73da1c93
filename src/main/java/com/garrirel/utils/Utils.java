package com.garrirel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by every screen: network and device facts, text checks and the date
 * texts built from the server's timestamps (seconds or milliseconds).
 */
public class Utils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Exactly 11 digits: a 1, then 3 to 9, then nine more digits, with nothing before or after.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" when the package manager does not know this package.
			return "";
		}
	}

	public static boolean notBlank(String str) {
		// A text of spaces only counts as blank, and so does null.
		return str != null && str.trim().length() > 0;
	}

	public static String getCurrentDateTime() {
		// The fixed locale keeps the digits and the pattern the same whatever the device language.
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
	}

	/**
	 * 1 when d1 is later than d2, -1 when earlier, 0 when equal or either is not a date.
	 */
	public static int compare_date(String d1, String d2) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_TIME, Locale.CHINA);
			// Both texts must match the full pattern. A parse error or a null lands in the catch
			// and gives 0, the same answer as equal.
			long diff = df.parse(d1).getTime() - df.parse(d2).getTime();
			return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** A timestamp text in seconds (below 1e11) or milliseconds; null when it is not a number. */
	private static Date toDate(String ts) {
		try {
			long t = Long.parseLong(ts.trim());
			// 1500000000 is read as seconds and multiplied by 1000. 1500000000000 is already
			// milliseconds and used as it is.
			return new Date(t < 100000000000L ? t * 1000 : t);
		} catch (Exception e) {
			return null;
		}
	}

	private static String format(String ts, String pattern) {
		Date d = toDate(ts);
		// A null or non-numeric timestamp gives "", never null.
		return d == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	public static String timeStamp2Date(String ts) {
		return format(ts, DATE_TIME);
	}

	public static String timeStamp2DateWithoutTime(String ts) {
		return format(ts, "yyyy-MM-dd");
	}

	public static String timeStamp3(String ts) {
		return format(ts, "yyyy-MM-dd HH:mm");
	}

	public static String timeStamp(String ts) {
		return format(ts, "HH:mm");
	}

	/**
	 * "今天 HH:mm" or "昨天 HH:mm" for a "yyyy-MM-dd HH:mm" text of today or yesterday, else the
	 * text itself.
	 */
	public static String formatDateTime(String time) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
			Calendar day = Calendar.getInstance();
			day.setTime(d);
			Calendar today = Calendar.getInstance();
			String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
			if (sameDay(day, today)) {
				return "今天 " + hm;
			}
			// Calendar carries a step back across month and year ends, so 1 January becomes 31
			// December. sameDay also compares the year.
			today.add(Calendar.DAY_OF_MONTH, -1);
			if (sameDay(day, today)) {
				return "昨天 " + hm;
			}
		} catch (Exception e) {
			// not a date: given back as it came
		}
		// A null input gives "".
		return time == null ? "" : time;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static String changeweek(String ts) {
		Date d = toDate(ts);
		if (d == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the array
		// from 周日.
		return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * "X天Y小时Z分" between two "yyyy-MM-dd HH:mm:ss" texts, whichever is later.
	 */
	public static String getDistanceTime(String a, String b) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_TIME, Locale.CHINA);
			// The order of the two texts does not matter, and seconds are dropped. 1565 minutes
			// gives "1天2小时5分".
			long min = Math.abs(df.parse(a).getTime() - df.parse(b).getTime()) / 60000;
			return (min / 1440) + "天" + (min / 60 % 24) + "小时" + (min % 60) + "分";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "hours#minutes" from start to end ("yyyy-MM-dd HH:mm:ss" texts), "0#0" when either is not a
	 * date.
	 */
	public static String getDistanceTime2(String start, String end) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_TIME, Locale.CHINA);
			long min = Math.abs(df.parse(end).getTime() - df.parse(start).getTime()) / 60000;
			// Hours are not capped at a day: 1565 minutes gives "26#5".
			return (min / 60) + "#" + (min % 60);
		} catch (Exception e) {
			return "0#0";
		}
	}

	public static String DecimalFormat2(float value) {
		// Always two decimals (3f gives "3.00"). The decimal separator follows the device locale.
		return new DecimalFormat("0.00").format(value);
	}

	public static boolean isWeixinAvilible(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isValidPhone(String mobile) {
		return mobile != null && PHONE.matcher(mobile).matches();
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
