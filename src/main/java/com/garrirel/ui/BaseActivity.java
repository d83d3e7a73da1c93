package com.garrirel.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.utils.Utils;

/**
 * Base of the app's screens. getToken() registers the device again, as the splash screen does,
 * when the server says the token is no longer valid.
 */
public class BaseActivity extends FragmentActivity {

	private Handler tokenHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a received reply is parsed. A failed register request is dropped without retry.
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				((UIApplication) getApplication()).getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));
			}
		}
	};

	protected void getToken() {
		UIApplication app = (UIApplication) getApplication();
		// Asynchronous: the new token is stored when tokenHandler gets the reply, not when this
		// returns.
		String methodUrl = app.getSettingsModel().service_Url + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
		app.getRequestBuilder().sendRegisterRequest(0, tokenHandler, methodUrl, Utils.getAndroidId(this));
	}
}
