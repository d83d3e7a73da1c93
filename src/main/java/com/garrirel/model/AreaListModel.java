/*
 * Plain bean for one area record, holding ids, a name, notes, a remark and a sort order, with a
 * getter and setter per field and no logic or validation.
 */
package com.garrirel.model;

public class AreaListModel {

	private int area_id;
	
	/**
	 * Stored as an int, like the id fields, while area_note, parents_id and remark are strings.
	 */
	private int area_name;
	
	private String  area_note;
	
	private int mall_id;
	
	private int parent_id;
	
	private String parents_id;
	
	private String remark;
	
	/**
	 * Reads as 0 until it is set, as do all the int fields.
	 */
	private int sort;

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public int getArea_name() {
		return area_name;
	}

	public void setArea_name(int area_name) {
		this.area_name = area_name;
	}

	public String getArea_note() {
		return area_note;
	}

	public void setArea_note(String area_note) {
		this.area_note = area_note;
	}

	public int getMall_id() {
		return mall_id;
	}

	public void setMall_id(int mall_id) {
		this.mall_id = mall_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getParents_id() {
		return parents_id;
	}

	public void setParents_id(String parents_id) {
		this.parents_id = parents_id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

}
