/*
 * Plain holder for one payment request's fields, returned by ParseJsonUtils.parseWeiXinPayConfigs
 * inside WeiXinPayUtil and copied field by field into a PayReq by sendPayReq. Every field starts
 * null, and each setter stores its argument without checks.
 */
package com.velvitix.starcatbook;

public class WeiXinPayConfigsInfo {
	private String appid = null; 				//应用ID
	private String partnerid = null; 			//商户号
	private String prepayid = null; 			//预支付交易会话ID
	/**
	 * Named packagestr because package is a Java keyword. It is exposed as getPackage/setPackage
	 * and copied into PayReq.packageValue.
	 */
	private String packagestr = null; 			//扩展字段
	private String noncestr = null; 			//随机字符串
	private String timestamp = null; 			//时间戳
	private String sign = null; 				//签名
	/**
	 * Held for callers only; sendPayReq does not copy it into the PayReq.
	 */
	private String outTradeNo = null;			//商户订单号 
	
	public WeiXinPayConfigsInfo()
	{}
	
    public void setAppId(String appid)
    {
    	this.appid = appid;
    }
    
    public String getAppId()
    {
    	return this.appid;
    }
    
    public void setPartnerId(String partnerid)
    {
    	this.partnerid = partnerid;
    }
    
    public String getPartnerId()
    {
    	return this.partnerid;
    }
    
    public void setPrepayId(String prepayid)
    {
    	this.prepayid = prepayid;
    }
    
    public String getPrepayId()
    {
    	return this.prepayid;
    }
    
    public void setPackage(String pack)
    {
    	this.packagestr = pack;
    }
    
    public String getPackage()
    {
    	return this.packagestr;
    }
    
    public void setNoncestr(String noncestr)
    {
    	this.noncestr = noncestr;
    }
    
    public String getNoncestr()
    {
    	return this.noncestr;
    }
    
    public void setTimestamp(String timestamp)
    {
    	this.timestamp = timestamp;
    }
    
    public String getTimestamp()
    {
    	return this.timestamp;
    }
    
    public void setSign(String sign)
    {
    	this.sign = sign;
    }
    
    public String getSign()
    {
    	return this.sign;
    }
    
    public void setOutTradeNo(String outTradeNo)
    {
    	this.outTradeNo = outTradeNo;
    }
    
    public String getOutTradeNo()
    {
    	return this.outTradeNo;
    }
}
