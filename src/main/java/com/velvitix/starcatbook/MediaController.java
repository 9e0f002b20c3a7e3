/*
 * Subclasses the platform media controller with only the context constructor, adding no behaviour.
 */
package com.velvitix.starcatbook;

import android.content.Context;

/**
 * 视频播放控制条
 */
public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
