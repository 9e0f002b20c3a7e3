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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 1: SplashActivity asks for its permissions; granted -> AppActivity after 1 s, denied -> asked again. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {
	private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Test
	public void grantedOpensAppActivityAfterOneSecond() {
		SplashActivity splash = launchSplash(true);
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		startNext(splash, AppActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deniedAsksAgain() {
		SplashActivity splash = launchSplash(false);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		assertArrayEquals(ASKED, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
