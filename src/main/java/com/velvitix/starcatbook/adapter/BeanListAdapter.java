package com.velvitix.starcatbook.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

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
}
