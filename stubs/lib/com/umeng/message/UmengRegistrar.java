package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng's device registration. With no push server no device is registered, so the
 * id is empty.
 */
public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return "";
	}
}
