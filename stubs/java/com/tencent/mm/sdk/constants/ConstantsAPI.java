package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK (a billing service that cannot be had here): the command types.
 */
public class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;
}
