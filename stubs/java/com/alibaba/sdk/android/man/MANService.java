package com.alibaba.sdk.android.man;

/**
 * Stand-in for the Alibaba mobile analytics SDK, which cannot be had here: it records nothing.
 */
public class MANService {

	private final MANAnalytics analytics = new MANAnalytics();

	public MANAnalytics getMANAnalytics() {
		return analytics;
	}
}
