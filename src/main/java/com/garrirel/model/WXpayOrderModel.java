package com.garrirel.model;

/**
 * 微信支付订单（预支付参数）
 */
public class WXpayOrderModel {

	private String appid;

	private String partnerid;

	private String prepayid;

	/**
	 * The reply's key is "package", a Java keyword; the parser fills this field from it.
	 */
	private String packageValue;

	private String noncestr;

	private String timestamp;

	/**
	 * sign covers the other fields, so none of them may be changed before they are handed to
	 * WeChat.
	 */
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackage() {
		return packageValue;
	}

	/**
	 * The property is named "package" after the reply key, while the field is packageValue.
	 */
	public void setPackage(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
