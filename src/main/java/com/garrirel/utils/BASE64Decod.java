package com.garrirel.utils;

/**
 * Base64 text of the encrypted request body, on one line.
 */
public class BASE64Decod {

	public static String encode(byte[] data) {
		// NO_WRAP gives one line with no line breaks and no trailing newline.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
