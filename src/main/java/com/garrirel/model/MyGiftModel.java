/*
 * Holds one gift ticket of the member: its names, codes, times and goods id, as read-only strings
 * with getters and no setters.
 */
package com.garrirel.model;

/**
 * One gift ticket of the member (my gifts). Times are Unix seconds as text.
 */
public class MyGiftModel {

	private String ticketName;

	private String coupon_name;

	private String coupon_cover;

	private String coupon_code;

	private String channel_code;

	private String ticket_code;

	/**
	 * This is a string like end_time and consume_time, so it needs converting to a number before
	 * any date arithmetic.
	 */
	private String createTime;

	private String end_time;

	private String consume_time;

	private String goods_id;

	/**
	 * This is kept apart from ticket_code, and each has its own getter.
	 */
	private String ticketno;

	public String getTicketName() {
		return ticketName;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public String getCoupon_cover() {
		return coupon_cover;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public String getChannel_code() {
		return channel_code;
	}

	public String getTicket_code() {
		return ticket_code;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getConsume_time() {
		return consume_time;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getTicketno() {
		return ticketno;
	}
}
