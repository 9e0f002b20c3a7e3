/*
 * Base response handler that calls a loading hook on start and a closing hook on cancel, failure
 * and success; both hooks have empty bodies here. Subclasses that override onSuccess, such as the
 * one in AlipayPayUtil, call super first to keep the closing step.
 */
package com.velvitix.starcatbook;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class AsyncHttpResponseCallback extends AsyncHttpResponseHandler{
	protected Context context = null;
	public String loadingMsg = "";
	public AsyncHttpResponseCallback(){
		
	}
	
	public AsyncHttpResponseCallback(Context context){
		this.context = context;
	}
	
	public AsyncHttpResponseCallback(Context context,String loadingMsg){
		this.loadingMsg = loadingMsg;
		this.context = context;
	}
	
	@Override
	public void onStart(){
		initLoading();
	}

    @Override  
    public void onCancel() {  
    	closeLoading();
    }  
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		closeLoading();
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onSuccess(int statusCode,
			Header[] headers,
			byte[] responseBody){
		closeLoading();
	}
	
	public void initLoading(){
	}
	
	private void closeLoading(){
		
	}
	
	private void showProgress(){
	}
}
