package com.velvitix.starcatbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
	private ActivityController<VideoActivity> controller;

	/** The device's decoder: a 65 s clip of the given size; the surface is then created. */
	private VideoActivity play(int width, int height) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", width);
			ReflectionHelpers.setField(shadow, "videoHeight", height);
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("url", "video/intro.mp4");
		controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		VideoActivity activity = controller.get();
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.SurfaceView01);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void preparedClipPlaysAndTheControlsWork() throws Exception {
		VideoActivity activity = play(320, 240);
		assertEquals(View.GONE, activity.findViewById(R.id.iv_morenbac).getVisibility());
		TextView time = (TextView) activity.findViewById(R.id.totaltime);
		idleUntil(() -> time.getText().length() > 0);
		assertTrue(time.getText().toString().matches("00:0\\d/01:05"));

		View play = activity.findViewById(R.id.btn_play);
		play.performClick();
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.video02, shadowOf(play.getBackground()).getCreatedFromResId());

		View controls = activity.findViewById(R.id.contrView);
		int shown = controls.getVisibility();
		activity.findViewById(R.id.adView).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(shown == controls.getVisibility());
	}

	@Test
	public void fullScreenButtonTurnsTheScreenAndTheLayoutFollows() {
		VideoActivity activity = play(320, 240);
		int portraitHeight = activity.getResources().getDisplayMetrics().heightPixels;
		activity.findViewById(R.id.btn_full).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("land");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.videoview).getLayoutParams().height);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		activity.findViewById(R.id.btn_full).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("port");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(portraitHeight, activity.findViewById(R.id.videoview).getLayoutParams().height);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void clipWithoutSizeShowsTheErrorToast() {
		VideoActivity activity = play(0, 0);
		assertEquals("视频异常，播放错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_morenbac).getVisibility());
	}
}
