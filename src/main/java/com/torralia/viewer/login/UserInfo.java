/*
 * Holds one shared account object, made on the first getUserInfo call and guarded by the class
 * lock.
 */
package com.torralia.viewer.login;

import android.content.Context;

/**
 * The signed-in account.
 */
public class UserInfo {

	private static UserInfo userInfo;

	public static synchronized UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}
}
