package com.garrirel.model;

import java.util.List;

/**
 * One page of the stores that take a coupon (/cep/appapi/merchant/coupon/shops);
 * pageNumber is the page count.
 */
public class CheckStoreModel {

	/**
	 * The total number of pages despite the name; 0 when the reply lacks it.
	 */
	private int pageNumber;

	/**
	 * Null, not empty, when the reply has no list key.
	 */
	private List<ListBean> list;

	public int getPageNumber() {
		return pageNumber;
	}

	public List<ListBean> getList() {
		return list;
	}

	/** A store; id opens its page. */
	public static class ListBean {

		private String id;

		private String logo;

		private String merchant_name;

		private String address;

		public String getId() {
			return id;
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
