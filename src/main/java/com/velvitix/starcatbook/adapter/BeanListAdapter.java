/*
 * Base grid adapter whose subclasses only build item views; it keeps the caller's list by
 * reference, treats a null list as empty and loads item pictures through Picasso.
 */
package com.velvitix.starcatbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velvitix.starcatbook.R;

import java.util.List;

/**
 * 列表数据: setList 替换后刷新
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public BeanListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swapping the list and notifying makes the grid ask getCount again and redraw.
	 */
	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 加载图片, 加载中显示默认图
	 */
	protected void loadPicture(ImageView view, String url) {
		// A null or empty url leaves the view untouched.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url).placeholder(R.drawable.icon_default_1).into(view);
		}
	}
}
