package com.garrirel.model;

/**
 * One floor of the mall for the floor filter; area_id "-999" is the "all floors" entry.
 */
public class MalltypeModel {

	/**
	 * The "-999" entry is made in AreaListResponce, with an empty area_note.
	 */
	private String area_id;

	private String area_name;

	private String area_note;

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getArea_note() {
		return area_note;
	}

	public void setArea_note(String area_note) {
		this.area_note = area_note;
	}
}
