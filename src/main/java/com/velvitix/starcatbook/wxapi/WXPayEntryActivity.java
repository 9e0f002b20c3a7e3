/*
 * Activity that the WeChat SDK opens with a payment result: handleIntent routes the result to
 * onResp, which reports it to the static listener and then closes the screen.
 */
package com.velvitix.starcatbook.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvitix.starcatbook.PayResultListener;
import com.velvitix.starcatbook.WeiXinPayUtil;

/**
 * 微信支付结果回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	public static PayResultListener mListerner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WeiXinPayUtil.WX_APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (mListerner != null) {
			// errCode 0 means success and reports the order number WeiXinPayUtil holds; any other
			// code is passed on as text.
			if (resp.errCode == 0) {
				mListerner.OnPaySuccess(WeiXinPayUtil.getInstance(this).getWeiXinPayConfigsInfo().getOutTradeNo());
			} else {
				mListerner.OnPayFail(String.valueOf(resp.errCode));
			}
		}
		// Finishes even when no listener is set, so this screen never stays open.
		finish();
	}
}
