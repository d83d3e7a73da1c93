/*
 * Bean for one vehicle's parking bill: ids, plate, start and end times as strings, money amounts,
 * free minutes, a message with a success flag, and balance figures. Each field has only a plain
 * getter and setter, so until set the values read as 0, 0.0, false or null.
 */
package com.garrirel.model;

/**
 * 车辆账单信息
 *
 */
public class CarFeeInfoModel {

	private int billID;
	
	private int parkID;
	
	private String plate;
	
	private String startTime;
	
	private String endTime;
	
	/**
	 * Money amounts are doubles, so arithmetic on them carries binary rounding; for example 0.1 +
	 * 0.2 gives 0.30000000000000004.
	 */
	private double should;
	
	private double advPaid;
	
	/**
	 * Whole minutes kept as an int, unlike the double money fields.
	 */
	private int advancedFreeMintute;
	
	private double freeMoney;
	
	private String parkName;
	
	private String message;
	
	private boolean success;
	
	/**
	 * 当前可用余额
	 */
	private int usable_balance;

	public double getUsable_deduction() {
		return usable_deduction;
	}

	public void setUsable_deduction(double usable_deduction) {
		this.usable_deduction = usable_deduction;
	}

	/**
	 * 当前可用抵扣金额
	 */
	private double usable_deduction;
	
	private double member_promotion;
	
	public double getMember_promotion() {
		return member_promotion;
	}

	public void setMember_promotion(double member_promotion) {
		this.member_promotion = member_promotion;
	}

	/**
	 * The balance is an int while the deduction and promotion amounts are doubles, so a fractional
	 * balance must be converted by the caller before setUsable_balance.
	 */
	public int getUsable_balance() {
		return usable_balance;
	}

	public void setUsable_balance(int usable_balance) {
		this.usable_balance = usable_balance;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The boolean accessor uses the is prefix, which is the bean convention for boolean
	 * properties.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getAdvancedFreeMintute() {
		return advancedFreeMintute;
	}

	public void setAdvancedFreeMintute(int advancedFreeMintute) {
		this.advancedFreeMintute = advancedFreeMintute;
	}

	public double getAdvPaid() {
		return advPaid;
	}

	public void setAdvPaid(double advPaid) {
		this.advPaid = advPaid;
	}

	public int getBillID() {
		return billID;
	}

	public void setBillID(int billID) {
		this.billID = billID;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public double getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(double freeMoney) {
		this.freeMoney = freeMoney;
	}

	public int getParkID() {
		return parkID;
	}

	public void setParkID(int parkID) {
		this.parkID = parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	

	public double getShould() {
		return should;
	}

	public void setShould(double should) {
		this.should = should;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
