/*
 * Gathers unrelated static helpers; the only link between them is that setViewLayoutParams scales
 * design sizes by getScreenWidth over the 1536-pixel design width.
 */
package com.velvitix.starcatbook;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {
	// 设计稿宽度
	private static final int DESIGN_WIDTH = 1536;

	/**
	 * 隐藏虚拟按键
	 */
	public static void hideBottomUIMenu(Context context) {
		// The context must be an Activity, or the cast throws; IMMERSIVE_STICKY lets a swipe show
		// the bar briefly before it hides again.
		View decorView = ((Activity) context).getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * 大小写互换
	 */
	public static String exChange(String str) {
		StringBuilder sb = new StringBuilder();
		// Characters that are not uppercase go through toUpperCase, which leaves digits and
		// symbols unchanged: "aB1" becomes "Ab1".
		for (char c : str.toCharArray()) {
			if (Character.isUpperCase(c))
				sb.append(Character.toLowerCase(c));
			else
				sb.append(Character.toUpperCase(c));
		}
		return sb.toString();
	}

	/**
	 * 把中文等字符转为 UTF-8 编码
	 */
	public static String toUtf8(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Only chars above 255 are encoded, one UTF-16 char at a time: "中" becomes
			// "%E4%B8%AD", while ASCII and Latin-1 characters, spaces included, pass through as
			// they are.
			if (c <= 255) {
				sb.append(c);
			} else {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 按设计稿尺寸(宽 1536)等比设置控件大小
	 */
	public static void setViewLayoutParams(Activity activity, View view, int width, int height) {
		// On a 768-pixel-wide screen the scale is 0.5, so 200 by 100 becomes 100 by 50; the int
		// casts drop fractions. The view must already have layout params.
		float scale = getScreenWidth(activity) / (float) DESIGN_WIDTH;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) (width * scale);
		params.height = (int) (height * scale);
		view.setLayoutParams(params);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
