/*
 * Holds the fields of a coupon detail reply plus a nested list of stores. ParseResponce.toModel
 * fills the private fields by reflection from JSON keys of the same names, so each field must keep
 * its key's exact spelling (snake_case here, camelCase for startTime and endTime). The class also
 * needs its no-argument constructor. Only getters exist, so the model is not changed after
 * parsing.
 */
package com.garrirel.model;

import java.util.List;

/**
 * A coupon's or gift's detail from /cep/appapi/merchant/coupon, with the stores that take it;
 * size is their number.
 */
public class CouponDetailModel {

	private String coupon_id;

	private String coupon_cover;

	private String category;

	private String coupon_desc;

	private String coupon_name;

	private String startTime;

	private String endTime;

	private String notice_to_operation;

	private String allowShare;

	private String share_title;

	private String share_desc;

	/**
	 * If the reply lacks the key, this stays 0, because toModel leaves absent keys at the field
	 * default.
	 */
	private int size;

	private int stock;

	private String denomination;

	/**
	 * Stays null when the reply has no list key, because toModel skips missing and null keys;
	 * check it before iterating.
	 */
	private List<ListBean> list;

	public String getCoupon_id() {
		return coupon_id;
	}

	public String getCoupon_cover() {
		return coupon_cover;
	}

	public String getCategory() {
		return category;
	}

	public String getCoupon_desc() {
		return coupon_desc;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getNotice_to_operation() {
		return notice_to_operation;
	}

	public String getAllowShare() {
		return allowShare;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getShare_desc() {
		return share_desc;
	}

	public int getSize() {
		return size;
	}

	public int getStock() {
		return stock;
	}

	public String getDenomination() {
		return denomination;
	}

	public List<ListBean> getList() {
		return list;
	}

	/** A store that takes the coupon. */
	public static class ListBean {

		private String store_id;

		private String logo;

		private String merchant_name;

		private String address;

		public String getStore_id() {
			return store_id;
		}

		public String getLogo() {
			return logo;
		}

		public String getMerchant_name() {
			return merchant_name;
		}

		public String getAddress() {
			return address;
		}
	}
}
