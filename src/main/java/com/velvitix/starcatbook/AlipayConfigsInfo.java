/*
 * Holds two strings from the server's payment reply: the order string given to PayTask.payV2 and
 * the order number reported on success.
 */
package com.velvitix.starcatbook;

public class AlipayConfigsInfo {

	private String appResponse = null;
	private String outTradeNo = null;
	
	public void setAppResponse(String appResponse){
		this.appResponse = appResponse;
	}
	
	public String getAppResponse(){
		return this.appResponse;
	}
	
	public void setOutTradeNo(String outTradeNo){
		this.outTradeNo = outTradeNo;
	}
	
	public String getOutTradeNo(){
		return this.outTradeNo;
	}
}
