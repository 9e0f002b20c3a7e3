/*
 * Shows one short toast at a time from static state; init must run first and stores the
 * application context, so no activity is held.
 */
package com.velvitix.starcatbook.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一时间只显示一个 Toast
 */
public class ToastUtils {
	private static Context context;
	private static Toast toast;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static void showSingleToast(int resId) {
		// Cancelling the previous toast makes rapid calls replace it instead of queueing behind
		// it.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
	}
}
