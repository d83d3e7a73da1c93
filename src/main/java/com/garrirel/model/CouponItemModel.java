/*
 * Holds one promotion as filled by ParseResponce.toModel, which copies JSON keys into these
 * same-named private fields; the banner replies come back as lists of it. Every field has a setter
 * except des_type and description, which can be set only by that reflection or from inside the
 * class.
 */
package com.garrirel.model;

/**
 * One promotion of the promotion list (banners, recommended and shop promotions, mall events);
 * times are timestamp texts. des_type "2" marks a description that is a coupon link.
 */
public class CouponItemModel {

	/**
	 * An int, so an absent key leaves 0 and a non-numeric value reads as 0 through optInt.
	 */
	private int prom_id;

	private String org_id;

	private String status;

	private String logo;

	private String image;

	private String prom_name;

	private String start_time;

	private String end_time;

	private String store_name;

	private String summary;

	/**
	 * Read through optString, so even a numeric value in the reply arrives as text; compare it
	 * with "2" by equals.
	 */
	private String des_type;

	private String description;

	public int getProm_id() {
		return prom_id;
	}

	public void setProm_id(int prom_id) {
		this.prom_id = prom_id;
	}

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getProm_name() {
		return prom_name;
	}

	public void setProm_name(String prom_name) {
		this.prom_name = prom_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDes_type() {
		return des_type;
	}

	public String getDescription() {
		return description;
	}
}
