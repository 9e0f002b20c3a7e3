/*
 * Gives a device id: the system ANDROID_ID when it is non-empty, otherwise a random UUID made on
 * first need and kept in private preferences, so later calls return the same value.
 */
package com.velvitix.starcatbook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {
	private static final String PREFS_NAME = "DEVICE_ID";
	private static final String KEY_UUID = "UUID";

	/**
	 * 设备唯一标识: ANDROID_ID, 没有时用一次生成并保存的 UUID
	 */
	public static String getUniqueID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = preferences.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			preferences.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
