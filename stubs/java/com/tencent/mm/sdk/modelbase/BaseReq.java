package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK: a request to WeChat.
 */
public abstract class BaseReq {

	public abstract int getType();
}
