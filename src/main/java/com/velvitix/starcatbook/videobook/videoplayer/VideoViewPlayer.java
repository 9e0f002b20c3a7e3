/*
 * A VideoView with the three standard constructors, so it can be built in code or inflated from a
 * layout, where the attribute-set constructors are used.
 */
package com.velvitix.starcatbook.videobook.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoPlayer 中的视频画面
 */
public class VideoViewPlayer extends VideoView {
	public VideoViewPlayer(Context context) {
		super(context);
	}

	public VideoViewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
