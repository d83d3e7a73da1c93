/*
 * Saves and restores every field of one UserModel in the private shared-preferences file
 * "usermodel", one key per field. saveUser copies each field into an editor and commits it.
 * loadUser writes the stored values back into the same model object, so anyone holding that model
 * sees the loaded values without getting a new object. Both methods catch and log any exception,
 * which stops them midway.
 */
package com.garrirel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Persists UserModel in shared preferences, as SettingsService does for SettingsModel.
 */
public class UserService {

	private static final String TAG = "UserService";

	private static final String SECTION_NAME = "usermodel";

	private static final String KEY_TOKEN = "token";

	private static final String KEY_AUTH_CODE = "auth_code";

	private static final String KEY_SECRET = "secret";

	private static final String KEY_CUSTOM_ID = "custom_id";

	private static final String KEY_MOBILE = "mobile";

	private static final String KEY_LOGIN_ID = "loginId";

	private static final String KEY_LOGIN_STATUS = "loginStatus";

	private static final String KEY_MEMBER_NAME = "member_name";

	private static final String KEY_TYPE_NAME = "type_name";

	private static final String KEY_BALANCE = "balance";

	private static final String KEY_ADVANCED_FREE_MINUTE = "advancedFreeMintute";

	private Context ctx;

	/**
	 * This is the caller's model itself, not a copy: loadUser fills it in place and saveUser reads
	 * it.
	 */
	private UserModel userModel;

	public UserService(Context context, UserModel user) {
		ctx = context;
		userModel = user;
	}

	public void saveUser() {
		try {
			// MODE_PRIVATE keeps the file readable only by this app's user id.
			SharedPreferences.Editor editor = ctx.getSharedPreferences(SECTION_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(KEY_TOKEN, userModel.token);
			editor.putString(KEY_AUTH_CODE, userModel.auth_code);
			editor.putString(KEY_SECRET, userModel.secret);
			editor.putString(KEY_CUSTOM_ID, userModel.custom_id);
			editor.putString(KEY_MOBILE, userModel.mobile);
			editor.putString(KEY_LOGIN_ID, userModel.loginId);
			editor.putBoolean(KEY_LOGIN_STATUS, userModel.loginStatus);
			editor.putString(KEY_MEMBER_NAME, userModel.member_name);
			editor.putString(KEY_TYPE_NAME, userModel.type_name);
			editor.putString(KEY_BALANCE, userModel.balance);
			editor.putString(KEY_ADVANCED_FREE_MINUTE, userModel.advancedFreeMintute);
			// commit writes to storage before it returns, so the calling thread waits until the
			// file is saved.
			editor.commit();
		} catch (Exception ex) {
			// A failure before commit, such as a null model, applies none of the edits, so the
			// stored file stays as it was.
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	public void loadUser() {
		try {
			SharedPreferences settings = ctx.getSharedPreferences(SECTION_NAME, Context.MODE_PRIVATE);
			userModel.token = settings.getString(KEY_TOKEN, "");
			userModel.auth_code = settings.getString(KEY_AUTH_CODE, "");
			userModel.secret = settings.getString(KEY_SECRET, "");
			userModel.custom_id = settings.getString(KEY_CUSTOM_ID, "");
			userModel.mobile = settings.getString(KEY_MOBILE, "");
			userModel.loginId = settings.getString(KEY_LOGIN_ID, "");
			// Defaults to false, so a device that has never saved reads as logged out.
			userModel.loginStatus = settings.getBoolean(KEY_LOGIN_STATUS, false);
			userModel.member_name = settings.getString(KEY_MEMBER_NAME, "");
			userModel.type_name = settings.getString(KEY_TYPE_NAME, "");
			// Balance falls back to "0" rather than an empty string, so a fresh install shows a
			// zero balance.
			userModel.balance = settings.getString(KEY_BALANCE, "0");
			userModel.advancedFreeMintute = settings.getString(KEY_ADVANCED_FREE_MINUTE, "");
		} catch (Exception ex) {
			// A failure midway leaves the fields read before it with their new values and the
			// later fields unchanged.
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
}
