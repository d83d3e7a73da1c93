/*
 * Holds one parking payment record: record id, plate, amount paid and payment time, each readable
 * through a getter.
 */
package com.garrirel.model;

/**
 * 车辆缴费记录列表
 */
public class ParhingRecordListModel {

	private int record_id;

	private String plate_no;

	/**
	 * Held as a double, so the amount carries binary rounding and should be formatted before it is
	 * shown.
	 */
	private double pay_amount;

	private long pay_time;

	public int getRecord_id() {
		return record_id;
	}

	public String getPlate_no() {
		return plate_no;
	}

	public double getPay_amount() {
		return pay_amount;
	}

	public long getPay_time() {
		return pay_time;
	}
}
