/*
 * Portrait screen that posts a chapter-list request built from the VideoBookBean intent extra and
 * shows the reply in a grid. The network callback stores the parsed list in videoBookList and
 * signals mHandler, which passes that list to onChapterList on the main thread. getLayoutId,
 * initData and onChapterList are hooks that SearchBookActivity overrides to reuse the same grid
 * for another query.
 */
package com.velvitix.starcatbook.videobook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.ParseJsonUtils;
import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.adapter.VideoBookListAdapter;
import com.velvitix.starcatbook.bean.VideoBookBean;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;

import java.util.List;

import org.apache.http.Header;

/**
 * 我的收藏: 本设备收藏的章节
 */
public class FavoriteBookActivity extends Activity {
	protected Context context;
	protected VideoBookBean videoBookBean;
	private VideoBookListAdapter adapter;
	private List<VideoBookDetailBean> videoBookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// getLayoutId is called here, so a subclass's layout is in place before initView looks up
		// views; initView must run before initData, because replies are shown through the adapter
		// that initView creates.
		setContentView(getLayoutId());
		context = this;
		videoBookBean = (VideoBookBean) getIntent().getSerializableExtra("VideoBookBean");
		initView();
		initData();
	}

	public void initData() {
		// Without the extra no request is sent and the grid stays empty.
		if (videoBookBean != null) {
			getChapterList("get_favorite_list", getRequestParams());
		}
	}

	protected int getLayoutId() {
		return R.layout.activity_book_favorite;
	}

	public void initView() {
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		// videoBookList is still null here, which the adapter counts as zero items.
		adapter = new VideoBookListAdapter(this, videoBookList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			VideoBookListActivity.openChapter(context, videoBookBean, (VideoBookDetailBean) adapter.getItem(position));
		}
	};

	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// Needs videoBookBean to be non-null, so callers check it first; page_num is always "1",
		// so only the first page is ever asked for.
		params.put("device", videoBookBean.getDevice());
		params.put("token", videoBookBean.getToken());
		params.put("lang", videoBookBean.getLang());
		params.put("page_num", "1");
		return params;
	}

	protected void getChapterList(String action, RequestParams params) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The action becomes the last path segment, as in get_favorite_list here or search_chapter
		// from the search screen.
		String url = "https://apps.bookapp.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/" + action;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Assigned before the message is sent, so handleMessage reads this reply's list.
				videoBookList = ParseJsonUtils.getCategoryChapterList(new String(responseBody));
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the grid keeps whatever it showed before.
				Toast.makeText(context, R.string.text_network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示章节列表
	 */
	protected void onChapterList(List<VideoBookDetailBean> list) {
		adapter.setList(list);
	}

	/**
	 * Created with the activity, so it runs its messages on the main thread; message 1 is the only
	 * one it acts on.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				onChapterList(videoBookList);
			}
		}
	};
}
