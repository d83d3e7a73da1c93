package com.garrirel.model;

/**
 * One store of the store list (mall directory, search, restaurants). A store with a coupon carries
 * its coupon_code, channel_code and coupon_name; tel may hold several numbers split by ",".
 */
public class MallModel {

	private String store_id;

	private String store_name;

	private String logo;

	/**
	 * Several numbers arrive in one text, split by ",".
	 */
	private String tel;

	private String category_name;

	private String address;

	/**
	 * Left null when the reply omits the key.
	 */
	private String coupon_code;

	private String channel_code;

	private String coupon_name;

	public String getStore_id() {
		return store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getLogo() {
		return logo;
	}

	public String getTel() {
		return tel;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getAddress() {
		return address;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public String getChannel_code() {
		return channel_code;
	}

	public String getCoupon_name() {
		return coupon_name;
	}
}
