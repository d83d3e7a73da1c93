/*
 * Runs one HTTPS request on whatever thread executes it and reports the result to an Android
 * Handler. The caller builds it with a URL, a JSON body, a method name and the application object,
 * sets the Handler, then runs it. run sends the cookie held in the settings model and writes the
 * body only for POST. On a 200 reply it stores the "user.cookie.key=" part of Set-Cookie back into
 * the settings model, then reads the whole body. The Handler gets at most one message per run,
 * either HTTP_RECEIVE_OBJECT with the bytes or HTTP_RECEIVE_ERROR, and none once setCancel(true)
 * has been called.
 */
package com.garrirel.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garrirel.UIApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpsEngine implements Runnable {
	
	public static final String SENDENCODE = "UTF-8";
	
	public static final String MOBILEENCODE = "UTF-8";
	
	/**
	 * The what code for a 200 reply; the body bytes travel in the message bundle under "resp".
	 */
	public static final int HTTP_RECEIVE_OBJECT = 1;
	
	/**
	 * The what code for any non-200 reply and for any exception; its bundle carries no data.
	 */
	public static final int HTTP_RECEIVE_ERROR = 2;
	
	// 使用系统默认的主机名校验
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to the platform default verifier, so host names are still checked.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	private String serverUrl = null;
	private String params = null;
	/**
	 * It must be set before run, because every outcome path calls sendMessage on it.
	 */
	private Handler iHttpListener;
	private String httpMethod = null;
	
	private OutputStream streamToCloud = null;
	private InputStream streamFromCloud = null;
	
	/**
	 * Used first as a 1024-byte read buffer, then replaced by the full body once reading ends.
	 */
	byte[] resp = null;
	
	/**
	 * When true, run still performs the whole request but sends no message.
	 */
	private boolean isCancel = false;
	
	
	/**
	 * 系统全局model
	 */
	private UIApplication appModel;
	/**
	 * 
	 * @param serverUrl url
	 * @param params json string
	 * @param httpMethod Get  Post
	 */
	public HttpsEngine(String serverUrl, String params, String httpMethod, UIApplication appModel){
		
		this.serverUrl = serverUrl;
		this.params = params;
		this.httpMethod = httpMethod;
		this.appModel = appModel;
	}
	
	public void setHttpListener(Handler listener){
	
        iHttpListener = listener;
    }
	
	@Override
	 public void run(){
		HttpsURLConnection httpConn = null;	
        try {
        	URL server = new URL(serverUrl);
        	
        	CookieSyncManager.createInstance(appModel);
			CookieManager cookieManager = CookieManager.getInstance(); 
			
			cookieManager.setAcceptCookie(true);
						
			// Because of the cast only https URLs work; an http URL opens another connection
			// class, the cast throws, and the catch reports HTTP_RECEIVE_ERROR.
			httpConn = (HttpsURLConnection) server.openConnection();
			httpConn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
			
			httpConn.setDoInput(true);
			// Output has to be enabled before connect for getOutputStream to work, so GET leaves
			// it off.
			httpConn.setDoOutput(httpMethod.equals("POST"));
			httpConn.setRequestMethod(httpMethod);
			// The timeouts are in milliseconds, 30 s to connect and 60 s for each read wait; when
			// one expires it throws and ends as HTTP_RECEIVE_ERROR.
			httpConn.setConnectTimeout(30 * 1000);
			httpConn.setReadTimeout(60 * 1000);
			
			// 设置cookie
			httpConn.setRequestProperty("Cookie", appModel.getSettingsModel().getCookie());
			httpConn.setRequestProperty("Content-Type", "application/json");
			
			// The body is encoded before connecting so that Content-Length gets the byte count
			// rather than the character count; for example, two Chinese characters become 6 bytes.
			// A null params throws here and is reported as an error.
			byte[] sendBytes = params.getBytes("UTF-8");
			
			if(httpMethod.equals("POST")){
				httpConn.setRequestProperty("Content-Length", "" + sendBytes.length);
			}
			
			// 连接服务器
			httpConn.connect();
			
        	// Only POST writes a body; output is enabled for POST alone.
        	if(httpMethod.equals("POST")){
        		 streamToCloud = httpConn.getOutputStream();
				 streamToCloud.write(sendBytes);
                 
                 streamToCloud.flush();
                 streamToCloud.close();
                 
        	}
        	
			// Any code other than 200, including other 2xx codes such as 201, goes to the error
			// branch.
			int httpResponseCode = httpConn.getResponseCode();

			if(httpResponseCode == HttpURLConnection.HTTP_OK){
				
				// 返回cookie
				Set<String> keys = httpConn.getHeaderFields().keySet();
				for(Iterator<String> iterator = keys.iterator();iterator.hasNext();){
					String key = iterator.next();
					if(key != null && key.equals("Set-Cookie")){
						// getHeaderField by name returns the last value of that header, so when
						// several Set-Cookie headers arrive only the last one is examined.
						String cookie = httpConn.getHeaderField("Set-Cookie");
						if(cookie != null){
							// 对cookie处理，取出需要部分
							// 以；split
							String[] arr = cookie.split(";");
							if(arr.length > 0){
								for(int i = 0;i < arr.length;i++){
									String temp = arr[i];
									if(temp.startsWith("user.cookie.key=")){
										appModel.getSettingsModel().setCookie(temp);
									}
								}
							}

						}
					}
				}
				
				
				streamFromCloud = httpConn.getInputStream();
				
				resp = new byte[1024];

				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				int bytesread = 0;
				// read returns -1 at the end of the stream, which ends the loop; each pass copies
				// only the bytes actually filled.
				while ((bytesread = streamFromCloud.read(resp)) > 0) {
					bout.write(resp, 0, bytesread);
				}

				resp = bout.toByteArray();
				bout.close();
				streamFromCloud.close();
				
				// This is checked after the body has been read, so a cancel made during the
				// transfer still suppresses the message.
				if(!isCancel){
					iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_OBJECT, resp));
					// Logs the whole body, decoded as UTF-8, at error level.
					Log.e("Http Response", new String(resp,HttpsEngine.MOBILEENCODE) + "***********");
				}
			}else{
				if(!isCancel){
					iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_ERROR, null));
				}
			}
			
			
		} catch (Exception e) {
			if(!this.isCancel){
				iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_ERROR, null));
			}
		} finally {
			try {
				streamFromCloud = null;
				
				// disconnect runs on every path, including after exceptions, to release the
				// connection.
				if(httpConn != null){
					httpConn.disconnect();
				}
			
			
			} catch (Exception e) {
			}
		}

       
    }

	
	/**
	 * This only suppresses the result message; a request already in flight still runs to the end.
	 */
	public void setCancel(boolean _isCancel){
		this.isCancel = _isCancel;
	}
	
	 /**
     * 返回HTTP响应的消息
     */
    public static Message createHttpMessage(int _what, byte[] _data){
        Message msg = new Message();
        msg.what = _what;
        Bundle bundler = new Bundle();

        if (_data != null)
        {
            // 返回的数据
            bundler.putByteArray("resp", _data);
        }
        msg.setData(bundler);
        return msg;
    }
}
