package com.garrirel.model;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in member's profile from memberInfo: card type and level (1 to 4), card number,
 * points balance, avatar and the third-party platforms bound ("1001" WeChat, "1002" QQ, "1003"
 * Weibo).
 */
public class MemberInfoModel implements Serializable {

	/**
	 * Kept as text, like every id here.
	 */
	private String custom_id;

	private String member_name;

	private String type_name;

	/**
	 * 0 when the key is absent, which is below the 1 to 4 range.
	 */
	private int member_level;

	private String member_code;

	/**
	 * Text, so the points balance keeps the server's formatting.
	 */
	private String balance;

	private String avatar_url;

	/**
	 * Platform codes as text, since toList reads non-object items as strings. Null when absent.
	 * The parser fills it with an ArrayList, which keeps the model Serializable.
	 */
	private List<String> tpp_bind_info;

	public String getCustom_id() {
		return custom_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getType_name() {
		return type_name;
	}

	public int getMember_level() {
		return member_level;
	}

	public String getMember_code() {
		return member_code;
	}

	public String getBalance() {
		return balance;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public List<String> getTpp_bind_info() {
		return tpp_bind_info;
	}
}
