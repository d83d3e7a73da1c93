package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Alibaba mobile analytics calls the app makes: each one records nothing.
 */
public class MANAnalytics {

	public void init(Application application, Context context) {
	}

	public void updateUserAccount(String nick, String userId) {
	}

	public void userRegister(String nick) {
	}
}
