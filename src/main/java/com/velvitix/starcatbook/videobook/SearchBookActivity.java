/*
 * Reuses the favourites screen with a search layout: nothing loads when it opens, each tap of the
 * search button sends the typed keyword, and each reply both fills the grid and shows a hit or
 * no-hit tip.
 */
package com.velvitix.starcatbook.videobook;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;

import java.util.List;

/**
 * 搜索章节
 */
public class SearchBookActivity extends FavoriteBookActivity {
	private EditText mEditText;
	private TextView mTipSearch;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_book_search;
	}

	@Override
	public void initView() {
		// super runs first, so the grid and adapter exist before the search views are wired up.
		super.initView();
		mEditText = (EditText) findViewById(R.id.edit_text);
		mTipSearch = (TextView) findViewById(R.id.tip_search);
		findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoBookBean == null)
					return;
				RequestParams params = getRequestParams();
				// Trimmed, so surrounding spaces are not sent; an empty box still sends an empty
				// keyword.
				params.put("keyword", mEditText.getText().toString().trim());
				getChapterList("search_chapter", params);
			}
		});
	}

	@Override
	public void initData() {
		// 点搜索按钮才查询
	}

	@Override
	protected void onChapterList(List<VideoBookDetailBean> list) {
		super.onChapterList(list);
		mTipSearch.setVisibility(View.VISIBLE);
		// A null or empty reply shows the no-hit text, anything else the hit text.
		mTipSearch.setText(list == null || list.isEmpty() ? R.string.text_search_none : R.string.text_search_hits);
	}
}
