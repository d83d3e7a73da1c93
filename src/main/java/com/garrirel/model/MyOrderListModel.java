/*
 * Serializable bean for one order row: creation time, store id, name and logo, order id and
 * number, paid amount, points, status and merchant order, with plain accessors only.
 */
package com.garrirel.model;

import java.io.Serializable;

public class MyOrderListModel implements Serializable{

	/**
	 * An int, so an epoch time must fit in 32 bits; seconds since 1970 fit, but milliseconds do
	 * not.
	 */
	private int create_time;

	private String logo;
	
	private int order_id;
	
	/**
	 * A boxed Float, so it is null until set, and unboxing a null from getPaid_amount into a float
	 * throws NullPointerException.
	 */
	private Float paid_amount;
	
	private int store_id;
	
	private String order_status;
	
	private String store_name;
	
	private String order_no;
	
	/**
	 * Points are kept as a String here, unlike the numeric ids.
	 */
	private String integral;
	
	private String merchant_order;

	
	
	public String getMerchant_order() {
		return merchant_order;
	}


	public String getOrder_status() {
		return order_status;
	}


	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}


	public void setMerchant_order(String merchant_order) {
		this.merchant_order = merchant_order;
	}


	public String getIntegral() {
		return integral;
	}


	public void setIntegral(String integral) {
		this.integral = integral;
	}


	public int getCreate_time() {
		return create_time;
	}


	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}


	public String getLogo() {
		return logo;
	}


	public void setLogo(String logo) {
		this.logo = logo;
	}


	public int getOrder_id() {
		return order_id;
	}


	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}


	public Float getPaid_amount() {
		return paid_amount;
	}


	public void setPaid_amount(Float paid_amount) {
		this.paid_amount = paid_amount;
	}


	public int getStore_id() {
		return store_id;
	}


	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}


	public String getStore_name() {
		return store_name;
	}


	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}


	public String getOrder_no() {
		return order_no;
	}


	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
}
