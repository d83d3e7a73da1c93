package com.garrirel.integral;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/** Test steps of the points area: starting screens, reading lists, codes and texts. */
class Steps {

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the screen through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ListView list(Activity a, int id) {
		// The lists are pull-to-refresh wrappers. The inner ListView holds the adapter and the
		// header rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** What each model row of a list shows under the given reading; header rows are left out. */
	static <M> List<String> rows(ListView list, Class<M> type, Function<M, String> read) {
		List<String> rows = new ArrayList<String>();
		// Before the first load there is no adapter, and the result is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// A null for non-model rows keeps each index equal to its adapter position.
			rows.add(type.isInstance(item) ? read.apply(type.cast(item)) : null);
		}
		return rows;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean hasCode(ImageView image) {
		// This is true only once a bitmap is set. An empty image or any other drawable does not
		// count.
		return image != null && image.getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * The text of the QR or bar code an image shows. The image is a generated code with nothing
	 * around it, so it is read as a pure code (without that hint about one random QR code in a
	 * hundred is not found).
	 */
	static String decode(ImageView image) throws Exception {
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The pixels are ARGB, row by row, with a stride equal to the bitmap width.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** A camera preview frame (NV21) that shows the text as a QR code. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// The code covers three quarters of the shorter edge: a 640x480 preview gives a 360 px
		// code.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full luma plane plus interleaved chroma at a quarter resolution: 640x480
		// needs 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// The luma starts white everywhere.
		Arrays.fill(frame, (byte) 255);
		// Chroma at 128 is neutral, so the frame is greyscale.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		// This centres the code. With 640x480 and a 360 px code, left is 140 and top is 60.
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// Dark modules set the luma to black.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	/** How many requests to the path the server has had since its console line {@code from}. */
	static int requests(MallServer server, int from, String path) {
		int n = 0;
		// Log lines begin with the path and a space. The space keeps a longer path sharing the
		// prefix from counting.
		for (String line : server.console().subList(from, server.console().size())) {
			if (line.startsWith(path + " ")) {
				n++;
			}
		}
		return n;
	}
}
