/*
 * Asks the home-screen launcher, by broadcast, to add or remove a shortcut that opens this app's
 * launch activity under a given name. Both actions build the same base intent, so a removal names
 * the same shortcut name and launch intent that the install sent.
 */
package com.velvitix.starcatbook;

import android.app.Activity;
import android.content.Intent;

/**
 * 桌面快捷方式
 */
public class ShortCutIcon {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public void creatShortCut(Activity activity, String name, int iconRes) {
		Intent shortcut = shortCutIntent(activity, ACTION_INSTALL, name);
		// Tells the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
	}

	public void deleteShortCut(Activity activity, String name) {
		activity.sendBroadcast(shortCutIntent(activity, ACTION_UNINSTALL, name));
	}

	private Intent shortCutIntent(Activity activity, String action, String name) {
		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return shortcut;
	}
}
