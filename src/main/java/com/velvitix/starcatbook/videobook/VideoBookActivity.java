/*
 * Shows a picture-book home screen that, given a VideoBookBean from the Intent, posts three
 * independent requests for a banner image, a category list and the newest chapter, each sending
 * the same device, token, lang and article fields. Each success callback parses the body with
 * ParseJsonUtils, stores any result that is needed later, and sends a message whose what code (0,
 * 1 or 2) tells mHandler which view to update. Grid taps and the buttons open other activities and
 * pass on the same VideoBookBean. onCreate runs initView before initData, so the adapter and image
 * views exist before any response can reach the handler.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.ParseJsonUtils;
import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.Util;
import com.velvitix.starcatbook.adapter.BookCategoryAdapter;
import com.velvitix.starcatbook.bean.BookCategoryBean;
import com.velvitix.starcatbook.bean.VideoBookBean;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 绘本 首页
 */
public class VideoBookActivity extends Activity {

    /**
     * Public, static and mutable; its value is spliced between the host and "/index.php" in all
     * three request URLs, so changing it changes where every call below goes.
     */
    public static String TEST_URL = "";

    private Context context;
    /**
     * Supplies the fields sent with each request and is forwarded to every child screen; it stays
     * null when the Intent lacks the "VideoBookBean" extra.
     */
    private VideoBookBean videoBookBean;
    /**
     * Written only by the newest-chapter callback; until a non-null result arrives, taps on the
     * today-book image do nothing.
     */
    private VideoBookDetailBean todayVideoBook;

    private ImageView mBanner;
    private ImageView mTodayBook;
    private GridView mGridView;

    private BookCategoryAdapter adapter;

    /**
     * The adapter is built around this list, but getCategoryList later replaces the reference, so
     * handler case 1 must pass the new list to the adapter through setList.
     */
    private List<BookCategoryBean> categoryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait; onBackPressed requests landscape again on the way out.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_book);

        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Requested after super.onBackPressed and before finish, the opposite of the portrait lock
        // set in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        finish();
    }

    public void initView(){
        mBanner = (ImageView) findViewById(R.id.iv_banner);
        Util.setViewLayoutParams(this, mBanner, 1536, 680);

        mTodayBook = (ImageView) findViewById(R.id.iv_today_book);
        Util.setViewLayoutParams(this, mTodayBook, 414, 230);

        mGridView = (GridView) findViewById(R.id.grid_view);
        adapter = new BookCategoryAdapter(this, categoryList);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(onItemClickListener);

        findViewById(R.id.btn_back).setOnClickListener(onClickListener);
        findViewById(R.id.btn_home).setOnClickListener(onClickListener);
        findViewById(R.id.btn_favor).setOnClickListener(onClickListener);
        findViewById(R.id.btn_search).setOnClickListener(onClickListener);
        mTodayBook.setOnClickListener(onClickListener);
    }

    public void initData(){
        context = this;
        if (getIntent().hasExtra("VideoBookBean")){
            videoBookBean = (VideoBookBean) getIntent().getSerializableExtra("VideoBookBean");
        }

        // Without a bean no request is sent, so the grid stays empty and the today-book tap stays
        // inert.
        if (videoBookBean != null){
            getBookTitleImage();
            getCategoryList();
            getTodayVideoBook();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back:
                // Back and home fall through to the same branch and both leave this screen through
                // onBackPressed.
                case R.id.btn_home:
                    onBackPressed();
                    break;
                case R.id.btn_favor:{
                    Intent intent = new Intent(VideoBookActivity.this, FavoriteBookActivity.class);
                    intent.putExtra("VideoBookBean", videoBookBean);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_search:{
                    Intent intent = new Intent(VideoBookActivity.this, SearchBookActivity.class);
                    intent.putExtra("VideoBookBean", videoBookBean);
                    startActivity(intent);
                    break;
                }
                case R.id.iv_today_book:
                    // Guards against a tap before the newest-chapter response has been parsed.
                    if (todayVideoBook != null){
                        VideoBookListActivity.openChapter(context, videoBookBean, todayVideoBook);
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the adapter rather than categoryList, so it matches the list
            // last passed to setList.
            BookCategoryBean bean = (BookCategoryBean)adapter.getItem(position);
            Intent intent = new Intent(context, VideoBookListActivity.class);
            intent.putExtra("VideoBookBean", videoBookBean);
            // The category id and name let VideoBookListActivity show that category; the bean is
            // passed on for its own requests.
            intent.putExtra("categoryId", bean.getId());
            intent.putExtra("categoryName", bean.getName());
            context.startActivity(intent);
        }
    };

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity; the
     * network callbacks reach the views only through the what codes handled here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:{
                    // Reads the "image" key that getBookTitleImage puts in the message bundle.
                    String imageUrl = msg.getData().getString("image");
                    Picasso.with(context)
                            .load(imageUrl)
                            .placeholder(R.drawable.icon_default_2)
                            .into(mBanner);
                    break;
                }
                case 1:
                    adapter.setList(categoryList);
                    break;
                case 2:
                    // Case 2 is sent only when todayVideoBook is non-null, and an empty image URL
                    // leaves the view as it is.
                    if (!TextUtils.isEmpty(todayVideoBook.getImg()))
                        Picasso.with(context)
                                .load(todayVideoBook.getImg())
                                .placeholder(R.drawable.icon_default_2)
                                .into(mTodayBook);
                    break;
            }
        }
    };

    /**
     * 获取绘本标题图
     */
    public void getBookTitleImage(){
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("article", videoBookBean.getArticleId());
        AsyncHttpClient client = new AsyncHttpClient();
        // The body is decoded with the platform default charset before ParseJsonUtils pulls the
        // banner URL out of it.
        client.post("https://api.example" + TEST_URL + "/index.php/doremi/get_titleimg", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                String imageUrl = ParseJsonUtils.getVideoBookTitleImage(result);
                // A null or empty URL sends no message, so the banner is left as it was.
                if (!TextUtils.isEmpty(imageUrl)) {
                    Message message = mHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("image", imageUrl);
                    message.what = 0;
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // All three requests show this same toast on failure, so a full outage can raise
                // up to three of them.
                Toast.makeText(context, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取绘本分类
     */
    public void getCategoryList(){
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("article", videoBookBean.getArticleId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example" + TEST_URL + "/index.php/doremi/get_category", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // The field is overwritten even when parsing yields null or an empty list; in that
                // case no message is sent and the adapter keeps the list it already had.
                categoryList = ParseJsonUtils.getCategoryList(result);
                if (categoryList != null && !categoryList.isEmpty()) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取今日绘本
     */
    public void getTodayVideoBook(){
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("article", videoBookBean.getArticleId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example" + TEST_URL + "/index.php/doremi/get_newest_chapter_detail", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // A null result clears any previous chapter, which turns the today-book tap off
                // again.
                todayVideoBook = ParseJsonUtils.getVideoBookDetail(result);
                // Only a non-null chapter sends what code 2, because case 2 reads
                // todayVideoBook.getImg() without a null check.
                if (todayVideoBook != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = 2;
                    message.sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
