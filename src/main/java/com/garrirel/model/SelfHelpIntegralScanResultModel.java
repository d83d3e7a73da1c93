/*
 * Public-field holder for one order scan result; every field, amount and points included, is a
 * String.
 */
package com.garrirel.model;

public class SelfHelpIntegralScanResultModel {

	public String orderNo;

	public String orderTime;

	/**
	 * 门店名字
	 */
	public String storeName;

	public String amount;

	/**
	 * 积分
	 */
	public String integral;

}
