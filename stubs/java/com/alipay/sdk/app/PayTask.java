// Stand-in for the Alipay SDK's PayTask (billing service, not rebuilt): no real payment.
// It answers UNPAID (6001, cancelled) unless a test's own call sets paid, and keeps the order string it was given.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public static volatile boolean paid;
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "6001");
		result.put("result", "");
		result.put("memo", paid ? "" : "用户取消");
		return result;
	}
}
