package com.xym.softupdate.model;

/**
 * Replacement for the update library's offer: the file to download, whether the update is forced
 * ("1") and the message shown.
 */
public class SoftUpdateItem {

	private String fileURL;

	private String force;

	private String msg;

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
