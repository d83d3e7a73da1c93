/*
 * Opens the camera onto the preview surface once the activity is resumed and the surface exists,
 * whichever comes second. onResume opens it at once if hasSurface is set; otherwise surfaceCreated
 * does. Each preview frame goes to onPreviewFrame, which runs the reader over the frame's
 * brightness data. The first successful decode closes the camera and finishes with the text.
 * onPause always releases the camera, and reopening waits for the next onResume.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.smartymall.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scanner: shows the camera preview and decodes its frames with zxing until a QR or bar code
 * is read, then returns RESULT_OK with the text in the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * This is true from surfaceCreated until surfaceDestroyed, and decides whether onResume can
	 * open the camera at once.
	 */
	private boolean hasSurface;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.title_name)).setText(R.string.capture_title);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the formats to QR, Code 128 and EAN-13 cuts the work done on each frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			// The surface is not ready yet, so surfaceCreated opens the camera when it is.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// When the surface exists, the callback stays registered, so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// Guards against a second open when onResume and surfaceCreated both reach this method.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// This turns only the on-screen preview to portrait. The frame bytes passed to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Releases a camera opened before the failing step. If Camera.open itself failed,
			// camera is still null and nothing happens.
			closeCamera();
			Toast.makeText(this, R.string.capture_no_camera, Toast.LENGTH_LONG).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame after
			// release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The source reads the first width × height bytes, which is the brightness plane of the
		// default preview format, over the whole frame uncropped; false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// decodeWithState throws when the frame holds no readable code. That lands in the
			// catch, and the preview goes on.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Closing first removes the preview callback, so no later frame can send a second
			// result.
			closeCamera();
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (Exception e) {
			// no code in this frame: wait for the next one
		} finally {
			// Runs after every attempt, successful or not, so no decoding state carries over to
			// the next frame.
			reader.reset();
		}
	}

	public void btnClick(View v) {
		if (v.getId() == R.id.title_left_bt) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume sees false and registers the callback again instead of opening the
		// camera.
		hasSurface = false;
	}
}
