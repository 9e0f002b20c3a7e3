// Stand-in for the WeChat open SDK (billing service, not rebuilt): WeChat's answer; errCode 0 paid, -2 cancelled.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
