/*
 * Plays an asset video in VideoActivity under Robolectric and checks the controls, volume,
 * lifecycle, rotation and error cases. Each test goes through play(), which sets the media shadow
 * to report a 65-second clip of a given size, starts the activity with the asset path as its "url"
 * extra and then creates the video surface by hand, since playback waits on it. The controller
 * field lets tests pause, stop, restart and rotate the activity afterwards.
 */
package com.velvitix.starcatbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvitix.starcatbook.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 18: VideoActivity plays a video the game ships in its assets. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends AppHost {
	/**
	 * Replaced by every play() call, so a test wanting an earlier activity must save it first.
	 */
	private ActivityController<VideoActivity> controller;

	/** The device's decoder: a 65 s clip of the given size; the surface is then created. */
	private VideoActivity play(int width, int height) {
		return play("video/intro.mp4", width, height);
	}

	private VideoActivity play(String asset, int width, int height) {
		// Every media source reports 65000 ms, which the time label shows as 01:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		// Each new player's shadow gets the requested video size; 0 by 0 sets up the error case.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", width);
			ReflectionHelpers.setField(shadow, "videoHeight", height);
		});
		// The asset path goes in the "url" extra, the only input VideoActivity takes here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("url", asset);
		controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		VideoActivity activity = controller.get();
		createSurface(activity);
		return activity;
	}

	private static void createSurface(VideoActivity activity) {
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.SurfaceView01);
		// Robolectric never creates the surface itself, so every registered callback is told it
		// exists; the looper is then idled so the player prepares and starts.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void preparedClipPlaysAndTheControlsWork() throws Exception {
		VideoActivity activity = play(320, 240);
		// Once playing, the placeholder image is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.iv_morenbac).getVisibility());
		TextView time = (TextView) activity.findViewById(R.id.totaltime);
		idleUntil(() -> time.getText().length() > 0);
		// Elapsed time over total: 65 s is one minute five, so the total reads 01:05 and a few
		// seconds in reads "00:0N".
		assertTrue(time.getText().toString().matches("00:0\\d/01:05"));

		View play = activity.findViewById(R.id.btn_play);
		// The first click pauses and shows the play drawable; the second resumes and shows
		// video02.
		play.performClick();
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.video02, shadowOf(play.getBackground()).getCreatedFromResId());

		View controls = activity.findViewById(R.id.contrView);
		int shown = controls.getVisibility();
		// Tapping the video area toggles the controls between shown and hidden, whichever way they
		// started.
		activity.findViewById(R.id.adView).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(shown == controls.getVisibility());
	}

	@Test
	public void volumeSliderShowsAndSetsTheMusicVolume() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		SeekBar volume = (SeekBar) play(320, 240).findViewById(R.id.soundSeekBar);
		// The bar shows volume as a percentage by integer division: with a maximum of 15, 5 * 100
		// / 15 gives 33.
		assertEquals(5 * 100 / max, volume.getProgress());
		volume.setProgress(60);
		// setProgress does not end a touch, so the listener's onStopTrackingTouch is fetched and
		// called directly; the volume is set there, 60 * max / 100, for example 9 with a maximum
		// of 15.
		ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(volume, "mOnSeekBarChangeListener").onStopTrackingTouch(volume);
		assertEquals(60 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void leavingWithAProgressTickQueuedAndComingBackGoesOnShowingProgress() throws Exception {
		VideoActivity activity = play(320, 240);
		// Waiting past one second lets the progress timer queue a tick before the activity is
		// stopped.
		Thread.sleep(1200); // the progress timer has posted a tick
		controller.pause().stop();
		// The queued tick runs after stop and must not break the later restart.
		ShadowLooper.idleMainLooper();
		controller.restart().start().resume();
		createSurface(activity);
		TextView time = (TextView) activity.findViewById(R.id.totaltime);
		// Clearing the label ensures only a tick after the restart can fill it again.
		time.setText("");
		idleUntil(() -> time.getText().length() > 0);
		assertTrue(time.getText().toString().endsWith("/01:05"));
	}

	@Test
	public void aSecondVideoKeepsItsPlayerWhenTheFirstStops() {
		play(320, 240);
		ActivityController<VideoActivity> first = controller;
		VideoActivity second = play(320, 240);
		first.pause().stop();
		// Stopping the first activity must leave the second activity's own player playing.
		MediaPlayer player = ReflectionHelpers.getField(second, "mMediaPlayer");
		assertTrue(player != null && player.isPlaying());
	}

	@Test
	public void fullScreenButtonTurnsTheScreenAndTheLayoutFollows() {
		VideoActivity activity = play(320, 240);
		int portraitHeight = activity.getResources().getDisplayMetrics().heightPixels;
		activity.findViewById(R.id.btn_full).performClick();
		// The button only requests landscape; Robolectric does not rotate by itself, so the
		// qualifiers are changed and the configuration change is delivered.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("land");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		// In landscape the video view fills its parent and the window goes full screen.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.videoview).getLayoutParams().height);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		activity.findViewById(R.id.btn_full).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("port");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		// Back in portrait the video view takes the display height measured before rotating, and
		// the full-screen flag is cleared.
		assertEquals(portraitHeight, activity.findViewById(R.id.videoview).getLayoutParams().height);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void clipWithoutSizeShowsTheErrorToast() {
		VideoActivity activity = play(0, 0);
		// A clip reporting 0 by 0 gives the error toast and keeps the placeholder image visible.
		assertEquals("视频异常，播放错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_morenbac).getVisibility());
	}

	@Test
	public void missingClipShowsTheErrorToastAndNoLoading() {
		VideoActivity activity = play("video/missing.mp4", 320, 240);
		// An asset that cannot be opened gives the same toast and hides the loading view.
		assertEquals("视频异常，播放错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.progressview).getVisibility());
	}
}
