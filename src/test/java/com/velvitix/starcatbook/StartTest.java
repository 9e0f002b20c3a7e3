/*
 * Checks how SplashActivity gets its permissions under Robolectric, with launchSplash(true) or
 * (false) deciding whether they are granted and Robolectric's looper clock standing in for the
 * waits. Each test reads what the splash screen started next, a new permission request or
 * AppActivity, and whether it is finishing.
 */
package com.velvitix.starcatbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.velvitix.starcatbook.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Job 1: SplashActivity asks for its permissions; granted -> AppActivity after 1 s, denied -> asked again while the
 * system can still ask, else the failure is told and the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {
	/**
	 * The permissions the splash screen requests, in the order it requests them.
	 */
	private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Test
	public void grantedOpensAppActivityAfterOneSecond() {
		SplashActivity splash = launchSplash(true);
		// At 900 ms nothing may have started; the next 100 ms reaches one second and must start
		// AppActivity and finish the splash screen.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		startNext(splash, AppActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deniedAsksAgainWhileTheSystemCanStillAsk() {
		// Telling the package manager a rationale can be shown means the system can still ask, so
		// a denial must lead to a second request for both permissions.
		for (String permission : ASKED)
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		SplashActivity splash = launchSplash(false);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		assertArrayEquals(ASKED, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
		// Only the one request is started, and the splash screen stays open.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void deniedForGoodTellsWhyAndGoesOn() {
		// With no rationale, a denial shows the storage toast and still opens AppActivity, where
		// the device id must be non-empty without the phone permission.
		SplashActivity splash = launchSplash(false);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("获取存储权限失败，将无法下载书籍，请开启权限！", ShadowToast.getTextOfLatestToast());
		startNext(splash, AppActivity.class);
		assertFalse(AppActivity.getDeviceId_2().isEmpty());
	}

	@Test
	public void cancelledRequestAsksAgain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// An answer with empty arrays is a cancelled request; it must lead to a new request rather
		// than going on.
		answerPermissions(splash, new String[0], new int[0]);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		assertFalse(splash.isFinishing());
	}
}
