package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the Alibaba cloud push SDK's entry point: hands out the push service stand-in.
 */
public class PushServiceFactory {

	private static final CloudPushService SERVICE = new CloudPushService();

	/**
	 * Sets nothing up here, unlike the real SDK's init.
	 */
	public static void init(Context context) {
	}

	public static CloudPushService getCloudPushService() {
		return SERVICE;
	}
}
