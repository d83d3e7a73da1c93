package com.garrirel.model;

/**
 * The device's registration (token, auth_code, secret) and the logged-in member, kept by
 * UserService.
 */
public class UserModel {
	public String token;

	public String auth_code;

	/** AES key of every request after register. */
	public String secret;

	public String custom_id;

	public String mobile;

	public String loginId;

	public boolean loginStatus;

	public String member_name;

	public String type_name;

	/**
	 * Kept as text; UserService loads "0" when none was saved, and the other texts load as "".
	 */
	public String balance;

	public String advancedFreeMintute;

	public boolean isLoginStatus() {
		return loginStatus;
	}
}
