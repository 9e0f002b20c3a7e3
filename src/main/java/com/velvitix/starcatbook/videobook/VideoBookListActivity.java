/*
 * Shows one category's chapters in a pull-to-refresh grid and opens a tapped chapter in an audio
 * or video detail screen. onCreate builds the views, then initData reads the category and book
 * from the launching Intent and starts the requests. getCategoryChapterList posts the current page
 * number and, on a reply, stores the merged list in videoBookList and messages mHandler, which
 * pushes it to the adapter and sets which pull directions stay enabled. The pull callbacks change
 * page before each request, and onFailure steps it back after a failed page.
 */
package com.velvitix.starcatbook.videobook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.ActivityManager;
import com.velvitix.starcatbook.ParseJsonUtils;
import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.Util;
import com.velvitix.starcatbook.adapter.VideoBookListAdapter;
import com.velvitix.starcatbook.bean.VideoBookBean;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class VideoBookListActivity extends Activity implements
		OnRefreshListener2<GridView> {
	private ImageView mImageTitle;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private Context context;
	
	/**
	 * Replaced rather than edited on each successful load; the adapter only sees the new list
	 * through setList in mHandler.
	 */
	private List<VideoBookDetailBean> videoBookList = new ArrayList<VideoBookDetailBean>();
	private VideoBookBean videoBookBean;
	private VideoBookListAdapter adapter;
	private TextView mTextView;
	private String categoryId;
	private String categoryName;
	/**
	 * One-based page of chapters last requested; pull-down resets it to 1, pull-up adds 1.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_video_book_list);
		this.initView();
		this.initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		VideoBookListActivity.this.finish();
	}

	public void initView() {
		this.mTextView = (TextView) findViewById(R.id.text_title);
		this.mImageTitle = (ImageView) this.findViewById(R.id.iv_title);
		Util.setViewLayoutParams(this, this.mImageTitle, 1536, 680);
		mPullRefreshGridView = (PullToRefreshGridView) this
				.findViewById(R.id.grid_view);
		mPullRefreshGridView.setOnRefreshListener(this);
		// Both directions start enabled; mHandler narrows this to pull-down only once a page comes
		// back short or empty.
		mPullRefreshGridView.setMode(Mode.BOTH);
		mGridView = mPullRefreshGridView.getRefreshableView();
		adapter = new VideoBookListAdapter(this,this.videoBookList);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(onItemClickListener);
		findViewById(R.id.btn_back).setOnClickListener(onClickListener);
		findViewById(R.id.btn_favor).setOnClickListener(onClickListener);
		findViewById(R.id.btn_mine).setOnClickListener(onClickListener);
	}
	public void initData() {
		// Set before any request starts, since the listeners and network callbacks use context for
		// toasts and Intents.
		context = this;
		if(getIntent().hasExtra("categoryId")) {
			categoryId = getIntent().getStringExtra("categoryId");
		}
		if(getIntent().hasExtra("categoryName")) {
			categoryName = getIntent().getStringExtra("categoryName");
			mTextView.setText(categoryName);
		}
		if(getIntent().hasExtra("VideoBookBean")){
			videoBookBean = (VideoBookBean)getIntent().getSerializableExtra("VideoBookBean");
			// Book type "4" loads a title image to replace the text title; any other type
			// registers this screen with ActivityManager instead. The chapter list is requested
			// only when the VideoBookBean extra is present.
			if("4".equals(videoBookBean.getBookType())) {
				this.getBookTitleImage();
			}else if(!"4".equals(videoBookBean.getBookType())){
				ActivityManager.getInstance().addActivity(VideoBookListActivity.this);	
			}
			this.getCategoryChapterList();
		}	
	}
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				VideoBookListActivity.this.onBackPressed();
				break;
			case R.id.btn_favor:
				Intent intent1 = new Intent(VideoBookListActivity.this,FavoriteBookActivity.class);
				intent1.putExtra("VideoBookBean", videoBookBean);
				startActivity(intent1);
				break;
			case R.id.btn_mine:
				Intent intent2 = new Intent(VideoBookListActivity.this,SearchBookActivity.class);
				intent2.putExtra("VideoBookBean", videoBookBean);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			VideoBookDetailBean bean = (VideoBookDetailBean)adapter.getItem(position);
			openChapter(context, videoBookBean, bean);
		}
	};
	/**
	 * 打开章节详情: 音频章节或视频章节
	 */
	static void openChapter(Context context, VideoBookBean videoBookBean, VideoBookDetailBean bean) {
		// A type of exactly "SOUND" opens the audio screen; every other value, null included,
		// opens the video screen. Both screens receive the book and the chapter as extras.
		Intent intent = null;
		if("SOUND".equals(bean.getType())){
			intent =new Intent(context, SoundBookDetailActivity.class);
		}else{
			intent =new Intent(context, VideoBookDetailActivity.class);
		}
		intent.putExtra("VideoBookBean", videoBookBean);
		intent.putExtra("VideoBookDetailBean", bean);
		context.startActivity(intent);
	}
	public void getCategoryChapterList(){
		RequestParams params = new RequestParams();
		params.put("device", videoBookBean.getDevice());
		params.put("token", videoBookBean.getToken());
		params.put("lang", videoBookBean.getLang());
		params.put("category_id", categoryId);
		// Category "-1" also sends the book's article id with the request.
		if("-1".equals(categoryId)){
			params.put("article", videoBookBean.getArticleId());
		}			
		params.put("page_num", String.valueOf(page));
		AsyncHttpClient  client = new AsyncHttpClient();
		String url = "https://apps.bookapp.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/get_chapter_list_by_categoryid";
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonString = new String(responseBody);
				List<VideoBookDetailBean> list = ParseJsonUtils.getCategoryChapterList(jsonString);
				// A null or empty page leaves videoBookList as it was and tells mHandler (message
				// 2) to stop pull-up, so the grid keeps what it already shows.
				if (list == null || list.isEmpty()){
					mHandler.sendEmptyMessage(2);
					return;
				} 
				// 下一页接在已显示的章节后面
				if (page > 1)
					list.addAll(0, videoBookList);
				videoBookList = list;
				Message msgObject = mHandler.obtainMessage();
				msgObject.what = 1;
				msgObject.sendToTarget();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(context,R.string.text_network_error, Toast.LENGTH_SHORT).show();
				// 没取到的这一页, 下次上拉再取
				if (page > 1)
					page--;
				// The spinner is ended here because no handler message is sent on failure.
				mPullRefreshGridView.onRefreshComplete();
			}
		});
	}
	public void getBookTitleImage(){
			RequestParams params = new RequestParams();
			params.put("device", videoBookBean.getDevice());
			params.put("token", videoBookBean.getToken());
			params.put("lang", videoBookBean.getLang());
			params.put("article", videoBookBean.getArticleId());
			AsyncHttpClient  client = new AsyncHttpClient();
			String url = "https://apps.bookapp.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/get_titleimg";
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String jsonString = new String(responseBody);
					String imageUrl = ParseJsonUtils.getVideoBookTitleImage(jsonString);
					// A blank URL sends nothing, so the text title stays visible.
					if(!TextUtils.isEmpty(imageUrl)){
						Message msgObject = mHandler.obtainMessage();
						Bundle data=new Bundle();
						data.putString("image", imageUrl);
						msgObject.what = 0;
						msgObject.setData(data);
						msgObject.sendToTarget();
					}		
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(context,R.string.text_network_error, Toast.LENGTH_SHORT).show();
				}
			});
	}
	/**
	 * Applies network results to the views: 0 loads the title image, 1 shows the chapter list, 2
	 * ends a load that brought no chapters.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:{
				Bundle data = msg.getData();
				String url = data.getString("image");
				Picasso.with(context).load(url).placeholder(R.drawable.icon_default_3).error(R.drawable.icon_default_3).into(mImageTitle);
				// The image takes the text title's place.
				mTextView.setVisibility(View.GONE);
				mImageTitle.setVisibility(View.VISIBLE);
				break;
			}	
			case 1:
				adapter.setList(videoBookList);
				// Compares against 10 chapters per requested page: with page 2 and 17 chapters, 17
				// < 20, so only pull-down stays enabled; 20 or more keeps pull-up for the next
				// page.
				if(videoBookList.size() < 10 * page){
					mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
				}else{
					mPullRefreshGridView.setMode(Mode.BOTH);
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			case 2:
				mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
				mPullRefreshGridView.onRefreshComplete();
				break;
			}
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resetting to 1 makes the reply replace the list instead of being appended to it.
		page=1;
		this.getCategoryChapterList();	
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Requests the next page; onFailure undoes this increment if the request fails.
		page=page+1;
		this.getCategoryChapterList();
	}
}
