/*
 * Wraps an in-app billing helper in one shared instance. initGooglePay must run first: it builds
 * the helper and starts setup, and only a successful setup sets iap_is_ok. payBook posts the SKU
 * to iapHandler, which either launches the purchase flow or shows a dialog if setup has not
 * succeeded. A successful purchase is consumed asynchronously, and the outcome of consumption is
 * what reaches the PayResultListener. Failed purchases only show an alert and never reach the
 * listener.
 */
package com.velvitix.starcatbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;

public class GooglePayUtil {
	/**
	 * Built on the first getInstance call and never cleared afterwards.
	 */
	private static GooglePayUtil googlePayUtil;
	private Activity activity;
	private Context context;
	/**
	 * Created by initGooglePay and set to null by destroy; every purchase and consume call goes
	 * through it.
	 */
	public IabHelper mHelper;
	/**
	 * Request code passed to launchPurchaseFlow, so the purchase's activity result comes back
	 * tagged with this value.
	 */
	private static final int  RC_REQUEST = 10001;               //购买请求码
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/**
	 * Set true only by a successful setup callback; iapHandler checks it before launching any
	 * purchase.
	 */
	private boolean iap_is_ok = false;
	/**
	 * May be null, in which case consume results are only logged.
	 */
	private PayResultListener mListerner = null;
	
	public static GooglePayUtil getInstance() {
		if (null == googlePayUtil) {
			googlePayUtil = new GooglePayUtil();
		}
		return googlePayUtil;
	}
	
	/**
	 * Replaces any earlier listener; passing null stops result callbacks.
	 */
	public void SetResultListerner (PayResultListener listener) {
		mListerner = listener;
	}
	
	/**
	 * dispose throws while an async operation is pending; the exception is only printed and the
	 * reference is still cleared.
	 */
	public void destroy() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				
				e.printStackTrace();
			}
		}
		mHelper = null;
	}
	
	/**
	 * Setup is asynchronous, so iap_is_ok stays false until the callback succeeds; the context
	 * kept here is the one both dialogs are built on.
	 */
	public void initGooglePay(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		
		 mHelper = new IabHelper(activity, base64EncodedPublicKey);
		    
		    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
 			    public void onIabSetupFinished(IabResult result) {
 			
 			        // On failure the flag stays false, so later purchases show the message dialog
 			        // instead.
 			        if (!result.isSuccess()) {
 			        	return;
 			        }

 			        iap_is_ok = true;
 			    }
 			
 			 });
	}

	/**
	 * The SKU travels in the Bundle under "payValue", the key handleMessage reads back, and the
	 * launch runs on iapHandler's looper rather than the caller's thread.
	 */
	public void payBook(String sku){
		Message message = iapHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("payValue",sku);
        message.setData(bundle);
        message.sendToTarget();
	}
	    /**
	     * The no-argument Handler binds to the looper of the thread that constructs this object,
	     * i.e. the first caller of getInstance.
	     */
	    Handler iapHandler = new Handler()
	    {
	        public void handleMessage(Message msg)
	        {
	            if (iap_is_ok) {
	        		String sku = msg.getData().getString("payValue");	        		
	        		try {
	        			// Throws if another purchase or consume is still pending; the request is
	        			// then dropped after printing the trace.
	        			mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener);
	        		} catch (IabHelper.IabAsyncInProgressException e) {	        			
	        			e.printStackTrace();
	        		}
	            } else {
	            	showMessage("提示",
	            		"Google Play初始化失敗,當前無法進行支付，請確定您所在地區支持Google Play支付或重啟遊戲再試！");
	            }
	        }
	    };
	    
	//支付結果的回調
	    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
	    	= new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, 
	                                      Purchase purchase) 
	    {
	    	Log.d("Google Play", "Purchase finished: " + result + ", purchase: " + purchase);

	        // Failures end here with an alert; the listener is not told.
	        if (result.isFailure()) {
	        	Alert("Error purchasing: " + result);
	            return;
	        }

	        Log.d("Google Play", "Purchase successful.");
	        try {
				// Consuming the purchase lets the same SKU be bought again, and its result decides
				// which listener method fires.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
			
				e.printStackTrace();
			}
	   }
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	    new IabHelper.OnConsumeFinishedListener() {
	        public void onConsumeFinished(Purchase purchase,  IabResult result) 
	        {
	        	Log.d("Google Play", "Consumptionfinished. Purchase: " + purchase + ", result: " + result);

	        	if (result.isSuccess()) 
	        	{
	        		if (null != mListerner) {
	        			// The order id reaches the listener only after consumption succeeds.
	        			mListerner.OnPaySuccess(purchase.getOrderId());
	        		}
	        		return;
	        	} else {
	        		if (null != mListerner) {
	        			mListerner.OnPayFail("支付失败");
	        		}
	        			return;
	        	}
	        }
	    }; 
	private void getPrice() {
		
	}
	
	private void Alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        AlertDialog d = bld.create();
        d.show();
	}
	 private void showMessage(String title, String msg) {
		 new AlertDialog.Builder(context)
			 .setTitle(title)
			 .setMessage(msg)
			 .setPositiveButton("確定",null)
			 .show();
	}
}
