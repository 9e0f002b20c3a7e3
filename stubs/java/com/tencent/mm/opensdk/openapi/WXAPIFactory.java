// Stand-in for the WeChat open SDK and the WeChat app (billing service, not rebuilt): no real payment.
// It reports a WeChat that can pay (a test may set supportApi to 0 or an old version). sendReq answers as WeChat
// does: it opens <app package>.wxapi.WXPayEntryActivity, whose handleIntent gives the handler a pay response:
// errCode -2 (cancelled) unless a test's own call sets paid, then 0. It keeps the last request it was sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
	public static final int PAY_SUPPORTED_SDK_INT = 570425345;
	public static volatile int supportApi = PAY_SUPPORTED_SDK_INT;
	public static volatile boolean paid;
	public static volatile PayReq lastPayReq;

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				return supportApi;
			}

			@Override
			public boolean registerApp(String id) {
				return supportApi != 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (supportApi == 0 || !(req instanceof PayReq)) {
					return false;
				}
				lastPayReq = (PayReq) req;
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
