package com.garrirel.sharesdklogin;

import java.util.HashMap;

/** What a third-party sign-in screen asks its caller: go on with this login or registration? */
public interface OnLoginListener {

	/** Whether the sign-in with this platform's result may go on. */
	boolean onLogin(String platform, HashMap<String, Object> res);

	/** Whether the new user's details may be registered. */
	boolean onRegister(UserInfo info);
}
