/*
 * Starts an in-app payment through the WeChat open SDK. getWeiXinPayConfigs posts the coin id,
 * token and device to the pay server and parses the reply into a WeiXinPayConfigsInfo; when
 * parsing yields a result, sendPayReq hands it to the client app. The result comes back through
 * WXPayEntryActivity's static listener, which SetResultListerner sets. One shared instance keeps
 * the first Context passed in, and payConfigs holds the last parsed reply.
 */
package com.velvitix.starcatbook;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;

/**
 * 微信支付
 * com.velvitix.starcatbook
 */
public class WeiXinPayUtil 
{
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	
	//成员对象
	private static WeiXinPayUtil instance = null;
	//上下文
	private Context mContext = null;
	//付款结果监听器
	private PayResultListener mListerner = null; 
	//微信支付配置信息
	private WeiXinPayConfigsInfo payConfigs = null;
	
	/**
	 * 获取WeiXinPayUtil实例
	 * @param context 上下文
	 */
	public static WeiXinPayUtil getInstance(Context context)
	{
		if (instance == null) 
		{
			// Later calls reuse this first instance and ignore their context argument.
			instance = new WeiXinPayUtil(context);
		}
		return instance;
	}
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	private WeiXinPayUtil(Context context)
	{	
		this.mContext = context;
	}
	
	/**
	 * 设置付款结果监听器
	 * @param listener 付款结果监听器
	 */
	public void SetResultListerner(PayResultListener listener)
	{
		this.mListerner = listener;
		// Also copies the listener into WXPayEntryActivity's static field, where the payment
		// result is delivered.
		WXPayEntryActivity.mListerner = this.mListerner;
	}
	
	/**
	 * 获取微信支付配置信息
	 * @return 微信支付配置信息
	 */
	public WeiXinPayConfigsInfo getWeiXinPayConfigsInfo()
	{
		return payConfigs;
	}
	
	/**
	 * 当前版本是否支持微信支付
	 * @param context 上下文
	 * @return true:支持,false:不支持
	 */
    public boolean isSuportWXPay(Context context)
    {
    	IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		// A result of 0 is treated as no client installed, and any value under the fixed minimum
		// as a client too old for payment; each case shows a toast and returns false.
		if (msgApi.getWXAppSupportAPI() == 0) 
		{
			Toast.makeText(context, "请先安装微信客户端再进行支付", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (msgApi.getWXAppSupportAPI() < 570425345)
		{
			Toast.makeText(context, "微信版本不支持支付", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
    }

    /**
     * 获取微信支付配置信息
     * @param mVcoinId 虚拟币ID
     * @param mToken 手机唯一标识
     * @param mDevice 设备
     */
	public void getWeiXinPayConfigs(String mVcoinId,String mToken,String mDevice)
	{
		// Cleared first, so getWeiXinPayConfigsInfo returns null until this request's reply
		// parses.
		payConfigs = null;
		RequestParams params = new RequestParams();
		params.put("vcoin_id", mVcoinId);
		params.put("token", mToken);
		params.put("device", mDevice);
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.post("https://pay.example/wechat/jm/index.php/book_index/wx_pay", params, new AsyncHttpResponseCallback(mContext,""){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] response)
			{
				super.onSuccess(statusCode, headers, response);
				String jsonStr = new String(response);
				// A null parse result sends nothing, and payConfigs then stays null.
				payConfigs = ParseJsonUtils.parseWeiXinPayConfigs(jsonStr);
				if (payConfigs != null) 
				{
					sendPayReq(payConfigs);
				}
			}
		});
    }
	
	/**
	 * 发送微信支付请求
	 * @param req 微信支付配置信息
	 */
	public void sendPayReq(WeiXinPayConfigsInfo req)
	{
		IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, WX_APP_ID);
    	// Registers the app id with the client before sending, for the request to be accepted.
    	msgApi.registerApp(WX_APP_ID);
    	
    	PayReq payReq = new PayReq();
        payReq.appId = req.getAppId();
		payReq.partnerId = req.getPartnerId();
		payReq.prepayId = req.getPrepayId();
		payReq.packageValue = req.getPackage();
		payReq.nonceStr = req.getNoncestr();
		payReq.timeStamp = req.getTimestamp();
		payReq.sign = req.getSign(); 
		// Only launches the client; the outcome arrives later and separately in
		// WXPayEntryActivity.
		msgApi.sendReq(payReq);
	}
}
