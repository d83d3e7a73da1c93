/*
 * Adds up the bytes of every file under the app's internal cache folder, and under the external
 * one while storage is mounted, then turns the total into a short text with a unit.
 */
package com.garrirel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * The size of the app's caches (internal and external cache folders), as a text.
 */
public class DataCleanManager {

	/** "0.0Byte" when empty, otherwise in KB, MB or GB with two decimals. */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	private static long getFolderSize(File file) {
		long size = 0;
		// A null folder, or one that cannot be listed, counts as zero, so a missing external cache
		// adds nothing.
		File[] files = file == null ? null : file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
		}
		return size;
	}

	private static String getFormatSize(double size) {
		// Each step divides by 1024, and the first quotient below 1 picks the unit. For example,
		// 3,145,728 bytes gives 3072 KB, then 3 MB, printed as "3.00MB". Below 1024 bytes the raw
		// double is printed, as in "512.0Byte".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
