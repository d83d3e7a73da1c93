package com.garrirel.sharesdklogin;

/** A third-party user's profile as the sign-in screens keep it. */
public class UserInfo {
	private String userIcon;
	private String userName;
	private String userNote;

	/**
	 * Null until setUserIcon is called, because no default icon is set here.
	 */
	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
}
