/*
 * Callbacks GooglePayUtil uses to report a consumed purchase or failure.
 */
package com.velvitix.starcatbook;

public interface PayResultListener {
	public void OnPaySuccess(String orderId);
	public void OnPayFail(String msg);
}
