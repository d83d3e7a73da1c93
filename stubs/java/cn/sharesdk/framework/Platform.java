package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (see ShareSDK). Signing in needs the user's consent in the
 * platform's own app, which is not here: showUser signs in only the account that a test has set
 * with setAccount, and otherwise reports an error.
 */
public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;

	private PlatformActionListener listener;

	private HashMap<String, Object> account;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return new PlatformDb(ShareSDK.context(), name);
	}

	public boolean isAuthValid() {
		return getDb().isValid();
	}

	public void removeAccount(boolean removeCookie) {
		getDb().removeAccount();
	}

	/**
	 * This stub ignores the flag; in ShareSDK, true turns off signing in through the platform's
	 * own app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The account the platform's app would sign in with (tests only); null for none. */
	public void setAccount(String userId, String nickname, String icon, String gender, String unionid) {
		if (userId == null) {
			account = null;
			return;
		}
		account = new HashMap<String, Object>();
		account.put("userID", userId);
		account.put("nickname", nickname);
		account.put("icon", icon);
		account.put("gender", gender);
		account.put("unionid", unionid);
	}

	/** Signs in and hands the user's profile to the listener (account null: the user's own). */
	public void showUser(String user) {
		if (account == null) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, new Throwable(name + " 未授权登录"));
			}
			return;
		}
		PlatformDb db = getDb();
		for (String key : account.keySet()) {
			db.put(key, account.get(key) == null ? "" : String.valueOf(account.get(key)));
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(account));
		}
	}
}
