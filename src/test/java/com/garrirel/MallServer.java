package com.garrirel;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.garrirel.model.SettingsModel;
import com.garrirel.model.SettingsService;
import com.garrirel.view.LoadingView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts stubs/mall-server (node) on a free port, reads its console, and points the app's
 * service_Url and member_Url settings at it. Used by the tests and by the start launcher.
 */
public class MallServer {

	private final Process process;

	/**
	 * The pump thread adds lines while tests read them, so the list must allow both at once.
	 */
	private final List<String> console = new CopyOnWriteArrayList<String>();

	private final String url;

	public MallServer() throws Exception {
		File dir = new File(System.getProperty("user.dir"), "stubs/mall-server");
		process = new ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the server prints its first line. null means the process ended before
		// printing.
		String first = reader.readLine();
		if (first == null || !first.contains("https://")) {
			throw new IllegalStateException("mall server did not start: " + first);
		}
		url = first.substring(first.indexOf("https://")).trim();
		// The rest of the output is drained continuously, so a full pipe cannot stall the server.
		// As a daemon, the pump does not keep the JVM alive.
		Thread pump = new Thread() {
			public void run() {
				try {
					for (String line; (line = reader.readLine()) != null; ) {
						console.add(line);
					}
				} catch (Exception e) {
					// the server has stopped
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
		// The server is killed when the JVM exits, even if stop() is never called.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				process.destroy();
			}
		});
	}

	private static MallServer shared;

	/** One server for the whole test run, started on first use. */
	public static synchronized MallServer shared() throws Exception {
		if (shared == null) {
			shared = new MallServer();
		}
		return shared;
	}

	public String url() {
		return url;
	}

	/** What the server has printed since it started (the SMS stand-in's codes among it). */
	public List<String> console() {
		return console;
	}

	/**
	 * Saves service_Url and member_Url under the app's settings keys, pointing at this server; given
	 * the app itself, starts it again on a phone with its storage mounted so that it reads them.
	 */
	public void pointAppAt(Context context) throws Exception {
		SettingsModel settings = new SettingsModel();
		SettingsService service = new SettingsService(context, settings);
		// Settings are loaded first, so saving keeps every other value as it was.
		service.loadSettings();
		settings.service_Url = url;
		settings.member_Url = url;
		service.saveSettings();
		if (context instanceof UIApplication) {
			// a phone of its own (Android ID) with its storage mounted (the app keeps its database
			// there): start the app on it again, in a new process (no loading dialog that an earlier
			// test's screen left in LoadingView's static)
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong() | Long.MIN_VALUE));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Field loading = LoadingView.class.getDeclaredField("mLoadingView");
			loading.setAccessible(true);
			// A static field: the null first argument means no instance is needed.
			loading.set(null, null);
			((UIApplication) context).onCreate();
		}
	}

	/** A stand-in call (the till, WeChat's notice): POST of plain JSON, the reply's text. */
	public String standIn(String path, String json) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(url + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes(StandardCharsets.UTF_8));
		out.close();
		// getInputStream throws for an error status, so a failed call ends in an exception, not in
		// a reply text.
		return new String(readAll(c), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(HttpsURLConnection c) throws Exception {
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		java.io.InputStream in = c.getInputStream();
		byte[] b = new byte[4096];
		// read gives -1 at the end of the stream.
		for (int n; (n = in.read(b)) > 0; ) {
			buffer.write(b, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}

	public void stop() {
		process.destroy();
	}
}
