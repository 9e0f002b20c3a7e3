// Stand-in for the WeChat open SDK (billing service, not rebuilt): the pay response.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
