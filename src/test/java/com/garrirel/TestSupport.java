package com.garrirel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garrirel.http.HttpMsg;
import com.garrirel.utils.Utils;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Shared test steps: waiting for the app's requests to come back, and logging a member in through
 * the app's own request builder and parser.
 */
public class TestSupport {

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The last SMS code the server's SMS stand-in printed for this mobile. */
	public static String smsCode(MallServer server, String mobile) throws Exception {
		final String prefix = "SMS to " + mobile + ": ";
		final String[] code = new String[1];
		until(() -> {
			for (String line : server.console()) {
				if (line.startsWith(prefix)) {
					code[0] = line.substring(prefix.length()).trim();
				}
			}
			return code[0] != null;
		});
		return code[0];
	}

	/** Logs the mobile's member in as LoginActivity does and keeps the id; returns the custom_id. */
	public static String login(final UIApplication app, MallServer server, String mobile) throws Exception {
		final byte[][] reply = new byte[1][];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = msg.what == 1 ? msg.getData().getByteArray("resp") : new byte[0];
			}
		};
		if (!Utils.notBlank(app.getUserModel().token)) {
			app.getRequestBuilder().sendRegisterRequest(0, handler, app.getSettingsModel().service_Url + "/appapi/authorize/register", "test-device");
			until(() -> reply[0] != null);
			app.getParseResponce().RegisterResponce(reply[0]);
			reply[0] = null;
		}
		String base = app.getSettingsModel().service_Url + "/smartMall/appapi/custom";
		app.getRequestBuilder().sendMobilecodeRequest(0, handler, base + "/sendLoginCaptcha", mobile, app);
		until(() -> reply[0] != null);
		reply[0] = null;
		app.getRequestBuilder().sendLoginRequest(0, handler, base + "/member/login", mobile, smsCode(server, mobile), app);
		until(() -> reply[0] != null);
		String customId = app.getParseResponce().loginResponce(reply[0]);
		assertTrue(HttpMsg.result_msg, customId != null);
		app.getUserModel().mobile = mobile;
		app.getUserModel().custom_id = customId;
		app.getUserModel().loginStatus = true;
		app.getUserService().saveUser();
		return customId;
	}
}
