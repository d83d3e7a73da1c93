/*
 * Bean for one points record: type name, balance, creation time, mapping type, id and summary,
 * with plain accessors and no logic.
 */
package com.garrirel.model;

public class MyIntegralModel {

	private String record_type_name;
	
	/**
	 * balance is an int while create_time is a String, so time values stay in whatever text form
	 * they arrive in.
	 */
	private int balance;
	
	private String create_time;
	
	private String mapping_type;
	
	/**
	 * Reads as 0 until it is set.
	 */
	private int record_id;
	
	private String summary;
	
	public String getRecord_type_name() {
		return record_type_name;
	}

	public void setRecord_type_name(String record_type_name) {
		this.record_type_name = record_type_name;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMapping_type() {
		return mapping_type;
	}

	public void setMapping_type(String mapping_type) {
		this.mapping_type = mapping_type;
	}

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	

}
