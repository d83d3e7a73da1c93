package com.garrirel.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of request bodies (AES/ECB/PKCS5Padding). Any key text is made a valid AES key:
 * its bytes are zero-padded to 16, 24 or 32 bytes (the smallest that holds them), and cut at 32.
 * The mall server derives the key the same way.
 */
public class Base64 {

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"));
		return cipher.doFinal(data);
	}

	static byte[] aesKey(byte[] key) {
		// A 20-byte key becomes 24 bytes, the last 4 of them zero. A 40-byte key is cut to its
		// first 32 bytes.
		int size = key.length <= 16 ? 16 : (key.length <= 24 ? 24 : 32);
		byte[] out = new byte[size];
		// The copy never exceeds either array, so short keys are left zero-filled.
		System.arraycopy(key, 0, out, 0, Math.min(key.length, size));
		return out;
	}
}
