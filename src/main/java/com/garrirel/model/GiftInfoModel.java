/*
 * Holds a gift detail reply, filled field by field by ParseResponce.toModel from JSON keys of the
 * same names. Only getters exist, and each entry in list carries nothing but a store name.
 */
package com.garrirel.model;

import java.util.List;

/**
 * A gift's detail from /cep/appapi/merchant/coupon: what it costs in points, its stock, its
 * rules and the stores that hand it out.
 */
public class GiftInfoModel {

	private String coupon_cover;

	private String coupon_name;

	private String coupon_code;

	private String coupon_desc;

	private String notice_to_operation;

	/**
	 * Kept as text, so any arithmetic on the points cost must parse it first.
	 */
	private String pay_amount;

	private String denomination;

	private int stock;

	private String endTime;

	/**
	 * Null when the reply has no list key.
	 */
	private List<ListBean> list;

	public String getCoupon_cover() {
		return coupon_cover;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public String getCoupon_desc() {
		return coupon_desc;
	}

	public String getNotice_to_operation() {
		return notice_to_operation;
	}

	public String getPay_amount() {
		return pay_amount;
	}

	public String getDenomination() {
		return denomination;
	}

	public int getStock() {
		return stock;
	}

	public String getEndTime() {
		return endTime;
	}

	public List<ListBean> getList() {
		return list;
	}

	public static class ListBean {

		private String merchant_name;

		public String getMerchant_name() {
			return merchant_name;
		}
	}
}
