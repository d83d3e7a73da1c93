/*
 * Holds one coupon as shown to the member: its shop, name, category, conditions, expiry, till
 * code, notice and value. All of them are read-only strings.
 */
package com.garrirel.model;

/**
 * One coupon of the member (mycoupon, useimmediately); coupon_code is the code shown at
 * the till.
 */
public class MyMyCouponInfoModel {

	private String logo;

	private String store_name;

	private String coupon_name;

	private String category;

	private String use_condition;

	private String end_time;

	private String coupon_code;

	private String notice_to_operation;

	/**
	 * The value is text, so it must be parsed before any arithmetic.
	 */
	private String denomination;

	public String getLogo() {
		return logo;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public String getCategory() {
		return category;
	}

	public String getUse_condition() {
		return use_condition;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public String getNotice_to_operation() {
		return notice_to_operation;
	}

	public String getDenomination() {
		return denomination;
	}
}
