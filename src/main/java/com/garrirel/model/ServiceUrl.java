/*
 * Bean that pairs an id and a name with two URL strings through plain accessors; nothing here
 * validates the URLs or the id.
 */
package com.garrirel.model;

/**
 * ServiceUrl实体
 *
 */
public class ServiceUrl {

	private String crp_url;
	
	private String id;
	
	private String member_url;
	
	private String name;

	public String getCrp_url() {
		return crp_url;
	}

	public void setCrp_url(String crp_url) {
		this.crp_url = crp_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMember_url() {
		return member_url;
	}

	public void setMember_url(String member_url) {
		this.member_url = member_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
