package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the Alibaba cloud push service. There is no push service here, so registering
 * always fails.
 */
public class CloudPushService {

	public void register(Context context, CommonCallback callback) {
		callback.onFailed("-1", "no push service");
	}
}
