/*
 * Stores a device identifier in private shared preferences under a fixed key; commit writes
 * synchronously, and a later call overwrites it.
 */
package com.jaldara.sdk.shell.utils;

import android.content.Context;

public class UniqueUtils {

	private static final String PREFS_NAME = "mzw_unique";
	private static final String KEY_UNIQUE_ID = "unique_id";

	/**
	 * 保存配置下发的设备唯一标识
	 */
	public static void saveUniqueID(Context context, String id) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UNIQUE_ID, id).commit();
	}
}
