/*
 * Shows one video chapter: the title, play count, favorite count, HTML description and cover come
 * from a detail bean passed in the launching Intent, and the activity then asks the server for the
 * full chapter and its favorite state. Each accepted network reply only updates fields and posts a
 * numbered message to mHandler, which makes all view changes: 1 loads the video URL, 2 redraws the
 * texts and cover, and 3 redraws the favorite icon and count. When the player reports it is
 * prepared, a play is counted on the server and the cover and play button are hidden. All five
 * requests take their parameters from both beans, so both must be set before any request is made.
 */
package com.velvitix.starcatbook.videobook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.ActivityManager;
import com.velvitix.starcatbook.ParseJsonUtils;
import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.Util;
import com.velvitix.starcatbook.bean.VideoBookBean;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;
import com.velvitix.starcatbook.utils.ToastUtils;
import com.velvitix.starcatbook.utils.UrlImageGetter;
import com.velvitix.starcatbook.videobook.videoplayer.VideoPlayer;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;

/**
 * Implements the player's prepared callback so it can count a play and swap the cover for the
 * video.
 */
public class VideoBookDetailActivity extends Activity implements VideoPlayer.onVideoPreparedListener {

    private Context context;
    private VideoPlayer video;
    private TextView textTitle, textNum, textDesc, textFavor;
    private ImageView ivBookCover, btnPlay;
    private View videoLayout, bottomLayout;

    /**
     * Replaced by the server's version once the detail request parses; the counters are kept in it
     * as strings.
     */
    private VideoBookDetailBean videoBookDetailBean;
    private VideoBookBean videoBookBean;
    /**
     * Stays false until the is_favorite reply arrives, so a tap on the favorite text before then
     * takes the add path.
     */
    private boolean isFavor = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_book_detail);

        // initView must run first, because the handler messages posted by initData write into the
        // views it looks up.
        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the player whenever the activity is no longer visible, so playback does not go on
        // behind other screens.
        if (video != null)
            video.stop();
    }

    public void initView() {
        textTitle = (TextView) findViewById(R.id.text_title);
        textNum = (TextView) findViewById(R.id.text_num);
        textFavor = (TextView) findViewById(R.id.text_favor);
        textDesc = (TextView) findViewById(R.id.text_desc);
        // Lets a long HTML description scroll inside the text view itself.
        textDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        videoLayout = findViewById(R.id.video_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        ivBookCover = (ImageView) findViewById(R.id.iv_book_cover);
        btnPlay = (ImageView) findViewById(R.id.btn_play);
        video = (VideoPlayer) findViewById(R.id.video);
        // The player's full-screen button toggles the orientation through
        // onCliclsFullScreenListener, and prepared events come back to setOnVideoPreparedListener
        // below.
        video.setClickIsFullScreenListener(onCliclsFullScreenListener);
        video.setOnVideoPreparedListener(this);
        video.requestFocus();
        findViewById(R.id.btn_back).setOnClickListener(onClickListener);
        findViewById(R.id.btn_favor).setOnClickListener(onClickListener);
        findViewById(R.id.btn_mine).setOnClickListener(onClickListener);
        btnPlay.setOnClickListener(onClickListener);
        textFavor.setOnClickListener(onClickListener);
        // Starts at the portrait size; onConfigurationChanged passes these same 900 by 500
        // arguments when leaving landscape.
        Util.setViewLayoutParams(this, videoLayout, 900, 500);
    }

    public void initData() {
        context = this;
        ActivityManager.getInstance().addActivity(this);
        if (getIntent().hasExtra("VideoBookBean")) {
            videoBookBean = (VideoBookBean) getIntent().getSerializableExtra("VideoBookBean");
        }
        if (getIntent().hasExtra("VideoBookDetailBean")) {
            videoBookDetailBean = (VideoBookDetailBean) getIntent().getSerializableExtra("VideoBookDetailBean");
        }
        // Every request needs fields from both beans, so nothing is loaded if either extra is
        // missing; message 2 shows what the passed detail bean already holds while the detail
        // request is in flight.
        if (videoBookBean != null && videoBookDetailBean != null) {
            getVideoBookDetail();
            getVideoBookFavor();
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Called through the prepared listener that initView registered on the player.
     */
    @Override
    public void setOnVideoPreparedListener() {
        // 视频开始播放时计一次播放量
        addPlayNum();
        // Hides the cover and play button so the video surface is visible.
        play();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape gives the whole screen to the video and hides the bottom panel; any other
        // orientation restores the portrait size and the panel.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomLayout.setVisibility(View.GONE);
            Util.setViewLayoutParams(this, videoLayout, Util.getScreenWidth(context), Util.getScreenHeight(context));
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            Util.setViewLayoutParams(this, videoLayout, 900, 500);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only changes views: it swaps the button image and then hides both the cover and the button;
     * it makes no call on the player.
     */
    private void play() {

        try {
            ivBookCover.setVisibility(View.GONE);
            btnPlay.setImageResource(R.drawable.ic_stop_normal);
            btnPlay.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_favor:
                    // Both navigation targets receive the list bean, which carries the device,
                    // token and language that the requests here also use.
                    Intent intent = new Intent(VideoBookDetailActivity.this, FavoriteBookActivity.class);
                    intent.putExtra("VideoBookBean", videoBookBean);
                    startActivity(intent);
                    break;
                case R.id.btn_mine:
                    Intent intent2 = new Intent(VideoBookDetailActivity.this, SearchBookActivity.class);
                    intent2.putExtra("VideoBookBean", videoBookBean);
                    startActivity(intent2);
                    break;
                case R.id.btn_play:
                    play();
                    break;
                case R.id.text_favor:
                    // Follows the last state reported by the server or set by a successful add or
                    // remove.
                    if (isFavor) {
                        delFavor();

                    } else {
                        favor();
                    }
                    break;
            }
        }
    };

    private VideoPlayer.onClickIsFullScreenListener onCliclsFullScreenListener = new VideoPlayer.onClickIsFullScreenListener() {

        @Override
        public void setOnClickIsFullScreen() {
            // Requests the opposite of the current orientation; onConfigurationChanged resizes the
            // video for the new one.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };


    /**
     * Created with the activity on the main thread, so its messages run there and can touch views;
     * the network callbacks go through it instead of updating views directly.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A missing bean or an empty URL shows an error toast instead of loading;
                    // either way message 2 follows, so the texts reflect the newly fetched bean.
                    if (videoBookDetailBean != null && !TextUtils.isEmpty(videoBookDetailBean.getUrl())) {
                        video.setVideoPath(videoBookDetailBean.getUrl());
                    } else {
                        ToastUtils.showSingleToast(R.string.text_video_url_error);
                    }
                    mHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    if (videoBookDetailBean != null) {
                        textTitle.setText(videoBookDetailBean.getTitle());
                        // The counts are strings in the bean and are substituted into the
                        // formatted resource text.
                        textNum.setText(context.getString(R.string.text_play_num, videoBookDetailBean.getPlayNum()));
                        textFavor.setText(context.getString(R.string.text_favor, videoBookDetailBean.getFavoriteNum()));
                        // Images referenced in the HTML content are fetched by UrlImageGetter,
                        // which is given the text view and a base site address.
                        UrlImageGetter imgGetter = new UrlImageGetter(textDesc, context, "http://apps.videobook.example");
                        textDesc.setText(Html.fromHtml(videoBookDetailBean.getContent(), imgGetter, null));
                        // Without an image address the cover keeps what the layout shows; with
                        // one, the default icon appears while loading and on failure.
                        if (!TextUtils.isEmpty(videoBookDetailBean.getImg())) {
                            Picasso.with(context).load(videoBookDetailBean.getImg()).placeholder(R.drawable.icon_default_2).error(R.drawable.icon_default_2).into(ivBookCover);
                        }
                    }
                    break;
                case 3:
                    // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                    // sized to its minimum dimensions first; it then sits to the left of the
                    // count.
                    Drawable rightDrawable = context.getResources().getDrawable(isFavor ? R.drawable.icon_favor_pre : R.drawable.icon_favor);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    textFavor.setCompoundDrawables(rightDrawable, null, null, null);
                    if (videoBookDetailBean != null) {
                        textFavor.setText(context.getString(R.string.text_favor, videoBookDetailBean.getFavoriteNum()));
                    }
                    break;
            }
        }
    };

    /**
     * 获取视频书籍正文详情
     */
    public void getVideoBookDetail() {
        // All five request methods build these same four parameters from the two beans.
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The endpoint address is put together from a fixed host, VideoBookActivity.TEST_URL and
        // the endpoint path.
        asyncHttpClient.post("https://apps.videobook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/get_chapter_detail_by_id", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                VideoBookDetailBean bean = ParseJsonUtils.getVideoBookDetail(result);
                // A reply that fails to parse leaves the passed-in bean in place and never sends
                // message 1, so no video path is set.
                if (bean != null) {
                    videoBookDetailBean = bean;
                    // Message 1 is posted with a 100 ms delay; it sets the video path and then
                    // triggers message 2.
                    mHandler.sendEmptyMessageDelayed(1, 100);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only a toast is shown; the screen keeps the values from the passed-in bean.
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }

    /**
     * 是否已收藏
     */
    public void getVideoBookFavor() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://apps.videobook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/is_favorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // The parsed answer replaces whatever value isFavor held before, and message 3
                // then redraws the icon and count.
                isFavor = ParseJsonUtils.isFavor(result);
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }

    /**
     * 增加一次视频播放量
     */
    public void addPlayNum() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://apps.videobook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/add_play_num", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Counts one play locally whatever the body says, so "41" becomes "42"; the stored
                // count must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException.
                int num = Integer.valueOf(videoBookDetailBean.getPlayNum()) + 1;
                videoBookDetailBean.setPlayNum(String.valueOf(num));
                // Message 2 redraws every text and reloads the cover, not just the play count.
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }

    /**
     * 加入收藏
     */
    public void favor() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://apps.videobook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/add_favorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // Only a reply that ParseJsonUtils.favor accepts changes state; a rejected reply
                // changes nothing and shows no toast.
                if (ParseJsonUtils.favor(result)) {
                    isFavor = true;
                    // The local count is raised without asking the server again, so "7" becomes
                    // "8".
                    int num = Integer.valueOf(videoBookDetailBean.getFavoriteNum()) + 1;
                    videoBookDetailBean.setFavoriteNum(String.valueOf(num));
                    mHandler.sendEmptyMessage(3);
                    ToastUtils.showSingleToast(R.string.text_favor_success);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The state and count are unchanged after a failure, so another tap retries the
                // add.
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }

    /**
     * 取消收藏
     */
    public void delFavor() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://apps.videobook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/del_favorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // Uses the same parser as adding to decide whether the removal was accepted.
                if (ParseJsonUtils.favor(result)) {
                    isFavor = false;
                    int num = Integer.valueOf(videoBookDetailBean.getFavoriteNum());
                    // Keeps the count from going negative: "3" becomes "2", and "0" stays "0".
                    if (num > 0) {
                        num = num - 1;
                    }
                    videoBookDetailBean.setFavoriteNum(String.valueOf(num));
                    // Message 3 switches the icon back to the plain one and shows the lowered
                    // count.
                    mHandler.sendEmptyMessage(3);
                    ToastUtils.showSingleToast(R.string.text_favor_cancel);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }
}
