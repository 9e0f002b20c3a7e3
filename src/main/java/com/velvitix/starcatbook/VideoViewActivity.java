/*
 * Plays a video file with VideoView, then carries on through a comma-separated list of sibling
 * files whose names carry a number after "_". setVideoId reads the starting clip's number, and
 * setVideoIdx points idx just past that clip's entry in the list. onCompletion plays the next
 * entry only if its number is exactly one higher than the current one, and otherwise finishes the
 * activity.
 */
package com.velvitix.starcatbook;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

public class VideoViewActivity extends Activity implements MediaPlayer.OnCompletionListener{
	VideoView video;
	private String path = "", files[];
	/**
	 * idx is the list position of the next file to try; videoId is the number of the clip now
	 * playing.
	 */
	private int idx = 1, videoId = 0;
	ImageView logo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		
		logo = (ImageView)findViewById(R.id.logo);
		video = (VideoView)findViewById(R.id.video);
		if (AppActivity.getInstance().isCountryCn()) 
		{
			logo.setImageResource(R.drawable.icon);
		} 
		
		if(getIntent()!=null && getIntent().getExtras()!=null)
		{
			String url = getIntent().getExtras().getString("url", "");
			setVideoId(url);
			files = getIntent().getExtras().getString("files", "").split(",");
			setVideoIdx();
			// Directory prefix of the url including its trailing "/", joined with each list entry
			// to form the next path.
			path = url.substring(0,url.lastIndexOf("/") + 1);
			video.setMediaController(new MediaController(this));
			video.setVideoPath(url);
			video.setOnCompletionListener(this);
			video.requestFocus();
			video.start();
		}
	}
  
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Trace for files "a_1.mp4,a_2.mp4,a_4.mp4" starting at a_1: idx 1 plays a_2 and becomes
		// 2, then a_4 fails the +1 check and the activity finishes.
		if (idx < files.length) {
			
			if(isPlayConnitue(files[idx]))
			{
				String url = path + files[idx];
				video.setVideoPath(url);
				video.start();
				idx ++;
			}else
			{
				finish();
			}
		}else {
			finish();
		}
	}
  
	public void onViewClick(View v) {
		switch(v.getId()) {
			case R.id.logo:
				onBackPressed();
				break;
		}
	}
	
	/**
	 * Reads the file name's text after its first "_" and before its first ".". For
	 * ".../clip_3.mp4" videoId becomes 3. A non-numeric value there throws NumberFormatException.
	 */
	public void setVideoId(String url)
	{
		url = url.substring(url.lastIndexOf("/") + 1);
		if(url.contains("."))
		{
			String str = url.substring(0, url.indexOf("."));
			if(str.contains("_"))
			{
				videoId = Integer.valueOf(str.split("_")[1]);
			}
		}
	}
	
	public boolean isPlayConnitue(String url)
	{
		if(url.contains("."))
		{
			String str = url.substring(0, url.indexOf("."));
			if(str.contains("_"))
			{
				
				int nextVideoId = Integer.valueOf(str.split("_")[1]);
				if(nextVideoId == videoId + 1)
				{
					videoId = nextVideoId;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * If no entry's number equals videoId, idx keeps its initial value 1.
	 */
	public void setVideoIdx()
	{
		for(int i=0;i<files.length;i++)
		{
			if(files[i].contains("."))
			{
				String str = files[i].substring(0,files[i].indexOf("."));
				if(str.contains("_"))
				{
					int fileVideoId = Integer.valueOf(str.split("_")[1]);
					if(videoId == fileVideoId)
					{
						idx = i + 1;
						break;
					}
				}
			}
		}
	}
}
