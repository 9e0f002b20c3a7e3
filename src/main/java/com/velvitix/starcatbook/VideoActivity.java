/*
 * Plays a video stored in the app's assets, named by the "url" intent extra, on a SurfaceView. The
 * screen has a play/pause button, a landscape toggle, a progress seek bar and a volume seek bar.
 * The player is built only once the surface exists (surfaceCreated); playUrl then opens the asset
 * and prepares it asynchronously, and onPrepared starts playback. A one-second Timer posts to
 * handleProgress, which reads position and duration on the main thread and moves the bar. The
 * isPlaying flag gates the timer ticks and is set by the lifecycle callbacks. onStop releases the
 * player and cancels the timer, and onRestart schedules a new timer.
 */
package com.velvitix.starcatbook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity implements SurfaceHolder.Callback,MediaPlayer.OnBufferingUpdateListener
, MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * This screen's own player, reached by the timer task, the handlers and the seek bar
	 * listeners. onStop and onDestroy release it and set it back to null.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * videoWidth and videoHeight are filled in onPrepared; surfaceview_height is the display
	 * height read once in onCreate and reused as the video area's height whenever the screen
	 * returns to portrait.
	 */
	private int videoWidth,videoHeight,surfaceview_height;
	/**
	 * Set true by onPrepared and onResume, and false by surfaceCreated and onPause; the timer task
	 * skips its tick while it is false. The play button and onCompletion leave it unchanged.
	 */
	private boolean isPlaying=false;
	private ImageView btn_play,btn_full;
	private Button btn_close;
	private SeekBar skbProgress;
	private TextView totaltime;
	/**
	 * Reassigned in onRestart, because a Timer that onStop cancelled cannot schedule tasks again.
	 */
	private Timer mTimer = new Timer(); 
	private View videoview,contrView,progressview,adView;
	private String mVideoUrl;
	
    /**
     * Runs on the Timer thread, so it only posts a message; handleProgress checks the player and
     * updates the views on the main thread, where onStop releases the player. Ticks are skipped
     * while the seek bar is held so the thumb is not moved during a drag.
     */
    private TimerTask mTimerTask = new TimerTask() 
    { 
        public void run() 
        { 
            if(!isPlaying) return; 
            handleProgress.sendEmptyMessage(0); 
        } 
    };
    
    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixel height of the display at launch, kept for the portrait layout in
		// onConfigurationChanged.
		surfaceview_height=dm.heightPixels;
		
		if(getIntent()!=null && getIntent().getExtras()!=null)
		{
			// An absent "url" key yields "", which makes playUrl return without loading anything.
			mVideoUrl=getIntent().getExtras().getString("url", "");
		}
		
        initView();
	}
    
    private void initView()
    {
		contrView = findViewById(R.id.contrView);
		videoview = findViewById(R.id.videoview);
		adView = findViewById(R.id.adView);
		progressview = findViewById(R.id.progressview);
		btn_play = (ImageView)this.findViewById(R.id.btn_play);
		btn_full = (ImageView)this.findViewById(R.id.btn_full);
		skbProgress = (SeekBar)this.findViewById(R.id.skbProgress);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        totaltime = (TextView)this.findViewById(R.id.totaltime);
        SeekBar sb = (SeekBar)findViewById(R.id.soundSeekBar);
		sb.setOnSeekBarChangeListener(new SoundSeekBarChangeEvent());
		AudioManager am =(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    int maxValue = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Maps the music-stream volume onto the bar's scale. With a stream maximum of 15, a
	    // current volume of 6 and a bar max of 100, progress is 6*100/15 = 40; multiplying before
	    // dividing keeps the integer result from collapsing to 0.
	    sb.setProgress( am.getStreamVolume(AudioManager.STREAM_MUSIC) * sb.getMax() /maxValue);
		btn_play.setOnClickListener(this);
		btn_full.setOnClickListener(this);
		adView.setOnClickListener(this);
		surfaceView = (SurfaceView)this.findViewById(R.id.SurfaceView01);
		surfaceHolder = surfaceView.getHolder();
		// The callback makes surfaceCreated build the player once the surface exists, since
		// setDisplay needs a live surface.
		surfaceHolder.addCallback(this);
		// Fires at once and then every 1000 ms; each tick does nothing until isPlaying becomes
		// true.
		mTimer.schedule(mTimerTask, 0, 1000);
    }
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Toast.makeText(this, "视频异常，播放错误！", Toast.LENGTH_SHORT).show();
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion, which shows iv_morenbac again and resets the play icon.
		return false;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		// Shows the progress view while the player stalls to buffer and hides it when buffering
		// ends.
		if(what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
			progressview.setVisibility(View.VISIBLE);
		}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
			progressview.setVisibility(View.GONE);
		}
		return false;
	}
	public void onPrepared(MediaPlayer mp) 
	{
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// A width or height of 0 means no video size is known. The player then stays prepared but
		// is not started, and only a toast is shown.
		if(videoHeight!=0&&videoWidth!=0)
		{
			isPlaying = true;
			progressview.setVisibility(View.GONE);
			mp.start();
			// Hides iv_morenbac once playback starts; onCompletion shows it again.
			findViewById(R.id.iv_morenbac).setVisibility(View.GONE);
		}
		else
		{
			Toast.makeText(this, "视频异常，播放错误！", Toast.LENGTH_SHORT).show();
		}
	}
	public void onCompletion(MediaPlayer mp) 
	{
		// With looping on, the end of the clip restarts it instead of landing here, so this mostly
		// follows an error that onError left unhandled.
		findViewById(R.id.iv_morenbac).setVisibility(View.VISIBLE);
		btn_play.setBackgroundResource(R.drawable.play);
	}
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) 
	{
		// bufferingProgress is a percentage and is set directly as the bar's secondary progress.
		skbProgress.setSecondaryProgress(bufferingProgress);
	}
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Each new surface gets a fresh player. isPlaying stays false until onPrepared, so timer
		// ticks are skipped during preparation.
		isPlaying = false;  
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDisplay(surfaceHolder);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		// Looping keeps the clip repeating, so onCompletion does not fire at a normal end.
		mMediaPlayer.setLooping(true); 
		mMediaPlayer.setOnCompletionListener(this);
		playUrl(mVideoUrl);
	}
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) 
	{
		System.out.println("surfaceChanged, format:" + format + ",W:" + width+",H:"+height);
		// Keeps the latest holder; the player was already bound to it in surfaceCreated.
		this.surfaceHolder = surfaceHolder;
	}
	public void surfaceDestroyed(SurfaceHolder surfaceholder) 
	{
	}
	
	/**
	 * 全屏切换
	 */
	public void fullScreenChange(boolean isFullScreen)
	{
		// Edits the window's own attribute copy to set or clear FLAG_FULLSCREEN.
		// FLAG_LAYOUT_NO_LIMITS is added in full screen so the content can extend under the system
		// bars, and cleared again otherwise.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (isFullScreen)
		{
			 attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			 getWindow().setAttributes(attrs);
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
		}
		else
		{
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the current resources. Landscape hides the status bar and
		// lets the video area fill its parent; portrait restores the bar and gives the area the
		// launch display height.
		if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			fullScreenChange(true);	
			LinearLayout.LayoutParams hParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); 
			videoview.setLayoutParams(hParams);
			videoview.invalidate();
		}
		else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			fullScreenChange(false);	
			LinearLayout.LayoutParams hParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,surfaceview_height); 
			videoview.setLayoutParams(hParams);
			videoview.invalidate();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Pauses only a player that is actually running, and clears isPlaying so timer ticks stop
		// until onResume.
		if (mMediaPlayer!=null&&isPlaying&&mMediaPlayer.isPlaying())
		{
			isPlaying = false;
			mMediaPlayer.pause();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// On first launch the surface is not created yet, so mMediaPlayer is still null here and onPrepared
		// starts playback instead.
		if (mMediaPlayer!=null&&!mMediaPlayer.isPlaying())
		{
			isPlaying = true;
			mMediaPlayer.start();
		}
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// onStop cancelled the progress timer: a new one runs the same ticks again.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				// Delegates to mTimerTask.run directly. onStop's cancel only stopped that task's
				// scheduling, so its isPlaying check and message post still work inside the new
				// task.
				mTimerTask.run();
			}
		}, 0, 1000);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		if (mMediaPlayer!=null)
		{
			// Stop, then release, then null, so later null checks in onResume, onPause and
			// handleProgress see that no player exists.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
		// Timer.cancel is final, so onRestart starts a new progress timer.
		if (mTimer!=null)
		{
			mTimer.cancel();
		}
		if (mTimerTask!=null)
		{
			mTimerTask.cancel();
		}
	}
	
	@Override
	public void onDestroy() 
	{ 
		super.onDestroy();
		// Repeats onStop's cleanup. The null check on mMediaPlayer keeps a second pass from touching a
		// released player.
		if (mMediaPlayer!=null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release(); 
			mMediaPlayer = null; 
			// Drops the view references only when a player was still live, that is when onStop did
			// not run first.
			surfaceView=null;
			surfaceHolder=null;
		}
		if (mTimer!=null)
		{
			mTimer.cancel();
		}
		if (mTimerTask!=null)
		{
			mTimerTask.cancel();
		}
	}
	
	private Handler handleProgress = new Handler(){ 
	    public void handleMessage(Message msg) { 
	    // Runs on the main thread. It skips the update when there is no player, when playback is
	    // paused, or while the user holds the seek bar.
	    if(mMediaPlayer==null) return; 
	    if(skbProgress==null) return; 
	    if(!mMediaPlayer.isPlaying()||skbProgress.isPressed()) return; 
	    int position = mMediaPlayer.getCurrentPosition(); 
	    int duration = mMediaPlayer.getDuration(); 
	    // Shows elapsed/total time: 83500 ms and 245000 ms give "01:23/04:05".
	    totaltime.setText(String.format("%s/%s", getMusicTime(position),getMusicTime(duration)));
	    if (duration > 0) 
	    { 
	    	// Scales the position to the bar's range. With max 100, position 61250 of 245000 ms
	    	// gives 100*61250/245000 = 25. The duration > 0 check avoids dividing by zero while
	    	// the length is unknown.
	    	long pos = skbProgress.getMax() * position/ duration;
	    	skbProgress.setProgress((int) pos); 
	    } 
	}; 
	};
	
	   
    /**
     * Truncates milliseconds to whole seconds and pads minutes and seconds to two digits. Hours
     * are not split out, so 3725000 ms gives "62:05".
     */
    private String getMusicTime(int time){
        time = time/1000;
        return (String.format("%02d", time/60) +":" + String.format("%02d", time%60));
    }
	
    /**
     * Each message flips the control overlay between VISIBLE and INVISIBLE; INVISIBLE keeps its
     * layout space.
     */
    private Handler handleContr = new Handler()
    { 
    public void handleMessage(Message msg)
    {
    	if (contrView.getVisibility()==View.VISIBLE )
    	{
			contrView.setVisibility(View.INVISIBLE);
    	} else 
    	{
			contrView.setVisibility(View.VISIBLE);
		}
    	}
    };
    
	public void playUrl(String url) 
	{
		try 
		{
			// An empty name returns before reset, leaving the freshly built player in its idle
			// state.
			if("".equals(url)) return;
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// The url is a path inside the APK's assets. If openFd cannot open it, an IOException
			// is thrown and handled below.
			AssetFileDescriptor fd = getAssets().openFd(url);
			mMediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
			// The player keeps its own copy of the descriptor.
			fd.close();
			mMediaPlayer.prepareAsync();// 执行缓冲处理，异步。
			// Toggles the control overlay once loading has begun.
			handleContr.sendEmptyMessage(0);
		}
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			// On a failed open, the spinner is hidden as well as the toast shown, because
			// onPrepared will never run to hide it.
			Toast.makeText(this, "视频异常，播放错误！", Toast.LENGTH_SHORT).show();
			progressview.setVisibility(View.GONE);
		}
	}
	
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser)
		{
			// Converts bar progress to milliseconds: 25 of max 100 on a 245000 ms clip gives
			// 25*245000/100 = 61250. This also runs for timer-driven updates, but only the value
			// stored when the drag ends is used for seeking.
			this.progress = progress * mMediaPlayer.getDuration() / seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger lifts, so dragging does not issue a seek per step.
			mMediaPlayer.seekTo(progress);
		}
    }
	
	 class SoundSeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
	    	int progress;
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Remembers the last value; the volume is applied only when the drag ends.
				this.progress=progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				AudioManager am =(AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int maxValue=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Maps the bar back to the stream's scale: 40 of 100 with a maximum of 15 gives 6.
				// Flags 0 means no system volume UI is shown.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress*maxValue/seekBar.getMax(), 0);
			}
	    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_play:
			// Toggles playback and swaps the button drawable, showing play while paused and
			// video02 while playing.
			if(mMediaPlayer!=null){
				if(mMediaPlayer.isPlaying())
				{
					btn_play.setBackgroundResource(R.drawable.play);
					mMediaPlayer.pause(); 
				}
				else
				{
					btn_play.setBackgroundResource(R.drawable.video02);
					mMediaPlayer.start();
					findViewById(R.id.iv_morenbac).setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_full:
			// Any requested orientation other than landscape, including the unspecified value at
			// launch, switches to landscape; landscape switches back to portrait.
			if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{	
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.adView:
			// Tapping adView shows or hides the controls through the same handler that playUrl
			// uses.
			handleContr.sendEmptyMessage(0);
			break;
		}
	}
		
	
}
