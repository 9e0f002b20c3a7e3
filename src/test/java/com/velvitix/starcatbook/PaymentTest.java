/*
 * Runs the payment paths of AppActivity under Robolectric, from payBook to the payCallback string
 * the game receives. start() launches the activity and calls languageSetting(), which, going by
 * the locale, sends languageCallback(true) or (false) first and registers the activity as listener
 * with the WeChat and Alipay helpers or with the Google Play helper. Static flags on the payment
 * doubles (PayTask.paid, WXAPIFactory.paid and supportApi, IabHelper.paid and setupFails) set the
 * outcome before start(). Results are read from GameNative.calls, the recorded pay requests, the
 * requests made to server, and toasts and alerts.
 */
package com.velvitix.starcatbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvitix.starcatbook.host.AppHost;
import com.velvitix.starcatbook.host.GameNative;
import com.velvitix.starcatbook.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 2 and 3: payment set-up and the three payment paths, from payBook to what the game is told. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppHost {
	/**
	 * The verify value every successful payCallback carries: the MD5 string of the payBook
	 * arguments "token-1", "60" and "6" joined by "@", the token first, then the sixth and the
	 * fifth argument.
	 */
	private static final String VERIFY = MD5Utils.getMD5String("token-1@60@6");
	private AppActivity app;

	/** Started as the game starts it: the app, then languageSetting(). */
	private void start() {
		// languageSetting is called before any payBook, since payBook relies on the listeners and
		// helpers it sets up.
		app = launch();
		app.languageSetting();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * GameNative.calls records each call sent to the game as a string; the first is always the
	 * languageCallback from start().
	 */
	private String lastGameCall() {
		return GameNative.calls.get(GameNative.calls.size() - 1);
	}

	private static String outTradeNo(String order) {
		// Pulls the out_trade_no value out of the order text handed to PayTask; failing to find it
		// fails the test.
		Matcher m = Pattern.compile("\"out_trade_no\":\"(\\w+)\"").matcher(order);
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chinaTellsTheGameAndListensToWeChatAndAlipay() {
		start();
		// In zh-rCN the activity becomes the listener of the WeChat entry activity and of the
		// Alipay helper, while the Google Play helper gets none.
		assertEquals("languageCallback(true)", GameNative.calls.get(0));
		assertSame(app, WXPayEntryActivity.mListerner);
		assertSame(app, ReflectionHelpers.getField(AlipayPayUtil.getInstance(app), "mListerner"));
		assertNull(ReflectionHelpers.getField(GooglePayUtil.getInstance(), "mListerner"));
	}

	@Test
	public void elsewhereTellsTheGameAndSetsUpGooglePlay() {
		start();
		// Outside zh-rCN a Google Play helper is created and only it gets the activity as
		// listener.
		assertEquals("languageCallback(false)", GameNative.calls.get(0));
		assertNotNull(GooglePayUtil.getInstance().mHelper);
		assertSame(app, ReflectionHelpers.getField(GooglePayUtil.getInstance(), "mListerner"));
		assertNull(ReflectionHelpers.getField(AlipayPayUtil.getInstance(app), "mListerner"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void paidAlipayOrderReachesTheGame() throws Exception {
		// Set before start() so this order is treated as paid.
		PayTask.paid = true;
		start();
		app.payBook("aliPay", "", "1", "token-1", "6", "60");
		// Two calls means languageCallback and then the payCallback this order produced.
		idleUntil(() -> GameNative.calls.size() == 2);
		String order = PayTask.lastOrderInfo;
		assertTrue(order.contains("%E6%98%9F%E7%8C%AB%E5%B8%81")); // 星猫币, encoded by Util.toUtf8
		assertEquals("payCallback(" + outTradeNo(order) + ", " + VERIFY + ")", lastGameCall());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void unpaidAlipayOrderTellsTheGameNothing() throws Exception {
		start();
		app.payBook("aliPay", "", "1", "token-1", "6", "60");
		idleUntil(() -> PayTask.lastOrderInfo != null);
		// Gives background work time to post a result and then runs it; only the languageCallback
		// may be present.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(1, GameNative.calls.size());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void refusedOrderMakesNoPaymentRequest() throws Exception {
		PayTask.paid = true;
		start();
		// With "99" as the third argument both payment kinds still send one request each to
		// server, but neither an Alipay order nor a WeChat pay request may follow, and the game is
		// told nothing.
		app.payBook("aliPay", "", "99", "token-1", "6", "60");
		app.payBook("weixinPay", "", "99", "token-1", "6", "60");
		idleUntil(() -> server.requests().size() == 2);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(PayTask.lastOrderInfo);
		assertNull(WXAPIFactory.lastPayReq);
		assertEquals(1, GameNative.calls.size());
	}

	private void payWithWeChat() throws Exception {
		app.payBook("weixinPay", "", "1", "token-1", "6", "60");
		// Waits for the WeChat pay request, then the WXPayEntryActivity that answers it must
		// finish at once; the looper is idled so its result reaches the activity.
		idleUntil(() -> WXAPIFactory.lastPayReq != null);
		WXPayEntryActivity entry = startNext(app, WXPayEntryActivity.class);
		assertTrue(entry.isFinishing());
		ShadowLooper.idleMainLooper();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void paidWeChatOrderReachesTheGame() throws Exception {
		WXAPIFactory.paid = true;
		start();
		payWithWeChat();
		// The pay request carries the fixed package value and a 32-character sign.
		assertEquals("Sign=WXPay", WXAPIFactory.lastPayReq.packageValue);
		assertEquals(32, WXAPIFactory.lastPayReq.sign.length());
		// The order id the game receives is the out trade number kept in WeiXinPayUtil's pay
		// config.
		String orderId = WeiXinPayUtil.getInstance(app).getWeiXinPayConfigsInfo().getOutTradeNo();
		assertEquals("payCallback(" + orderId + ", " + VERIFY + ")", lastGameCall());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void unpaidWeChatOrderTellsTheGameNothing() throws Exception {
		start();
		payWithWeChat();
		assertEquals(1, GameNative.calls.size());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void missingWeChatIsToldAndNoOrderIsMade() throws Exception {
		// A supportApi of 0 stands for WeChat being absent: payBook must show the install toast
		// and, even after waiting, send nothing to server.
		WXAPIFactory.supportApi = 0;
		start();
		app.payBook("weixinPay", "", "1", "token-1", "6", "60");
		ShadowLooper.idleMainLooper();
		assertEquals("请先安装微信客户端再进行支付", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertTrue(server.requests().isEmpty());
	}

	/** The purchase screen's answer, as Google Play gives it back to AppActivity. */
	private void buyOnGooglePlay() {
		// The sku travels to the purchase activity as the "sku" extra; RESULT_OK is then handed
		// back as Google Play's answer.
		app.payBook("googlePay", "sku_vcoin_60", "1", "token-1", "6", "60");
		ShadowLooper.idleMainLooper();
		Intent purchase = shadowOf(app).getNextStartedActivity();
		assertEquals("sku_vcoin_60", purchase.getStringExtra("sku"));
		shadowOf(app).receiveResult(purchase, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void paidGooglePlayPurchaseIsConsumedAndReachesTheGame() {
		IabHelper.paid = true;
		start();
		buyOnGooglePlay();
		// A paid purchase ends in payCallback with an order id of "GPA." followed by hex digits
		// and dashes, plus the usual verify value.
		assertTrue(lastGameCall().matches("payCallback\\(GPA\\.[-0-9a-f]+, " + VERIFY + "\\)"));
	}

	@Test
	public void unpaidGooglePlayPurchaseShowsTheErrorAlert() {
		start();
		buyOnGooglePlay();
		// Without the paid flag the helper reports a failure: an alert starting "Error purchasing"
		// appears and the game gets no payCallback.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
		assertEquals(1, GameNative.calls.size());
	}

	@Test
	public void failedGooglePlaySetupShowsItsNotice() {
		// When helper setup fails, payBook shows the notice alert with its title and starts no
		// purchase activity.
		IabHelper.setupFails = true;
		start();
		app.payBook("googlePay", "sku_vcoin_60", "1", "token-1", "6", "60");
		ShadowLooper.idleMainLooper();
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
