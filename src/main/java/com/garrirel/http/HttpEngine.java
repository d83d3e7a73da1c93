/*
 * Runs one HTTPS request on a worker thread and reports the outcome to an Android Handler as a
 * Message. run sends the stored cookie from the app's SettingsModel and, for POST, sends params as
 * a UTF-8 JSON body. On status 200 it saves any user.cookie.key cookie back into the settings,
 * reads the whole body and posts HTTP_RECEIVE_OBJECT with the bytes. A non-200 status or any
 * exception posts HTTP_RECEIVE_ERROR with no bytes. setHttpListener must be called before run, and
 * setCancel(true) stops messages that have not been sent yet.
 */
package com.garrirel.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garrirel.UIApplication;
import com.garrirel.model.SettingsModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpEngine implements Runnable {

	public final static int HTTP_RECEIVE_OBJECT = 1;
	public final static int HTTP_RECEIVE_ERROR = 2;
	private String params;
	private Handler iHttpListener;
	private String httpMethod;
	private OutputStream streamToCloud = null;
	private InputStream streamFromCloud = null;
	/**
	 * Used first as a 1024-byte read buffer, then replaced by the full response body.
	 */
	byte[] resp = null;
	/**
	 * Checked only just before a message is sent, so a cancelled request still runs to completion.
	 */
	private boolean isCancel = false;
	private String serverUrl = null;
	public final static String SENDENCODE = "UTF-8";
	private UIApplication appModel;

	public HttpEngine(String serverUrl, String params, String httpMethod, UIApplication appModel) {
		this.serverUrl = serverUrl;
		this.params = params;
		this.httpMethod = httpMethod;
		this.appModel = appModel;
	}

	public void setHttpListener(Handler iHttpListener) {
		this.iHttpListener = iHttpListener;
	}

	@Override
	public void run() {
		HttpsURLConnection httpConn = null;
		URL service = null;
		try {
			service = new URL(serverUrl);
			// This replaces the process-wide default SSL socket factory on every run, which
			// affects every HttpsURLConnection opened after it.
			useDefaultTrust();
			CookieSyncManager.createInstance(appModel);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// The cast requires an https URL; an http URL throws here and is reported as
			// HTTP_RECEIVE_ERROR.
			httpConn = (HttpsURLConnection) service.openConnection();
			httpConn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
			httpConn.setDoInput(true);
			// 设置HttpURLConnection可接收POST数据
			httpConn.setDoOutput(httpMethod.equals("POST"));
			httpConn.setRequestMethod(httpMethod);
			httpConn.setConnectTimeout(30000);
			httpConn.setReadTimeout(60000);
			httpConn.setRequestProperty("Cookie", appModel.getSettingsModel().getCookie());
			httpConn.setRequestProperty("Content-Type", "application/json");

			// params must be non-null even for GET, because it is encoded before the method is
			// checked.
			byte[] sendBytes = params.getBytes(SENDENCODE);
			if (httpMethod.equals("POST")) {
				// The length counts bytes, not characters: the two-character string "中文" is 6
				// bytes in UTF-8.
				httpConn.setRequestProperty("Content-Length", "" + sendBytes.length);
			}

			// 发送数据报
			httpConn.connect();
			if (httpMethod.equals("POST")) {
				streamToCloud = httpConn.getOutputStream();
				streamToCloud.write(sendBytes);
				streamToCloud.flush();
				streamToCloud.close();
			}
			// 得到服务器比返回
			int httpResponseCode = httpConn.getResponseCode();
			// 如果返回200
			if (httpResponseCode == HttpURLConnection.HTTP_OK) {
				Map<String, List<String>> map = httpConn.getHeaderFields();
				Set<String> set = map.keySet();
				for (Iterator<String> filedIterator = set.iterator(); filedIterator.hasNext();) {
					String filed = filedIterator.next();
					if (filed != null) {
						// Header names are matched case-sensitively, and only the value that
						// getHeaderField returns is split. For "user.cookie.key=abc; Path=/", only
						// "user.cookie.key=abc" is stored.
						if (filed.equals("Set-Cookie")) {
							String coockies = httpConn.getHeaderField("Set-Cookie");
							if (coockies != null) {
								String[] temps = coockies.split(";");
								for (int i = 0; i < temps.length; i++) {
									String temp = temps[i];
									if (temp.startsWith("user.cookie.key=")) {
										SettingsModel settingsModel = appModel.getSettingsModel();
										settingsModel.setCookie(temp);
									}
								}
							}
						}
					}
				}
				// 从服务器获得解答
				streamFromCloud = httpConn.getInputStream();
				resp = new byte[1024];
				// 设置ByteArrayOutputStream
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// read returns -1 at end of stream; a return of 0 also ends the loop.
				while (true) {
					// 读取数据
					int bytesread = streamFromCloud.read(resp);
					if (bytesread > 0) {
						// bout写入数据
						bout.write(resp, 0, bytesread);
					} else {
						break;
					}
				}
				// 把bout变成byte数组
				resp = bout.toByteArray();
				// 调用close
				bout.close();
				streamFromCloud.close();
				if (!isCancel)
					iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_OBJECT, resp));
			} else {
				if (!isCancel)
					iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_ERROR, null));
			}
		} catch (Exception e) {
			if (!isCancel) {
				if (e != null && e.getMessage() != null) {

				}
				iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_ERROR, null));
			}

		} finally {
			// The connection is disconnected whatever the outcome.
			try {
				streamFromCloud = null;
				if (httpConn != null) {
					httpConn.disconnect();
				}
			} catch (Exception e2) {
			}
		}
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * A Bundle is always attached, but the "resp" key is present only when bytes are given.
	 */
	public static Message createHttpMessage(int what, byte[] responseData) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundler = new Bundle();
		if (responseData != null) {
			bundler.putByteArray("resp", responseData);
		}
		msg.setData(bundler);
		return msg;
	}

	// Delegates to the platform's standard hostname check
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * On failure the stack trace is printed and the previous default factory stays in place.
	 */
	private final static void useDefaultTrust() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Default trust managers: server certificates are checked against the system CAs
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
