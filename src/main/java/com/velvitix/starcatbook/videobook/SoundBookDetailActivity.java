/*
 * Shows one audio chapter's details and plays it with a MediaPlayer, while keeping its play count
 * and favorite state in sync with a remote server. Intent extras supply two beans: one carries the
 * device, token and language sent with every request, and the other the chapter id and display
 * data. Network callbacks and playback controls don't touch views directly; they post codes to
 * mHandler. Code 2 re-renders the details and sets the data source, code 3 redraws the favorite
 * icon and count, START polls progress once a second, and PAUSE marks the paused state. The player
 * is created in initView, gets its listeners in initListener, is prepared from message 2 and is
 * released in onDestroy.
 */
package com.velvitix.starcatbook.videobook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import com.squareup.picasso.Picasso;

import org.apache.http.Header;

public class SoundBookDetailActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Assigned in initData and used by the handler for strings, resources, Picasso and the network
     * check.
     */
    private Context context;

    // view
    private View videoLayout;
    private ImageView ivBookCover;
    private TextView textTitle;
    private TextView textNum;
    private TextView textFavor;
    private TextView textDesc;

    private ImageView btnPlay;
    private SeekBar seekBar;
    // 已经播放的时间
    private TextView textLeft;
    // 总时间
    private TextView textRight;

    /**
     * Request identity, read from the intent; every request method reads device, token and lang
     * from it.
     */
    private VideoBookBean videoBookBean;
    /**
     * Starts as the intent copy, is replaced by the server response in getVideoBookDetail, and has
     * its play and favorite counts edited in place after successful requests.
     */
    private VideoBookDetailBean videoBookDetailBean;

    // 播放器
    private MediaPlayer mMediaPlayer = null;
    // 播放器已设置的地址
    private String dataSource;
    // 是否喜欢
    private boolean isFavor = false;
    // 判断是否暂停状态
    private Boolean pause = false;

    /**
     * Message codes for the progress loop; the detail and favorite refreshes use the literal codes
     * 2 and 3.
     */
    private final int START = 1;
    private final int PAUSE = 0;

    /**
     * Track duration in milliseconds, zero until onPrepared runs; the seek bar and progress math
     * both scale by it.
     */
    private int sum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_book_detail);

        // Views and the player must exist before initData, and message 2 queued there is handled
        // only after onCreate returns, so initListener has attached the prepared listener before
        // setDataSource calls prepareAsync.
        initView();
        initData();
        initListener();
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
        // Uses pause rather than a full stop, so the position is kept and playing again resumes
        // there.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            stop();
        }
    }


    public void initView() {
        textTitle = (TextView) findViewById(R.id.text_title);
        textNum = (TextView) findViewById(R.id.text_num);
        textFavor = (TextView) findViewById(R.id.text_favor);
        textDesc = (TextView) findViewById(R.id.text_desc);
        // Lets a long HTML description scroll inside its TextView.
        textDesc.setMovementMethod(ScrollingMovementMethod.getInstance());

        videoLayout = findViewById(R.id.video_layout);
        Util.setViewLayoutParams(this, videoLayout, 900, 500);

        ivBookCover = (ImageView) findViewById(R.id.iv_book_cover);
        btnPlay = (ImageView) findViewById(R.id.btn_play);
        mMediaPlayer = new MediaPlayer();
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        textLeft = (TextView) findViewById(R.id.text_left);
        textRight = (TextView) findViewById(R.id.text_right);

        findViewById(R.id.btn_back).setOnClickListener(onClickListener);
        findViewById(R.id.btn_favor).setOnClickListener(onClickListener);
        findViewById(R.id.btn_mine).setOnClickListener(onClickListener);
        btnPlay.setOnClickListener(onClickListener);
        textFavor.setOnClickListener(onClickListener);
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

        // Both beans feed the request parameters, so nothing loads unless both extras were
        // present; message 2 shows the passed-in details at once, before the server reply arrives.
        if (videoBookBean != null && videoBookDetailBean != null) {
            // 获取详情
            getVideoBookDetail();
            // 获取是否喜欢
            getVideoBookFavor();
            // 设置数据
            mHandler.sendEmptyMessage(2);
        }
    }

    public void initListener() {
        // A range of 0 to 100 makes seek bar progress a percentage of sum.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds so the next play starts from the beginning; setting pause makes the START loop
        // stop rescheduling itself.
        seekBar.setProgress(0);
        mMediaPlayer.seekTo(0);
        // 播放结束: 显示播放图标, 停止更新进度
        btnPlay.setImageResource(R.drawable.ic_play_normal);
        pause = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        seekBar.setEnabled(true);
        // For example, a duration of 185000 ms becomes 185 seconds and shows as 03:05.
        sum = mMediaPlayer.getDuration();
        textRight.setText(FormatTime(sum / 1000));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses and stops a playing track, then releases the native player whether or not it was
        // playing.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mHandler.sendEmptyMessage(PAUSE);
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }

    }


    /**
     * 设置地址
     */
    private void setDataSource() {
        // Message 2 can fire several times (intent data, detail reply, each play count update), so
        // an unchanged URL returns early instead of resetting playback mid-track.
        if (videoBookDetailBean != null && !TextUtils.isEmpty(videoBookDetailBean.getUrl())) {
            // 地址没变不再设置; 新地址先让播放器回到初始状态
            if (videoBookDetailBean.getUrl().equals(dataSource))
                return;
            try {
                // reset returns the player to its idle state, which setDataSource requires when a
                // different URL was set before.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(videoBookDetailBean.getUrl());
                // Recorded only after setDataSource succeeds, so a URL that threw is attempted
                // again on the next message 2.
                dataSource = videoBookDetailBean.getUrl();
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showSingleToast(R.string.text_sound_url_error);
            }
        } else {
            ToastUtils.showSingleToast(R.string.text_sound_url_error);
        }
    }

    /**
     * 播放
     */
    private void play() {
        // Each press of play, including resuming after a pause, posts a play count increment to
        // the server.
        try {
            addPlayNum();
            btnPlay.setImageResource(R.drawable.ic_stop_normal);
            //开始播放
            mMediaPlayer.start();
            //设置暂停标记
            pause = false;
            //发送更新MSG
            mHandler.sendEmptyMessage(START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    private void stop() {
        try {
            // Does nothing unless audio is playing; the button icon and pause flag change only on
            // a real transition.
            if (mMediaPlayer.isPlaying()) {
                btnPlay.setImageResource(R.drawable.ic_play_normal);
                pause = true;
                mMediaPlayer.pause();
                mHandler.sendEmptyMessage(PAUSE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the chapter id and identity fields; on success a parsed bean replaces the current one
     * and message 2 re-renders, while a null parse keeps the current data on screen.
     */
    public void getVideoBookDetail() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://apps.storybook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/get_chapter_detail_by_id";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                VideoBookDetailBean bean = ParseJsonUtils.getVideoBookDetail(str);
                // 设置数据
                if (bean != null) {
                    videoBookDetailBean = bean;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });

    }

    /**
     * Whatever the parser returns becomes isFavor, and message 3 redraws the icon; the click
     * handler later uses this value to pick between adding and removing.
     */
    public void getVideoBookFavor() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://apps.storybook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/is_favorite";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                isFavor = ParseJsonUtils.isFavor(str);
                // 设置喜欢
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });

    }

    /**
     * After a successful post the count is bumped locally rather than re-fetched, e.g. "12"
     * becomes "13"; a play count that is not a plain integer string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void addPlayNum() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://apps.storybook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/add_play_num";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int num_s = Integer.valueOf(videoBookDetailBean.getPlayNum());
                videoBookDetailBean.setPlayNum(String.valueOf(++num_s));
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }

    /**
     * State and count change only when the parsed response reports success; a false result leaves
     * both as they were and shows no toast.
     */
    public void favor() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://apps.storybook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/add_favorite";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                boolean result = ParseJsonUtils.favor(str);
                if (result) {
                    isFavor = true;
                    int num_s = Integer.valueOf(videoBookDetailBean.getFavoriteNum());
                    videoBookDetailBean.setFavoriteNum(String.valueOf(++num_s));
                    mHandler.sendEmptyMessage(3);
                    ToastUtils.showSingleToast(R.string.text_favor_success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }

    /**
     * Uses the same response parser as favor; the local count is lowered but never below zero, so
     * "0" stays "0".
     */
    public void delFavor() {
        RequestParams params = new RequestParams();
        params.put("device", videoBookBean.getDevice());
        params.put("token", videoBookBean.getToken());
        params.put("lang", videoBookBean.getLang());
        params.put("chapter_id", videoBookDetailBean.getId());

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://apps.storybook.example" + VideoBookActivity.TEST_URL + "/index.php/doremi/del_favorite";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                boolean result = ParseJsonUtils.favor(str);
                if (result) {
                    isFavor = false;
                    int num_s = Integer.valueOf(videoBookDetailBean.getFavoriteNum());
                    // Keeps the displayed count from going negative if the local value was already
                    // zero.
                    if (num_s > 0)
                        num_s--;
                    videoBookDetailBean.setFavoriteNum(String.valueOf(num_s));
                    mHandler.sendEmptyMessage(3);
                    ToastUtils.showSingleToast(R.string.text_favor_cancel);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ToastUtils.showSingleToast(R.string.text_network_error);
            }
        });
    }

    /**
     * Routes every clickable view set up in initView; the two navigation buttons pass the same
     * VideoBookBean on so the next screen can make its own requests.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_favor:
                    Intent intent = new Intent(SoundBookDetailActivity.this, FavoriteBookActivity.class);
                    intent.putExtra("VideoBookBean", videoBookBean);
                    startActivity(intent);
                    break;
                case R.id.btn_mine:
                    Intent intent1 = new Intent(SoundBookDetailActivity.this, SearchBookActivity.class);
                    intent1.putExtra("VideoBookBean", videoBookBean);
                    startActivity(intent1);
                    break;
                case R.id.btn_play:
                    // Toggles on the player's live state rather than the pause flag.
                    if (!mMediaPlayer.isPlaying()) {
                        play();//播放
                    } else {
                        stop();//停止播放
                    }
                    break;
                case R.id.text_favor:
                    // Picks the request from the last known favorite state; the state flips only
                    // after the server confirms.
                    if (isFavor) {
                        delFavor();
                    } else {
                        favor();
                    }
                    break;
            }
        }
    };

    //设置播放进度条改变事件处理
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts percent back to milliseconds: with sum 185000 and progress 40, per is
            // 1850.0 and cur is 74000 ms.
            double per = sum / 100.0;
            //计算播放位置
            int cur = (int) (per * (seekBar.getProgress()));
            //设置播放位置
            mMediaPlayer.seekTo(cur);
            // Refreshes the time label and bar at once; if paused, the START handler updates a
            // single time and does not reschedule.
            mHandler.sendEmptyMessage(START);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    //消息处理
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAUSE:
                    //暂停状态
                    pause = true;
                    break;
                case START:
                    try {
                        //获得当前播放时间
                        int cur = mMediaPlayer.getCurrentPosition();
                        // Double division keeps a zero sum from throwing: cur 74000 over sum
                        // 185000 gives 0.4, so progress is 40, and 0 over 0.0 is NaN, which casts
                        // to 0.
                        int progress = (int) (cur / (sum * 1.0) * 100);
                        textLeft.setText(FormatTime(cur / 1000));
                        seekBar.setProgress(progress);
                        //判断是否是由 播放->暂停
                        if (!pause) {
                            //没有暂停继续发送
                            mHandler.sendEmptyMessageDelayed(START, 1000);
                            if (!Util.isNetworkConnected(context)) {
                                ToastUtils.showSingleToast(R.string.text_network_error);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    if (videoBookDetailBean != null) {
                        // The data source is set before the text, so a detail reply with a new URL
                        // starts preparing it right away.
                        setDataSource();
                        textTitle.setText(videoBookDetailBean.getTitle());
                        textNum.setText(context.getString(R.string.text_play_num, videoBookDetailBean.getPlayNum()));
                        textFavor.setText(context.getString(R.string.text_favor, videoBookDetailBean.getFavoriteNum()));
                        // Image tags in the HTML description go through UrlImageGetter, which is
                        // given the TextView and a base address.
                        UrlImageGetter imgGetter = new UrlImageGetter(textDesc, context, "http://apps.storybook.example");
                        Spanned htmlSpan = Html.fromHtml(videoBookDetailBean.getContent(), imgGetter, null);
                        textDesc.setText(htmlSpan);
                        // An empty image field leaves the current cover untouched; a failed load
                        // shows the default icon.
                        if (!TextUtils.isEmpty(videoBookDetailBean.getImg())) {
                            Picasso.with(context).load(videoBookDetailBean.getImg())
                                    .placeholder(R.drawable.icon_default_2)
                                    .error(R.drawable.icon_default_2).into(ivBookCover);
                        }
                    }
                    break;
                case 3:
                    Drawable favorDrawable = context.getResources().getDrawable(
                            isFavor ? R.drawable.icon_favor_pre : R.drawable.icon_favor);
                    // setCompoundDrawables draws by the drawable's bounds, so they are set to its
                    // minimum size first.
                    favorDrawable.setBounds(0, 0, favorDrawable.getMinimumWidth(), favorDrawable.getMinimumHeight());
                    textFavor.setCompoundDrawables(favorDrawable, null, null, null);
                    // The icon is redrawn even without a detail bean; only the count text needs
                    // one.
                    if (videoBookDetailBean != null) {
                        textFavor.setText(context.getString(R.string.text_favor, videoBookDetailBean.getFavoriteNum()));
                    }
                    break;
            }
        }
    };

    //时间用分秒来表示
    private String FormatTime(int time) {
        // Takes whole seconds and builds a zero-padded mm:ss string: 185 gives 03:05, and 6000
        // gives 100:00 because minutes are not capped.
        int minute = time / 60;
        int second = time % 60;
        StringBuffer sb = new StringBuffer();
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(minute));
        sb.append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(second));
        return sb.toString();
    }
}
