/*
 * Holds one page of claimable coupons as a page count and a list of ListBean rows.
 * ParseResponce.toModel fills both by matching JSON keys to the field names. ListBean's keys are
 * camelCase, unlike the snake_case keys of CouponDetailModel.
 */
package com.garrirel.model;

import java.util.List;

/**
 * One page of the claim centre's coupons (/cep/appapi/merchant/coupon/list); pageNumber is
 * the page count.
 */
public class GetCouponListModel {

	private int pageNumber;

	/**
	 * Null rather than empty when the reply lacks the key, because toModel skips absent keys.
	 */
	private List<ListBean> list;

	public int getPageNumber() {
		return pageNumber;
	}

	public List<ListBean> getList() {
		return list;
	}

	/** One coupon that can be claimed; category "1002" is a discount, "1004" a gift. */
	public static class ListBean {

		private String couponCode;

		private String channelCode;

		private String couponCover;

		private String couponName;

		private String couponDesc;

		private String shareTitle;

		private String shareDesc;

		private int stock;

		private String category;

		private String allowShare;

		private String denomination;

		public String getCouponCode() {
			return couponCode;
		}

		public String getChannelCode() {
			return channelCode;
		}

		public String getCouponCover() {
			return couponCover;
		}

		public String getCouponName() {
			return couponName;
		}

		public String getCouponDesc() {
			return couponDesc;
		}

		public String getShareTitle() {
			return shareTitle;
		}

		/**
		 * Returns shareDesc even though the getter's name uses the snake_case spelling.
		 */
		public String getShare_desc() {
			return shareDesc;
		}

		public int getStock() {
			return stock;
		}

		public String getCategory() {
			return category;
		}

		public String getAllowShare() {
			return allowShare;
		}

		public String getDenomination() {
			return denomination;
		}
	}
}
