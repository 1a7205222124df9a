/*
 * Reads and writes the user's saved fields in one private SharedPreferences file through a lazily
 * created singleton. Each call looks the file up by name, and every setter writes with commit,
 * which stores the value synchronously before the setter returns.
 */
package com.pelrovio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息（手机号、省份、是否已确认、分享语）保存在 SharedPreferences 中。
 * 手机号和省份未保存时返回 null。
 */
public class UserPreferenceUtil {
	private static UserPreferenceUtil UserPreference_instant = null;
	private UserPreferenceUtil(){};
	public static UserPreferenceUtil getInstance(){
		synchronized (UserPreferenceUtil.class) {
			if(UserPreference_instant==null)
				UserPreference_instant = new UserPreferenceUtil();
		}
		return UserPreference_instant;
	}

	/**
	 * Renaming this file or any key below makes values saved earlier unreachable.
	 */
	private static final String PREFS_NAME = "user_Preferences";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_PROVINCE = "province";
	private static final String KEY_DEFIND = "defind";
	private static final String KEY_SHARE_MESSAGE = "share_message";

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getMobile(Context context) {
		// Setting mobile to null through putString removes the key, so this returns null again.
		return prefs(context).getString(KEY_MOBILE, null);
	}

	public void setMobile(Context context, String mobile) {
		prefs(context).edit().putString(KEY_MOBILE, mobile).commit();
	}

	public String getProvince(Context context) {
		return prefs(context).getString(KEY_PROVINCE, null);
	}

	public void setProvince(Context context, String province) {
		prefs(context).edit().putString(KEY_PROVINCE, province).commit();
	}

	/** 0：用户尚未确认信息；1：已确认。 */
	public int getDefind(Context context) {
		// Returns 0 when nothing has been saved. setDefind is the only writer and only ever stores
		// 1, so nothing here sets it back to 0.
		return prefs(context).getInt(KEY_DEFIND, 0);
	}

	public void setDefind(Context context) {
		prefs(context).edit().putInt(KEY_DEFIND, 1).commit();
	}

	public String getShareMessage(Context context) {
		return prefs(context).getString(KEY_SHARE_MESSAGE, null);
	}

	public void setShareMessage(Context context, String message) {
		prefs(context).edit().putString(KEY_SHARE_MESSAGE, message).commit();
	}
}
