/*
 * Holds one page of the member's coupon tickets, as a page count and a list of ListBean rows. It
 * has getters only, so nothing in this class changes a value once it is set.
 */
package com.garrirel.model;

import java.util.List;

/**
 * One page of the member's coupons of one status (/cep/appapi/merchant/coupon/mylist);
 * pageNumber is the page count.
 */
public class MyCouponListModel {

	/**
	 * An int with no initializer, so a page count absent from the reply reads as 0.
	 */
	private int pageNumber;

	/**
	 * Has no initializer, so it stays null, not empty, unless the reply sets it.
	 */
	private List<ListBean> list;

	public int getPageNumber() {
		return pageNumber;
	}

	public List<ListBean> getList() {
		return list;
	}

	/** One ticket of the member; times are timestamp texts. */
	public static class ListBean {

		private String ticket_id;

		private String coupon_code;

		private String channel_code;

		private String coupon_name;

		private String category;

		private String coupon_desc;

		private String coupon_cover;

		/**
		 * Both times are kept as strings, so a caller must parse them before comparing or doing
		 * date arithmetic.
		 */
		private String start_time;

		private String end_time;

		/**
		 * Kept as text, not a number, so it must be parsed before any sum.
		 */
		private String denomination;

		public String getTicket_id() {
			return ticket_id;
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

		public String getCategory() {
			return category;
		}

		public String getCoupon_desc() {
			return coupon_desc;
		}

		public String getCoupon_cover() {
			return coupon_cover;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public String getDenomination() {
			return denomination;
		}
	}
}
