/*
 * Robolectric tests that drive the app from its main activity through the version check and the
 * book screens, against the BackendServer held in server, whose recorded requests and chapter data
 * the tests read and change. Each test opens a screen from the intent the previous screen started,
 * uses idleUntil to let network replies reach the UI, and then checks views, toasts, dialogs and
 * media player state. A check after every test looks at how the requests were sent.
 */
package com.velvitix.starcatbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velvitix.starcatbook.bean.VideoBookBean;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;
import com.velvitix.starcatbook.host.AppHost;
import com.velvitix.starcatbook.host.BackendServer;
import com.velvitix.starcatbook.videobook.FavoriteBookActivity;
import com.velvitix.starcatbook.videobook.SearchBookActivity;
import com.velvitix.starcatbook.videobook.SoundBookDetailActivity;
import com.velvitix.starcatbook.videobook.VideoBookActivity;
import com.velvitix.starcatbook.videobook.VideoBookDetailActivity;
import com.velvitix.starcatbook.videobook.VideoBookListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;

/** Jobs 4 and 11-17: the version check and the book screens, with data from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest extends AppHost {
	/**
	 * The launched main activity; every test starts its screens from it.
	 */
	private AppActivity app;

	/**
	 * Both media hooks are set before launch, so every player the app creates afterwards gets the
	 * 65 s length and the strict state checks; the tests' 01:05 and 00:32 both come from that
	 * length.
	 */
	@Before
	public void start() {
		// the device's decoder: every clip lasts 65 s; like a device, a call in the wrong state throws
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		app = launch();
	}

	/**
	 * Passes device, token, language "cn", article "1" and the book type to the main activity,
	 * then takes the screen it started; in these tests type "3" opens the home screen and "1" or
	 * "4" opens the chapter list.
	 */
	private <T extends Activity> T open(String bookType, Class<T> screen) {
		app.videoBooksActivity("device-1", "token-1", "cn", "1", bookType);
		return startNext(app, screen);
	}

	private static GridView grid(Activity screen) {
		View grid = screen.findViewById(R.id.grid_view);
		// The list screen wraps its grid in a pull-to-refresh view under the same id, while the
		// other screens have a plain GridView there.
		return grid instanceof PullToRefreshGridView ? ((PullToRefreshGridView) grid).getRefreshableView() : (GridView) grid;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean showsPicture(Activity screen, int id) {
		// A BitmapDrawable in the view is taken as a loaded picture.
		return ((ImageView) screen.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	/** A finger pulling the view from y to y + distance and letting go. */
	private static void pull(View view, float distance) {
		// Sends three events 100 ms apart from the view's vertical centre: a negative distance
		// moves the finger up to pull from the end, and a positive one pulls from the start.
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, y + distance / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, y + distance, 0));
	}

	/** Scrolls to the last item shown and pulls up for the next page. */
	private static void pullUpAtTheEnd(PullToRefreshGridView pullView) throws InterruptedException {
		GridView grid = pullView.getRefreshableView();
		int last = grid.getCount() - 1;
		// Selecting the last item and waiting until it is visible puts the grid at its end, where
		// an upward pull asks for more.
		grid.setSelection(last);
		idleUntil(() -> grid.getLastVisiblePosition() == last);
		pull(pullView, -300);
	}

	/**
	 * Title of the chapter bean at a grid position.
	 */
	private static String title(GridView grid, int position) {
		return ((VideoBookDetailBean) grid.getItemAtPosition(position)).getTitle();
	}

	/** Lets answers already sent reach the screen. */
	private static void settle() throws InterruptedException {
		// The real sleep gives network threads time to answer, and the looper idle then runs
		// whatever they posted; tests use it before checking that something did not happen.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private <T extends Activity> T tapFirst(Activity screen, Class<T> detail) throws Exception {
		GridView grid = grid(screen);
		idleUntil(() -> grid.getCount() > 0);
		// Clicks position 0 with no view once the grid has items, then returns the screen that the
		// click started.
		grid.performItemClick(null, 0, 0);
		return startNext(screen, detail);
	}

	/**
	 * Runs with default qualifiers and expects the update dialog, while the ja-rJP test below
	 * expects none, so the outcome depends on the locale.
	 */
	@Test
	public void newerVersionShowsItsDialogAndOkOpensTheDownload() throws Exception {
		app.checkVersion();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("星貓繪本 1.1", shadowOf(dialog).getTitle());
		assertEquals("新增有聲繪本", shadowOf(dialog).getMessage());
		// The positive button should start a view intent for the download address given in the
		// reply.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://apps.bookshop.example/files/starcatbook-tw.apk", download.getDataString());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void currentVersionShowsNoDialog() throws Exception {
		app.checkVersion();
		// Waiting for the request alone is not enough: settle lets its reply be handled, so an
		// absent dialog really means none was shown.
		idleUntil(() -> server.requests().contains("/index.php/api/version"));
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeShowsBannerCategoriesAndTodaysBookAndItsButtonsOpenTheirScreens() throws Exception {
		// Type "3" opens home, which should show two categories, a banner and today's book before
		// any tap.
		VideoBookActivity home = open("3", VideoBookActivity.class);
		idleUntil(() -> grid(home).getCount() == 2 && showsPicture(home, R.id.iv_banner) && showsPicture(home, R.id.iv_today_book));
		assertEquals(2, grid(home).getCount());
		assertTrue(showsPicture(home, R.id.iv_banner));

		// The first category opens the chapter list titled with that category's name.
		VideoBookListActivity list = tapFirst(home, VideoBookListActivity.class);
		assertEquals("动物故事", text(list, R.id.text_title));
		// Today's book opens the sound screen with the chapter as an intent extra.
		home.findViewById(R.id.iv_today_book).performClick();
		SoundBookDetailActivity today = startNext(home, SoundBookDetailActivity.class);
		assertEquals("小星星", ((VideoBookDetailBean) today.getIntent().getSerializableExtra("VideoBookDetailBean")).getTitle());
		home.findViewById(R.id.btn_favor).performClick();
		startNext(home, FavoriteBookActivity.class);
		home.findViewById(R.id.btn_search).performClick();
		startNext(home, SearchBookActivity.class);
		// Back finishes the home screen instead of opening another.
		home.findViewById(R.id.btn_back).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void articleListShowsTitleImageAndPagesOnPulls() throws Exception {
		// Type "4" loads a first page of ten, with the title picture shown in place of the title
		// text; Mode.BOTH allows pulls at both ends.
		VideoBookListActivity list = open("4", VideoBookListActivity.class);
		PullToRefreshGridView pullView = (PullToRefreshGridView) list.findViewById(R.id.grid_view);
		GridView grid = grid(list);
		idleUntil(() -> grid.getCount() == 10 && showsPicture(list, R.id.iv_title));
		assertEquals(View.GONE, list.findViewById(R.id.text_title).getVisibility());
		assertEquals(Mode.BOTH, pullView.getMode());

		// the next page fails to come: the next pull asks for it again
		server.stop();
		pullUpAtTheEnd(pullView);
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		// A new server replaces the stopped one, and the field now points at it for the later
		// checks.
		server = BackendServer.start();
		pullUpAtTheEnd(pullView);
		// Ten plus a short page of four gives 14, and a page of fewer than ten leaves only pulls
		// from the start.
		idleUntil(() -> grid.getCount() == 14);
		assertEquals("小猫钓鱼", title(grid, 0));
		assertEquals("摇篮曲", title(grid, 13));
		assertEquals(Mode.PULL_FROM_START, pullView.getMode());

		grid.setSelection(0);
		idleUntil(() -> grid.getFirstVisiblePosition() == 0);
		// Pulling down from the top reloads the first page, replacing the 14 items with 10.
		pull(pullView, 300);
		idleUntil(() -> grid.getCount() == 10);
		assertEquals("小猫钓鱼", ((VideoBookDetailBean) grid.getItemAtPosition(0)).getTitle());
		tapFirst(list, VideoBookDetailActivity.class);
	}

	@Test
	public void bookTypeOneListsEveryChapterAndAnEmptyNextPageLeavesOnlyPullFromStart() throws Exception {
		// Type "1": a second full page of ten brings 20 and keeps both pulls, while an empty third
		// page leaves 20 and drops pulls from the end.
		VideoBookListActivity list = open("1", VideoBookListActivity.class);
		PullToRefreshGridView pullView = (PullToRefreshGridView) list.findViewById(R.id.grid_view);
		GridView grid = grid(list);
		idleUntil(() -> grid.getCount() == 10);
		assertEquals("小猫钓鱼", ((VideoBookDetailBean) grid.getItemAtPosition(0)).getTitle());
		pullUpAtTheEnd(pullView);
		idleUntil(() -> grid.getCount() == 20);
		assertEquals("两只老虎", title(grid, 14));
		assertEquals(Mode.BOTH, pullView.getMode());
		pullUpAtTheEnd(pullView);
		idleUntil(() -> pullView.getMode() == Mode.PULL_FROM_START);
		assertEquals(20, grid.getCount());
	}

	@Test
	public void unknownArticleAnswersAnErrorCodeAndTheListStaysEmpty() throws Exception {
		// Article "99" is unknown; once the two expected requests are in and settle has run, the
		// grid must stay empty and the title picture hidden.
		app.videoBooksActivity("device-1", "token-1", "cn", "99", "4");
		VideoBookListActivity list = startNext(app, VideoBookListActivity.class);
		idleUntil(() -> server.requests().size() == 2);
		settle();
		assertEquals(0, grid(list).getCount());
		assertEquals(View.GONE, list.findViewById(R.id.iv_title).getVisibility());
	}

	@Test
	public void videoChapterPlaysCountsAndIsFavouredThenUnfavoured() throws Exception {
		// Chapter 101 from the type "4" list: its details, its play count, favouring and
		// unfavouring, and the switch to landscape.
		VideoBookListActivity list = open("4", VideoBookListActivity.class);
		VideoBookDetailActivity detail = tapFirst(list, VideoBookDetailActivity.class);
		VideoView video = (VideoView) detail.findViewById(R.id.sf_play);
		// the chapter's detail has come: the screen has its video
		idleUntil(() -> shadowOf(video).getVideoPath() != null && text(detail, R.id.text_favor).length() > 0);
		assertEquals("小猫钓鱼", text(detail, R.id.text_title));
		assertEquals("播放 0 次", text(detail, R.id.text_num));
		Spanned desc = (Spanned) ((TextView) detail.findViewById(R.id.text_desc)).getText();
		assertTrue(desc.toString().startsWith("小猫钓鱼"));
		// The description's first inline picture is zero-sized until it loads; 40 is the width the
		// loaded bitmap gives it.
		ImageSpan picture = desc.getSpans(0, desc.length(), ImageSpan.class)[0];
		idleUntil(() -> picture.getDrawable().getBounds().width() > 0);
		assertEquals(40, picture.getDrawable().getBounds().width());

		assertEquals("http://apps.videobook.example/files/101.mp4", shadowOf(video).getVideoPath());
		detail.findViewById(R.id.btn_play).performClick();
		// The shadow video view never prepares by itself, so the test fires onPrepared; the play
		// should then count once on screen and on the server.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idleUntil(() -> text(detail, R.id.text_num).equals("播放 1 次"));
		settle();
		// settle before reading the server's count, so the play report has arrived.
		assertEquals("1", server.chapter("101").getString("play_num"));
		assertEquals(View.GONE, detail.findViewById(R.id.iv_book_cover).getVisibility());

		detail.findViewById(R.id.text_favor).performClick();
		idleUntil(() -> text(detail, R.id.text_favor).equals("收藏 1"));
		assertEquals(R.drawable.icon_favor_pre, favourMark(detail));
		// The favourites screen should list the chapter just favoured, and tapping it opens its
		// detail.
		FavoriteBookActivity favourites = (FavoriteBookActivity) clickAndOpen(detail, R.id.btn_favor, FavoriteBookActivity.class);
		assertEquals("小猫钓鱼", ((VideoBookDetailBean) tapFirst(favourites, VideoBookDetailActivity.class)
				.getIntent().getSerializableExtra("VideoBookDetailBean")).getTitle());
		detail.findViewById(R.id.text_favor).performClick();
		idleUntil(() -> text(detail, R.id.text_favor).equals("收藏 0"));
		assertEquals(R.drawable.icon_favor, favourMark(detail));

		detail.findViewById(R.id.iv_stretch).performClick();
		// Stretching asks for landscape; the test then switches the qualifiers and delivers the
		// configuration change itself, after which the bottom bar should be hidden.
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("land");
		detail.onConfigurationChanged(detail.getResources().getConfiguration());
		assertEquals(View.GONE, detail.findViewById(R.id.bottom_layout).getVisibility());
	}

	private static int favourMark(Activity detail) {
		// Resource id of the left compound drawable on the favourite text.
		return shadowOf(((TextView) detail.findViewById(R.id.text_favor)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/**
	 * Taps a button on a screen and returns the screen it started.
	 */
	private static Activity clickAndOpen(Activity from, int button, Class<? extends Activity> screen) {
		from.findViewById(button).performClick();
		return startNext(from, screen);
	}

	/** The home screen, once today's book has come. */
	private VideoBookActivity home() throws InterruptedException {
		// Waits on the private todayVideoBook field, which holds today's book once its reply has
		// come.
		VideoBookActivity home = open("3", VideoBookActivity.class);
		idleUntil(() -> ReflectionHelpers.getField(home, "todayVideoBook") != null);
		return home;
	}

	@Test
	public void soundChapterPlaysPausesSeeksAndIsFavoured() throws Exception {
		// Chapter 201 is today's book; changing its address on the server after home loaded checks
		// which address the sound screen uses.
		VideoBookActivity home = home();
		// the recording has moved since the home screen was loaded: the detail gives its new address
		server.chapter("201").put("url", "http://apps.storybook.example/files/201-new.mp3");
		home.findViewById(R.id.iv_today_book).performClick();
		// Built from the intent home started, so the test keeps the controller and can drive
		// pause, stop and destroy at the end.
		ActivityController<SoundBookDetailActivity> screen = Robolectric.buildActivity(SoundBookDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		SoundBookDetailActivity sound = screen.get();
		MediaPlayer player = ReflectionHelpers.getField(sound, "mMediaPlayer");
		SeekBar seekBar = (SeekBar) sound.findViewById(R.id.seek_bar);
		DataSource moved = DataSource.toDataSource("http://apps.storybook.example/files/201-new.mp3");
		// The player should be prepared from the address in the fresh detail reply, not from the
		// one the home screen had.
		idleUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED && moved.equals(shadowOf(player).getDataSource()));
		assertEquals(moved, shadowOf(player).getDataSource());
		assertEquals("01:05", text(sound, R.id.text_right));

		sound.findViewById(R.id.btn_play).performClick();
		idleUntil(() -> text(sound, R.id.text_num).equals("播放 1 次"));
		assertEquals(R.drawable.ic_stop_normal, shadowOf(((ImageView) sound.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
		seekBar.setProgress(50);
		// setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
		// make the seek happen; 00:32 is half of the 65 s clip with the seconds rounded down.
		ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(seekBar, "mOnSeekBarChangeListener").onStopTrackingTouch(seekBar);
		idleUntil(() -> text(sound, R.id.text_left).equals("00:32"));
		sound.findViewById(R.id.btn_play).performClick();
		assertEquals(R.drawable.ic_play_normal, shadowOf(((ImageView) sound.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());

		sound.findViewById(R.id.text_favor).performClick();
		idleUntil(() -> text(sound, R.id.text_favor).equals("收藏 1"));
		assertEquals(1, server.chapter("201").getInt("favorite_num"));

		// played to its end: the play mark comes back and the progress stops
		sound.findViewById(R.id.btn_play).performClick();
		// After the seek about 32.5 s remain, so 35 s runs past the end and the play mark should
		// come back.
		ShadowLooper.idleMainLooper(35, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(R.drawable.ic_play_normal, shadowOf(((ImageView) sound.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// Two more seconds with no message 1 pending show that the progress updates have stopped.
		assertFalse(ReflectionHelpers.<Handler>getField(sound, "mHandler").hasMessages(1));
		// Destroying the screen should release the player, which the shadow reports as END.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void unreadableRecordingShowsItsError() throws Exception {
		// Registered before the screen opens, so setting the original recording address throws.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://apps.storybook.example/files/201.mp3"), new IOException("unreadable"));
		VideoBookActivity home = home();
		SoundBookDetailActivity sound = (SoundBookDetailActivity) clickAndOpen(home, R.id.iv_today_book, SoundBookDetailActivity.class);
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(sound.getString(R.string.text_sound_url_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chapterTheServerNoLongerHasKeepsWhatTheListGave() throws Exception {
		// Chapter 999 exists only in the intent: after the detail request and a favourite tap, the
		// title must still be the one the intent gave.
		VideoBookBean book = new VideoBookBean();
		book.setDevice("device-1");
		book.setToken("token-1");
		book.setLang("cn");
		VideoBookDetailBean gone = new VideoBookDetailBean();
		gone.setId("999");
		gone.setTitle("旧章节");
		gone.setContent("<p>旧章节</p>");
		gone.setPlayNum("3");
		gone.setFavoriteNum("0");
		Intent intent = new Intent(app, VideoBookDetailActivity.class).putExtra("VideoBookBean", book).putExtra("VideoBookDetailBean", gone);
		VideoBookDetailActivity detail = Robolectric.buildActivity(VideoBookDetailActivity.class, intent).setup().get();
		idleUntil(() -> server.requests().contains("/index.php/doremi/get_chapter_detail_by_id"));
		settle();
		detail.findViewById(R.id.text_favor).performClick();
		idleUntil(() -> server.requests().contains("/index.php/doremi/add_favorite"));
		assertEquals("旧章节", text(detail, R.id.text_title));
	}

	@Test
	public void searchFindsAChapterByAWordOfItsTitleOrTellsOfNone() throws Exception {
		// A word that no title contains gives the no-hit tip; a word from one title gives one item
		// and the hit tip, and that item opens its detail.
		VideoBookActivity home = open("3", VideoBookActivity.class);
		SearchBookActivity search = (SearchBookActivity) clickAndOpen(home, R.id.btn_search, SearchBookActivity.class);
		((TextView) search.findViewById(R.id.edit_text)).setText("恐龙");
		search.findViewById(R.id.btn_search).performClick();
		idleUntil(() -> search.findViewById(R.id.tip_search).getVisibility() == View.VISIBLE);
		assertEquals(search.getString(R.string.text_search_none), text(search, R.id.tip_search));

		((TextView) search.findViewById(R.id.edit_text)).setText("小马");
		search.findViewById(R.id.btn_search).performClick();
		idleUntil(() -> grid(search).getCount() == 1);
		assertEquals(search.getString(R.string.text_search_hits), text(search, R.id.tip_search));
		tapFirst(search, VideoBookDetailActivity.class);
	}

	/** The session token and device id never go out in clear text. */
	@After
	public void everyRequestWentOverTls() {
		// Runs after every test and reads the server that the field points to at that moment.
		assertEquals(Collections.emptyList(), server.cleartextRequests());
	}

	@Test
	public void serverDownShowsTheNetworkErrorToast() throws Exception {
		// Stopped before home opens, so its first requests fail: the test expects a network-error
		// toast and an empty grid.
		server.stop();
		VideoBookActivity home = open("3", VideoBookActivity.class);
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(home.getString(R.string.text_network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(home).getCount());
	}
}
