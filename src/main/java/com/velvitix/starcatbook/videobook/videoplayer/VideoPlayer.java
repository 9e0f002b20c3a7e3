/*
 * Wraps a VideoViewPlayer in a layout with a controller bar of play/pause button, seek bar,
 * current and total time labels and a stretch button. Once the video is prepared it starts playing
 * and sends SHOW_PROGRESS to mHandler, which refreshes the bar and labels through setProgress and
 * reschedules itself about once a second while playback continues. Dragging the seek bar halts
 * that loop and seeks the player; releasing it refreshes and restarts the loop. The stretch tap
 * and the prepared event are passed on to listeners set by the owner.
 */
package com.velvitix.starcatbook.videobook.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.Util;
import com.velvitix.starcatbook.utils.ToastUtils;

import java.util.Formatter;
import java.util.Locale;

public class VideoPlayer extends RelativeLayout implements OnClickListener{
	/**
	 * Shared buffer behind mFormatter; stringForTime clears it before each format so strings don't
	 * pile up.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private VideoViewPlayer videoPlayer;
	private ImageView ivPlay;
	private LinearLayout llPlayController;
	private TextView mEndTime, mCurrentTime;
	private SeekBar seekBar;
	private View parentView;
	private static final int SHOW_PROGRESS = 2;
	private Context context;
	private ImageView iv_stretch;
	private onClickIsFullScreenListener clickIsFullScreenListener;
	private onVideoPreparedListener onVideoPreparedListener;
	public VideoPlayer(Context context) {
		super(context);
		this.initView(context);
	}
	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}
	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}
	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		this.context = context;
		parentView = LayoutInflater.from(context).inflate(R.layout.video_player, this);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		seekBar = (SeekBar) parentView.findViewById(R.id.sb_progress);
		seekBar.setOnSeekBarChangeListener(mSeekListener);
		videoPlayer = (VideoViewPlayer) parentView.findViewById(R.id.sf_play);
		videoPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoPlayer.start();
				ivPlay.setImageResource(R.drawable.recordcourse_stop);
				// Starts the progress loop that mHandler keeps alive while playing.
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				if(onVideoPreparedListener != null){
					onVideoPreparedListener.setOnVideoPreparedListener();
				}
			}
		});
		mCurrentTime = (TextView) parentView.findViewById(R.id.time_current);
		mEndTime = (TextView) parentView.findViewById(R.id.time);
		llPlayController = (LinearLayout)this.findViewById(R.id.ll_playcontroller); 
		// Alpha 150 of 255 makes the bar's background partly see-through.
		this.llPlayController.getBackground().setAlpha(150);
		this.iv_stretch = (ImageView)parentView.findViewById(R.id.iv_stretch); 
		this.ivPlay = (ImageView)parentView.findViewById(R.id.iv_start); 
		this.iv_stretch.setOnClickListener(this);
		this.ivPlay.setOnClickListener(this);
		videoPlayer.setOnClickListener(this);
		parentView.findViewById(R.id.view_controller).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_stretch:
			// Calls the owner's listener directly, so setClickIsFullScreenListener must be called
			// before the stretch button can be tapped.
			clickIsFullScreenListener.setOnClickIsFullScreen();
			break;
		
		case R.id.view_controller:
			// Tapping the video area shows or hides the controller bar.
			if (llPlayController.getVisibility() == View.VISIBLE) {
				llPlayController.setVisibility(View.GONE);
			} else {
				llPlayController.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_start:
			if (videoPlayer.isPlaying()) {
				videoPlayer.pause();
				ivPlay.setImageResource(R.drawable.recordcourse_start);
			} else {
				videoPlayer.start();
				ivPlay.setImageResource(R.drawable.recordcourse_stop);
			}
			break;
		}
		
	}
	/**
	 * Only pauses and resets the icon; the playback position is kept, and nothing happens if
	 * already paused.
	 */
	public void stop() {
		if (videoPlayer.isPlaying()) {
			videoPlayer.pause();
			ivPlay.setImageResource(R.drawable.recordcourse_start);
		}
	}
	public void setVideoPath(String videoPath) {
		videoPlayer.setVideoPath(videoPath);
	}
	
	
/**
 * 滚动条处理
 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Stops pending updates so the loop does not move the thumb while the user drags it.
			mHandler.removeMessages(SHOW_PROGRESS);
		}
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Skips changes made by setProgress itself, so only user drags seek.
			if (!fromuser) {
				return;
			}
			// Progress is in milliseconds because setProgress sets the bar's max to the duration.
			videoPlayer.seekTo(progress);
		}
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			setProgress();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};
/**
 * 滚动条处理
 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				int pos = setProgress();
				if (videoPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Waits until the next whole second of playback: at 12345 ms the delay is 655
					// ms. When playback has stopped no message is queued and the loop ends.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					
					//判断网络状况
					if (!Util.isNetworkConnected(context)) {
						ToastUtils.showSingleToast(R.string.text_network_error);
					}
				}
				break;
			}
		}
	};
	private int setProgress() {
		if (videoPlayer == null) {
			return 0;
		}
		int currentPosition = videoPlayer.getCurrentPosition();	//当前进度时间
		int duration = videoPlayer.getDuration();	//总时间
		if (seekBar != null) {
			seekBar.setMax(duration);
			// Before the duration is known (0 or less) the thumb is left where it is.
			if (duration > 0) {
				seekBar.setProgress(currentPosition);
			}
			int percent = videoPlayer.getBufferPercentage();
			// Buffered part as a share of duration, widened to long so the product can't overflow:
			// 600000 ms at 40% gives 240000.
			seekBar.setSecondaryProgress((int) ((long) duration * percent / 100));
		}
		if (mEndTime != null)
			mEndTime.setText(stringForTime(duration));

		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(currentPosition));
		return currentPosition;
	}
	
	
	/**
	 * 时间转换,关键是做取模运算
	 * 
	 * @param timeMs
	 * @return
	 */
	private String stringForTime(int timeMs) {
		// Example: 3725000 ms is 3725 s, giving 1 h, 2 min, 5 s and "1:02:05"; 65000 ms has no
		// hours and gives "01:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;	//模除运算 取余数
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
	/**
	 * Implemented by the owner to react to the stretch button.
	 */
	public interface onClickIsFullScreenListener{
		void setOnClickIsFullScreen();
	}
	/**
	 * @param clickIsFullScreenListener the clickIsFullScreenListener to set
	 */
	public void setClickIsFullScreenListener(
			onClickIsFullScreenListener clickIsFullScreenListener) {
		this.clickIsFullScreenListener = clickIsFullScreenListener;
	}
	/**
	 * Told once the video is prepared and playback has started.
	 */
	public interface onVideoPreparedListener{
		void setOnVideoPreparedListener();
	}
	/**
	 * @param onVideoPreparedListener the onVideoPreparedListener to set
	 */
	public void setOnVideoPreparedListener(
			onVideoPreparedListener onVideoPreparedListener) {
		this.onVideoPreparedListener = onVideoPreparedListener;
	}
}
