// The host's part of a run (Android itself is Robolectric here): it launches SplashActivity, grants the
// permissions it asks for as a user would, starts the activities the app asks for, and runs the main looper.
// RunApp and the tests run the app through it.
package com.velvitix.starcatbook.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvitix.starcatbook.AlipayPayUtil;
import com.velvitix.starcatbook.AppActivity;
import com.velvitix.starcatbook.GooglePayUtil;
import com.velvitix.starcatbook.SplashActivity;
import com.velvitix.starcatbook.WeiXinPayUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public abstract class AppHost {
	protected BackendServer server;

	/** Each run is a fresh app process: no payment helper kept from an earlier one, billing answers unpaid. */
	@Before
	public void startBackend() throws Exception {
		GameNative.calls.clear();
		ReflectionHelpers.setStaticField(AlipayPayUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(WeiXinPayUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(GooglePayUtil.class, "googlePayUtil", null);
		PayTask.paid = false;
		PayTask.lastOrderInfo = null;
		WXAPIFactory.paid = false;
		WXAPIFactory.supportApi = WXAPIFactory.PAY_SUPPORTED_SDK_INT;
		WXAPIFactory.lastPayReq = null;
		IabHelper.paid = false;
		IabHelper.setupFails = false;
		server = BackendServer.start();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper, its clock keeping pace, until done is true, ten seconds at most. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Starts the activity that from asked for last, as Android would. */
	public static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Launches SplashActivity; answers its permission request as the user does, granting or denying it all. */
	public static SplashActivity launchSplash(boolean granted) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (granted)
			shadowOf(splash.getApplication()).grantPermissions(asked);
		answerPermissions(splash, asked, results);
		return splash;
	}

	/** The system's permission screen closes with this answer, delivered the way the system delivers it. */
	public static void answerPermissions(Activity activity, String[] names, int[] results) {
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity).getNextStartedActivity(); // the system's permission screen
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
	}

	/** The app as its user starts it: splash, permissions granted, AppActivity after one second. */
	public static AppActivity launch() {
		SplashActivity splash = launchSplash(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return startNext(splash, AppActivity.class);
	}
}
