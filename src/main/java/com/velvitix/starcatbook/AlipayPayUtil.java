/*
 * Runs an Alipay payment: getAlipayConfigs posts the coin id, token and device, parses the reply
 * into an AlipayConfigsInfo, and passes its order string to PayTask.payV2 on a new thread. The SDK
 * result map is posted back to mHandler, which reports success with the order number, or failure,
 * to the listener set by SetResultListerner. That listener must be set before a payment finishes.
 * alipayConfigsInfo is shared by the request callback, the pay thread and the handler.
 */
package com.velvitix.starcatbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.alipay.PayResult;

import java.util.Map;

import org.apache.http.Header;

public class AlipayPayUtil {

	private static final int SDK_PAY_FLAG = 1;
	private static AlipayPayUtil instance = null;
	private Context mContext = null;
	private PayResultListener mListerner = null;
	private AlipayConfigsInfo alipayConfigsInfo = null;
	
	private AlipayPayUtil(Context context){
		this.mContext = context;
	}
	
	/**
	 * Keeps the first context it is given, and later calls ignore their argument. That context
	 * must be an Activity, since the pay thread casts it for PayTask.
	 */
	public static AlipayPayUtil getInstance(Context context){
		if(instance == null)
			instance = new AlipayPayUtil(context);
		return instance;
	}
	
	public void SetResultListerner(PayResultListener listener)
	{
		this.mListerner = listener;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// The order number comes from the current config; the fixed text is used
						// only when that config is null.
						if(alipayConfigsInfo != null)
							mListerner.OnPaySuccess(alipayConfigsInfo.getOutTradeNo());
						else
							mListerner.OnPaySuccess("支付成功");
					} else {
						mListerner.OnPayFail("支付失败");
					}
				}
			default:
				break;
			}
		};
	};
	
	public void getAlipayConfigs(String vcoinid, String token, String device){
		// Cleared first so a failed request leaves no earlier order for the handler to report.
		this.alipayConfigsInfo = null;
		RequestParams params = new RequestParams();
		params.put("vcoin_id", vcoinid);
		params.put("token", token);
		params.put("device", device);
		
		final AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://app.bookshop.example/wechat/jm/index.php/book_index/zfb_pay", 
				params, 
				new AsyncHttpResponseCallback(mContext,""){
			@Override
			public void onSuccess(int statusCode,
					Header[] headers,
					byte[] responseBody){
				super.onSuccess(statusCode, headers, responseBody);
				String result = new String(responseBody);
				alipayConfigsInfo = ParseJsonUtils.parseAlipayConfigs(result);
				// A null parse result ends the flow with no listener call.
				if(alipayConfigsInfo != null){
					Runnable payRunnable = new Runnable() {
					    @Override
					    public void run() {
					        // 构造PayTask 对象
					        PayTask alipay = new PayTask((Activity) mContext);
					        // 调用支付接口，获取支付结果
					        Map<String,String> map = alipay.payV2(alipayConfigsInfo.getAppResponse(),true);
					        Log.i("msp", map.toString());
					        Message msg = new Message();
			                msg.what = SDK_PAY_FLAG;
			                msg.obj = map;
			                mHandler.sendMessage(msg);
					    }
					};
					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			}
		});
	}
}
