/*
 * Serializable bean for one parking payment record: bill, car and record ids, plate, status,
 * channel, times and the fee breakdown. It only holds values; nothing here checks one amount
 * against another, such as parking_fee less the deductions against pay_amount.
 */
package com.garrirel.model;

import java.io.Serializable;

/**
* 
* 车辆缴费记录列表
*
*/
public class ParhingRecordInfoModel implements Serializable{
	
	/**
	 * bill_id and record_no are strings while car_id and record_id are ints, so keep each type
	 * when mapping; they are not interchangeable.
	 */
	private String bill_id;
	
	/**
	 * bill_time is text while pay_time and start_time are longs, so the two kinds of time need
	 * different handling.
	 */
	private String bill_time;
	
	private String pay_status;
	
	private int car_id;
	
	/**
	 * The fee parts are doubles, so comparing them for exact equality can fail from binary
	 * rounding; for example 0.1 + 0.2 != 0.3.
	 */
	private double integral_deduction;
	
	private double member_discount;
	
	private double parking_fee;
	
	private double pay_amount;
	
	private String pay_channel;
	
	private double pay_custom;
	
	/**
	 * A long, so a millisecond epoch value fits without overflow.
	 */
	private long pay_time;
	
	private String plate_no;
	
	private int record_id;
	
	private String record_no;
	
	private long start_time;

	public String getBill_id() {
		return bill_id;
	}

	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}

	public String getBill_time() {
		return bill_time;
	}

	public void setBill_time(String bill_time) {
		this.bill_time = bill_time;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public double getIntegral_deduction() {
		return integral_deduction;
	}

	public void setIntegral_deduction(double integral_deduction) {
		this.integral_deduction = integral_deduction;
	}

	public double getMember_discount() {
		return member_discount;
	}

	public void setMember_discount(double member_discount) {
		this.member_discount = member_discount;
	}

	public double getParking_fee() {
		return parking_fee;
	}

	public void setParking_fee(double parking_fee) {
		this.parking_fee = parking_fee;
	}

	public double getPay_amount() {
		return pay_amount;
	}

	public void setPay_amount(double pay_amount) {
		this.pay_amount = pay_amount;
	}

	public String getPay_channel() {
		return pay_channel;
	}

	public void setPay_channel(String pay_channel) {
		this.pay_channel = pay_channel;
	}

	public double getPay_custom() {
		return pay_custom;
	}

	public void setPay_custom(double pay_custom) {
		this.pay_custom = pay_custom;
	}

	public long getPay_time() {
		return pay_time;
	}

	public void setPay_time(long pay_time) {
		this.pay_time = pay_time;
	}

	public String getPlate_no() {
		return plate_no;
	}

	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public String getRecord_no() {
		return record_no;
	}

	public void setRecord_no(String record_no) {
		this.record_no = record_no;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	
}
