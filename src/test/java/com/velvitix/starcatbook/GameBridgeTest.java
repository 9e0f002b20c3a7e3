/*
 * Drives the methods the game calls on AppActivity under Robolectric and checks their effects: the
 * exit dialog, the home-page notice to the game, device facts, storage paths, file sizes, picture
 * cropping, URL opening and video playback. Every test begins with the AppActivity that start()
 * launches while external storage reads as mounted. Results are read back through Robolectric
 * shadows, through the GameNative.calls list of strings the game was sent, and through real files
 * under the emulated external storage. Work that completes later is waited for by idling the main
 * looper or by idleUntil before anything is asserted.
 */
package com.velvitix.starcatbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.velvitix.starcatbook.host.AppHost;
import com.velvitix.starcatbook.host.GameNative;
import com.velvitix.starcatbook.videobook.video.PolicyCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** Jobs 5-10: what the game calls on AppActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBridgeTest extends AppHost {
	/**
	 * The activity launched fresh for each test by start(); tests call its instance methods and
	 * the static AppActivity methods against it.
	 */
	private AppActivity app;

	@Before
	public void start() {
		// Storage must read as mounted before launch, or getSDCardPath and getDcimPath return ""
		// and the file tests have no folder to work in; unmountedStorageGivesNoPath switches it
		// back to unmounted to test that case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = launch();
	}

	@Test
	public void exitDialogFinishesOnOkAndStaysOnCancel() {
		// The dialog is shown through the main looper, so the looper is idled before the latest
		// dialog is fetched; Cancel must close it and leave the activity running.
		app.exitApp();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tvCancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(app.isFinishing());

		// A second exitApp opens a new dialog; this time Confirm must finish the activity.
		app.exitApp();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		assertTrue(app.isFinishing());
	}

	@Test
	public void homePageIsToldToTheGame() {
		// sendHandlerMessage only queues work; the goHomePage() call reaches the game once the
		// main looper runs it, and it must be the last entry in GameNative.calls.
		app.sendHandlerMessage();
		ShadowLooper.idleMainLooper();
		assertEquals("goHomePage()", GameNative.calls.get(GameNative.calls.size() - 1));
	}

	@Test
	public void deviceFacts() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 23}));
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("192.168.1.23", app.getHostIpAddress());
		assertEquals("02:11:22:33:44:55", AppActivity.getMac());

		// With no telephony id set, getDeviceId_2 still returns a non-empty value, the same on
		// each call; once the TelephonyManager reports an id, that id is returned instead.
		String uniqueId = AppActivity.getDeviceId_2();
		assertFalse(uniqueId.isEmpty());
		assertEquals(uniqueId, AppActivity.getDeviceId_2());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		assertEquals("358240051111110", AppActivity.getDeviceId_2());

		// Connectivity is reported as the strings "true" and "false"; a null active network must
		// give "false".
		assertEquals("true", AppActivity.getNetworkConnected());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("false", AppActivity.getNetworkConnected());

		assertEquals(app.getResources().getDisplayMetrics().widthPixels, app.getWidth());
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, app.getHeight());
	}

	@Test
	public void childBooksIsClearedOnceOnAFreshInstall() throws Exception {
		// A file left in ChildBooks stands for an earlier install; the first getSDCardPath call
		// must delete it and return the folder path ending in "/ChildBooks/".
		File old = new File(Environment.getExternalStorageDirectory(), "ChildBooks/old.book");
		old.getParentFile().mkdirs();
		old.createNewFile();
		String path = AppActivity.getSDCardPath();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChildBooks/", path);
		assertFalse(old.exists());
		// A file created after the first call stands for a download; the second getSDCardPath call
		// must keep it, so the clearing happens only once.
		File downloaded = new File(path, "new.book");
		downloaded.createNewFile();
		AppActivity.getSDCardPath();
		assertTrue(downloaded.exists());
	}

	@Test
	public void downloadsInANewChildBooksSurvive() throws Exception {
		// When ChildBooks did not exist before, the first call creates it and a later call keeps
		// its contents; getDcimPath must also yield an existing directory.
		File downloaded = new File(AppActivity.getSDCardPath(), "new.book");
		downloaded.createNewFile();
		AppActivity.getSDCardPath();
		assertTrue(downloaded.exists());
		assertTrue(new File(AppActivity.getDcimPath()).isDirectory());
	}

	@Test
	public void theUsersOwnPicturesSurviveAFreshInstall() throws Exception {
		// A file in the user's Pictures folder must still exist after getDcimPath sets up its
		// directory.
		File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/holiday.jpg");
		photo.getParentFile().mkdirs();
		photo.createNewFile();
		assertTrue(new File(AppActivity.getDcimPath()).isDirectory());
		assertTrue(photo.exists());
	}

	@Test
	public void unmountedStorageGivesNoPath() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", AppActivity.getSDCardPath());
		assertEquals("", AppActivity.getDcimPath());
	}

	@Test
	public void fileSizeInMegabytes() throws Exception {
		// The folder does not exist yet: getFileSize on a missing file gives "0.0" and must leave
		// the books directory created.
		File dir = new File(Environment.getExternalStorageDirectory(), "books");
		String file = dir + "/a.mp4";
		assertEquals("0.0", AppActivity.getFileSize(file));
		assertTrue(dir.isDirectory());
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// 1536 * 1024 bytes is 1.5 * 1024 * 1024, so the size in megabytes reads "1.5".
			f.setLength(1536 * 1024);
		}
		assertEquals("1.5", AppActivity.getFileSize(file));
		// Adding 512 * 1024 bytes makes 2048 * 1024 bytes in the folder; asked for the folder
		// path, getFileSize sums both files to "2.0".
		try (RandomAccessFile f = new RandomAccessFile(dir + "/b.mp4", "rw")) {
			f.setLength(512 * 1024);
		}
		assertEquals("2.0", AppActivity.getFileSize(dir + "/"));
	}

	@Test
	public void cutImageCropsAndTurnsThePictureThenScansIt() throws Exception {
		File picture = new File(AppActivity.getDcimPath(), "page.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 400 by 300 PNG is written first, so the width check can tell the original file
			// from the rewritten one.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(400, BitmapFactory.decodeFile(picture.getPath()).getWidth());
		AppActivity.cutImage(picture.getPath());
		// cutImage rewrites the file without blocking this call, so the test polls until the
		// decoded width is no longer 400.
		idleUntil(() -> BitmapFactory.decodeFile(picture.getPath()).getWidth() != 400);
		Bitmap cut = BitmapFactory.decodeFile(picture.getPath());
		// The result is turned a quarter: its width comes from the old height, 300 - 80 = 220, and
		// its height from the old width, (int) (400 * 0.635) = 254.
		assertEquals(300 - 80, cut.getWidth());
		assertEquals((int) (400 * 0.635f), cut.getHeight());
		// Lets main-thread work queued within the next two seconds run, so the media scan
		// broadcast for the rewritten file has been sent before it is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent scan = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + picture.getPath(), scan.getDataString());

		// a narrow picture: the crop stays inside it
		assertEquals(64, ImageUtil.cutImg(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 64, 100, 0).getWidth());
	}

	@Test
	public void openUrlStartsAViewer() {
		// openURL must start an ACTION_VIEW activity carrying the URL unchanged as its data.
		AppActivity.openURL("http://apps.bookshop.example/files/help.html");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.bookshop.example/files/help.html", view.getDataString());
	}

	@Test
	public void videoPlayerGoesOnThroughTheNumberedFiles() {
		// The list has x_1, x_2, x_3 and x_5; playback follows the numbers after the underscore,
		// so x_4 is looked for after x_3 and, not being listed, ends the player even though x_5
		// is.
		AppActivity.voideoPlayer("/sdcard/ChildBooks/x_1.mp4", "x_1.mp4,x_2.mp4,x_3.mp4,x_5.mp4");
		VideoViewActivity player = startNext(app, VideoViewActivity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
		// The player is given a file URI built from the absolute path passed in.
		assertEquals("file:///sdcard/ChildBooks/x_1.mp4", video.getVideoPath());
		video.getOnCompletionListener().onCompletion(null);
		assertEquals("file:///sdcard/ChildBooks/x_2.mp4", video.getVideoPath());
		video.getOnCompletionListener().onCompletion(null);
		assertEquals("file:///sdcard/ChildBooks/x_3.mp4", video.getVideoPath());
		assertFalse(player.isFinishing());
		// Third completion: no x_4 in the list, so the player activity finishes.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		// a folder with a dot in its name
		AppActivity.voideoPlayer("/sdcard/Android/data/com.velvitix.starcatbook/x_1.mp4", "x_1.mp4,x_2.mp4");
		// The next file keeps the whole folder, dots included; only the file name is replaced.
		ShadowVideoView next = shadowOf((VideoView) startNext(app, VideoViewActivity.class).findViewById(R.id.video));
		next.getOnCompletionListener().onCompletion(null);
		assertEquals("file:///sdcard/Android/data/com.velvitix.starcatbook/x_2.mp4", next.getVideoPath());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void videoPlayerLogoGoesBackAndShowsChinaLogoInChina() {
		// In zh-rCN the logo must be the icon drawable, and tapping it must finish the player.
		AppActivity.voideoPlayer("/sdcard/ChildBooks/x_1.mp4", "x_1.mp4");
		VideoViewActivity player = startNext(app, VideoViewActivity.class);
		ImageView logo = (ImageView) player.findViewById(R.id.logo);
		assertEquals(R.drawable.icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
		logo.performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void policyCompatCreatesAWindow() {
		// createWindow must return a window for the running activity.
		assertNotNull(PolicyCompat.createWindow(app));
	}
}
