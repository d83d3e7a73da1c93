/*
 * Both public methods pass to encode, which has zxing's MultiFormatWriter build a bit matrix of
 * the text in UTF-8. Each set module becomes a black pixel and each clear one white, and the array
 * is copied into a new bitmap. Any encoding failure is caught and yields null.
 */
package com.garrirel.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * QR and bar code pictures of a text, drawn with zxing core; null when the text cannot be encoded.
 */
public class BitmapUtil {

	private static final int QR_SIZE = 400;

	public static Bitmap createQRCode(String content) {
		return encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
	}

	/** A Code 128 bar code, four fifths of the screen wide. */
	public static Bitmap createBarCode(String content, Context context) {
		// On a 1080-pixel-wide screen this gives a bar code 864 pixels wide and 288 high.
		int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		return encode(content, BarcodeFormat.CODE_128, width, width / 3);
	}

	private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
			// The bitmap takes the matrix's own size, which zxing can make larger than asked when
			// the code needs more room.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Pixels go row by row, so index y * w + x matches the stride w given to
					// setPixels.
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
