/*
 * Fills each chapter cell with its title, its cover picture and a mark that tells sound chapters
 * from video ones.
 */
package com.velvitix.starcatbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;

import java.util.List;

/**
 * 章节列表: 封面、标题、音频/视频标记
 */
public class VideoBookListAdapter extends BeanListAdapter<VideoBookDetailBean> {
	public VideoBookListAdapter(Context context, List<VideoBookDetailBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.video_book_list_item, parent, false);
		}
		// Title and mark are set on every call so a recycled cell shows this chapter; only the
		// exact type "SOUND" gets the sound mark, any other value including null gets the video
		// mark, and the constant-first equals cannot throw on null.
		VideoBookDetailBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.text_title)).setText(bean.getTitle());
		((ImageView) convertView.findViewById(R.id.iv_video)).setImageResource(
				"SOUND".equals(bean.getType()) ? R.drawable.sound_icon : R.drawable.icon_video);
		loadPicture((ImageView) convertView.findViewById(R.id.img), bean.getImg());
		return convertView;
	}
}
