/*
 * Encrypts and decrypts strings with DES under the fixed KEY constant. encode turns the string's
 * default-charset bytes into Base64 text, and decode runs the same steps in reverse order. Both
 * methods rebuild the key and cipher on every call, so they share only the two constants. Any
 * failure, including a null argument, is rethrown as a RuntimeException that wraps the cause.
 */
package com.garrirel.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CyptoUtils {
    /** KEY */
    public static final String KEY = "DES_KEY_PLACEHOLDER";
    /** 算法 */
    public static final String ALGORITHM_DES = "DES";

    /**
     * DES 加密
     * @param data 明文数据
     * @return 密文数据
     */
    public static String encode(String data) {
        try {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec takes only the first 8 bytes of KEY, and throws if there are fewer than 8
            // bytes, which then surfaces as the wrapped RuntimeException.
            DESKeySpec deskey = new DESKeySpec(KEY.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(ALGORITHM_DES);
            SecretKey key = keyFactory.generateSecret(deskey);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            // Android's Base64 DEFAULT flag inserts line breaks in long output, and decode accepts
            // them because it uses the same flag.
            return android.util.Base64.encodeToString(cipher.doFinal(data.getBytes()), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException("加密错误，错误信息：", e);
        }
    }

    /**
     * DES 解密
     * @param cryptData 密文数据
     * @return 明文数据
     */
    public static String decode(String cryptData) {
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec deskey = new DESKeySpec(KEY.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
            SecretKey key = keyFactory.generateSecret(deskey);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.DECRYPT_MODE, key, sr);

            // The plaintext is rebuilt with the platform default charset, just as encode read it,
            // so a round trip gives back the same text only where both ends share that charset.
            String decryptedData = new String(cipher.doFinal(android.util.Base64.decode(cryptData, android.util.Base64.DEFAULT)));
            return decryptedData;
        } catch (Exception e) {
            throw new RuntimeException("解密错误，错误信息：", e);
        }
    }
}
