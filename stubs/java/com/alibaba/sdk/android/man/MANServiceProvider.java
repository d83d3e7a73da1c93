package com.alibaba.sdk.android.man;

/**
 * Stand-in for the Alibaba mobile analytics entry point: hands out the one do-nothing service.
 */
public class MANServiceProvider {

	private static final MANService SERVICE = new MANService();

	public static MANService getService() {
		return SERVICE;
	}
}
