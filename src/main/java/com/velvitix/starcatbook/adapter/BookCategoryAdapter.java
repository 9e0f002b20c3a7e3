/*
 * Shows each category as a grid cell with its name and picture, reusing recycled cells.
 */
package com.velvitix.starcatbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.bean.BookCategoryBean;

import java.util.List;

/**
 * 绘本分类
 */
public class BookCategoryAdapter extends BeanListAdapter<BookCategoryBean> {
	public BookCategoryAdapter(Context context, List<BookCategoryBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled view is offered; false keeps the cell unattached,
			// because the grid adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.book_classify_gridview_item, parent, false);
		}
		// Name and picture are set on every call, so a recycled cell does not keep the previous
		// category's name.
		BookCategoryBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.text_name)).setText(bean.getName());
		loadPicture((ImageView) convertView.findViewById(R.id.img), bean.getImg());
		return convertView;
	}
}
