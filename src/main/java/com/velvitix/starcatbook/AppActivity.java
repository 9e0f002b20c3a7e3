/*
 * Hosts the Cocos2d-x game and gives it Java-side services: device and network queries, storage
 * paths, video and book screens, version checks and payments. Most public methods only post a code
 * to mHandler, whose handleMessage does the UI or network work on the main thread. The codes are 0
 * update dialog, 1 version check, 2 payment setup, 3 media scan, 4 cn payment, 5 payment success,
 * 6 home page and 7 exit dialog. The static instance and context are set in onCreate, so static
 * helpers that read them need the activity to exist. The cached locale's country picks the payment
 * path, and results return through PayResultListener to the native payCallback.
 */
package com.velvitix.starcatbook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvitix.starcatbook.bean.VideoBookBean;
import com.velvitix.starcatbook.utils.DeviceIdUtils;
import com.velvitix.starcatbook.utils.DialogManager;
import com.velvitix.starcatbook.utils.OnDialogButtonClickListener;
import com.velvitix.starcatbook.utils.ToastUtils;
import com.velvitix.starcatbook.videobook.VideoBookActivity;
import com.velvitix.starcatbook.videobook.VideoBookListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Locale;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("ServiceCast") 
public class AppActivity extends Cocos2dxActivity implements PayResultListener{
	/**
	 * Both this and instance are set in onCreate; the static helpers below read them, so they must
	 * not run before the first onCreate.
	 */
	private static Context context;
	private static AppActivity instance;
	/**
	 * Filled on first use by isCountryCn and handler cases 1 and 2; only languageSetting re-reads
	 * it.
	 */
	private Locale locale = null;
	private int width = 0;
	private int height = 0;
	private final String GOOGLEPAY_TYPE = "googlePay";
	private final String WEIXINPAY_TYPE = "weixinPay";
	/**
	 * Only ALIPAY_TYPE is compared, in case 4; any other payType there takes the WeiXin path.
	 */
	private final String ALIPAY_TYPE = "aliPay";
	/**
	 * Saved by payBook and read in case 5 to build the verification hash, so payBook must run
	 * before its success is reported.
	 */
	private String token;
	private String money;
	private String vcoin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		instance = this;
		context = this;
		initImageLoader(context);
		ToastUtils.init(context);
		Util.hideBottomUIMenu(context);
		DisplayMetrics displayMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
		// Pixel size of the default display at creation; getWidth and getHeight return these and
		// nothing updates them later.
		width = displayMetrics.widthPixels; 
		height = displayMetrics.heightPixels;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Google billing is only initialised for non-cn countries (case 2), so only then is it
		// torn down.
		if(!isCountryCn())
			GooglePayUtil.getInstance().destroy();
	}
	@Override
	public void OnPayFail(String orderId) {

	}
	
	public static Object getObj() {
		return instance;
	}
	
	public static AppActivity getInstance() {
		return instance;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void hideBottomUIMenu() {
		// Any exception is logged and swallowed so callers such as cases 5 and 6 go on to their
		// native call.
		try {
			Util.hideBottomUIMenu(context);
		} catch (Exception e) {
			Log.e("HideBottomUIMenu", e.toString());
		}

	}

	public void checkVersion() {
		// Code 1 picks the region code on the main thread and then runs updateVersion.
		mHandler.sendEmptyMessage(1);
	}
	
	public void languageSetting() {
		// Always re-reads the locale, unlike the other locale users, which fill it only when null.
		locale = getResources().getConfiguration().locale;
		String language = locale.getCountry();
		boolean isChina = false;
		// Both cases of the code count; languageCallback runs on this caller's thread, then code 2
		// sets up the payment listeners.
		if(language.equals("CN") || language.equals("cn"))
			isChina = true;
		else
			isChina = false;
		languageCallback(isChina);
		mHandler.sendEmptyMessage(2);
	}
	
	public void exitApp() {
		// Code 7 shows the exit dialog on the main thread.
		mHandler.sendEmptyMessage(7);
	}
	
	private void addDeskIcon() {
		ShortCutIcon shortCutIcon = new ShortCutIcon();
		String titleName = getString(R.string.app_name);
		// Any shortcut with the same title is removed before a new one is created.
		shortCutIcon.deleteShortCut(this, titleName);
		shortCutIcon.creatShortCut(this, titleName,R.drawable.icon);
	}

	public String getHostIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = ((ipAddress & 0xff) + "." + ((ipAddress >>>= 8) & 0xff)
				+ "." + ((ipAddress >>>= 8) & 0xff) + "." + ((ipAddress >>>= 8) & 0xff));
		return ip;
	}
	
	public static void voideoPlayer(String path, String files){
		Intent intent = new Intent(instance,VideoViewActivity.class);
		intent.putExtra("url", "file://" + path);
		intent.putExtra("files", files);
		instance.startActivity(intent);
	}
	
	public static void openURL(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		instance.startActivity(intent);
	}

	public static String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// 没有电话权限, 或系统不给普通应用设备号 (Android 10 起): 用下面的唯一标识
		}
		// Falls back to the generated unique ID when the telephony ID is null, empty or refused.
		if(deviceId == null || deviceId.equals(""))
			deviceId = DeviceIdUtils.getUniqueID(instance);
		return deviceId;
	}
	
	public static String getMac() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}

	public static String getNetworkConnected() {
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connManager.getActiveNetworkInfo();
		// Returns the text "true" or "false"; no active network gives "false".
		return String.valueOf(network != null && network.isConnectedOrConnecting());
	}
	
	public void videoBooksActivity(String device, String token, String lang, String articleId,String booktype){
		VideoBookBean videoBookBean = new VideoBookBean();
		videoBookBean.setDevice(device);
		videoBookBean.setToken(token);
		videoBookBean.setLang(lang);
		videoBookBean.setArticleId(articleId);
		videoBookBean.setBookType(booktype);
		Intent intent;
		// Comparing from the literal also copes with a null booktype, which opens the list screen.
		if("3".equals(booktype)){
			intent = new Intent(instance, VideoBookActivity.class);	
		}else{
			 intent = new Intent(instance, VideoBookListActivity.class);
		}
		
		intent.putExtra("VideoBookBean", videoBookBean);
		// Type "4" opens the list with categoryId "-1".
		if("4".equals(booktype)){
			intent.putExtra("categoryId", "-1");
		}
		instance.startActivity(intent);
	}
	
	public void sendHandlerMessage() {
		// Code 6 hides the bottom UI bar and calls the native goHomePage on the main thread.
		mHandler.sendEmptyMessage(6);
	}
	
	public static String getFileSize(String paths){
		// The parent is everything before the last "/": for "/a/b/c.mp4" that is "/a/b". A path
		// with no "/" makes substring throw, and mkdir creates only the last level.
		String path = paths.substring(0,paths.lastIndexOf("/"));
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		return String.valueOf(FileSizeUtil.getFileOrFilesSize(paths, 3));
	}
	
	public static String getSDCardPath() {
			String state = Environment.getExternalStorageState();
			String path = "";
	    	if(Environment.MEDIA_MOUNTED.equals(state)){
	    		// No folder yet: it is created and the flag set. Folder present but flag unset, as
	    		// after preferences are cleared: its contents are deleted, it is recreated, and
	    		// the flag is set again.
	    		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChildBooks/";
	    		File file = new File(path);
	    		if(!file.exists()){
	    			file.mkdir();
	    			saveDatas();
	    		}else{
	    			if(!getSaveDatas()){
	    				delete(file);
	    				file.mkdir();
	    			}
	    			saveDatas();
	    		}
	    	}
			
		return path;
	}

	public static String getDcimPath() {
		String state = Environment.getExternalStorageState();
		String path = "";
		// Wipes on the same flag but never sets it, so whether an existing folder is cleared
		// depends on getSDCardPath having already run.
		if(Environment.MEDIA_MOUNTED.equals(state)){
			// 应用自己的图片目录: 新安装时只清理应用自己存的图片
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/ChildBooks/";
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}else{
				if(!getSaveDatas()){
					delete(file);
					file.mkdir();
				}
			}
		}
		return path;
	}

	/**
	 * Depth-first, because File.delete does not remove a non-empty directory. When listFiles
	 * returns null on an I/O error, only the directory itself is tried.
	 */
	public static void delete(File file){
		if(file.isFile()){  
			file.delete();  
			return;  
		}
		if(file.isDirectory()){  
			File[] childFiles = file.listFiles();  
			if (childFiles == null || childFiles.length == 0) {  
				file.delete();  
				return;  
			}  
			for (int i = 0; i < childFiles.length; i++) {  
				delete(childFiles[i]);  
			}  
			file.delete();   
		}  
	}
	
	public static void saveDatas() {
		// The flag lives in private preferences, which are cleared with app data; commit writes it
		// before returning.
		SharedPreferences preferences = instance.getSharedPreferences("CHILDREN_BOOKS_SAVE_DATAS",MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("SAVE_DATAs_KEY", true);
		editor.commit();
	}
	
	public static Boolean getSaveDatas(){
		SharedPreferences preferences = instance.getSharedPreferences("CHILDREN_BOOKS_SAVE_DATAS", MODE_PRIVATE);
		// False until saveDatas has written it.
		Boolean isSaved = preferences.getBoolean("SAVE_DATAs_KEY", false);
		return isSaved;
	}
	
	/**
	 * The work runs on a worker thread; code 3 then reaches the main handler after 2000 ms, and
	 * updateMediaDataBase scans the file.
	 */
	public static void cutImage(final String path){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// 图片写完再通知媒体库扫描
				ImageUtil.saveBitmap(path, 1000, 1000, 90);
				Message message = getInstance().mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("fileName", path);
				message.what = 3;
				message.setData(bundle);
				getInstance().mHandler.sendMessageDelayed(message, 2000);
			}
		}).start();
	}
	

	/**
	 * The Handler is built with the activity on the main thread, so every case runs on the main
	 * looper; posters on other threads, such as the cutImage worker, rely on this.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Posted by updateVersion only when the server version is newer; OK opens the download
			// URL in a viewer app, Cancel just closes.
			case 0:{
		        Bundle b = msg.getData();  
		        //获取数据
		        final String name = b.getString("name");
		        final String url = b.getString("url");
		        String log = b.getString("log");
        		AlertDialog.Builder dialog = new
        				AlertDialog.Builder(context);
        		dialog.setTitle(name);
        		dialog.setMessage(log);
        		dialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						Intent intent = new Intent();
        						intent.setAction("android.intent.action.VIEW");

        						Uri content_url = Uri.parse(url);

        						intent.setData(content_url);
        						startActivity(intent);
        						dialog.cancel();
        					}
        				});
        		dialog.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						dialog.cancel();
        					}
        				});
        		dialog.show();
			}
				break;
			case 1:
				if(locale== null)
					locale = getResources().getConfiguration().locale;
				String language = Util.exChange(locale.getCountry());
				// Both tw and hk ask the server for the "tw" entry; other codes go through as
				// Util.exChange returns them.
				if(language.equals("tw") || language.equals("hk"))
					language = "tw";
				updateVersion(language);
				break;
			case 2:
				if(locale== null)
					locale = getResources().getConfiguration().locale;
				String countryCode = Util.exChange(locale.getCountry());
				// The WeiXin listener is set only when WeiXinPayUtil reports support, the Alipay
				// one always; other countries initialise Google billing with this activity.
				if(countryCode.equals("CN") ||countryCode.equals("cn")){
					if(WeiXinPayUtil.getInstance(context).isSuportWXPay(context))
						WeiXinPayUtil.getInstance(context).SetResultListerner(getInstance());
					AlipayPayUtil.getInstance(context).SetResultListerner(getInstance()); 
				}else{
					GooglePayUtil.getInstance().initGooglePay(AppActivity.this, context);
					GooglePayUtil.getInstance().SetResultListerner(getInstance());
				}
				break;
			case 3 : 
				Bundle bundle = msg.getData();
				String filename = bundle.getString("fileName");
				updateMediaDataBase(filename);
				break;
			case 4:{
				Bundle msgbundle = msg.getData();
				String payType = msgbundle.getString("payType");
				String vcoinId = msgbundle.getString("vcoinId");
				String token = msgbundle.getString("token");
				String device = msgbundle.getString("device");
				// Only the exact "aliPay" type uses Alipay; otherwise WeiXin pay runs if
				// supported, and the request is dropped if not.
				if(payType.equals(ALIPAY_TYPE))
					AlipayPayUtil.getInstance(context).getAlipayConfigs(vcoinId, token, device);
				else{
					if(WeiXinPayUtil.getInstance(context).isSuportWXPay(context))
						WeiXinPayUtil.getInstance(context).getWeiXinPayConfigs(vcoinId, token, device);	
				}
					
			}
				break;
			case 5:{
				// 支付成功后把订单号和校验数据传递到游戏端
				hideBottomUIMenu();
				// Joins the fields saved by payBook with "@": token "abc", vcoin "100" and money
				// "6" hash "abc@100@6".
				String game_data_verify = MD5Utils.getMD5String(token+"@"+vcoin + "@"+ money);
				payCallback(msg.getData().getString("orderId"),game_data_verify);
				break;
			}
			case 6:{
				hideBottomUIMenu();
				goHomePage();
				break;
			}
			case 7:{
				// Cancel does nothing; confirm finishes this activity.
				DialogManager.getInstance()
						.initExitDialog(Cocos2dxActivity.getContext(),new OnDialogButtonClickListener() {
							
							@Override
							public void onDialogConfirmClick() {
								AppActivity.this.finish();
								
							}
							
							@Override
							public void onDialogCancelClick() {
								
							}
						}).show();
			}
			break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For cn nothing is forwarded, not even to super; elsewhere super runs only when the
		// helper exists and does not consume the result.
		if(!isCountryCn()){
			Log.d("Google Play", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			// Pass on the activity result to the helper for handling
			if (GooglePayUtil.getInstance().mHelper != null
					&& !GooglePayUtil.getInstance().mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d("Google Play", "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Saves token, money and vcoin for case 5's hash. For cn, code 4 carries the device ID and
	 * starts the request on the main thread; other countries buy google_id through Google billing.
	 */
	public void payBook(String payType, String google_id ,String vcoinId, String token, String money, String vcoin) {
		this.token = token;
		this.money = money;
		this.vcoin = vcoin;
		if(isCountryCn()){
			
			Message m = mHandler.obtainMessage();
			Bundle d = new Bundle();
			d.putString("payType", payType);
			d.putString("vcoinId", vcoinId);
			d.putString("token", token);
			d.putString("device", getDeviceId_2());
			m.what = 4;
			m.setData(d);
			m.sendToTarget();
		}else{
			GooglePayUtil.getInstance().payBook(google_id);
		}
	}

	public void updateVersion(final String countryCode) {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://apps.bookshop.example/index.php/api/version", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				AppVersionBean bean = ParseJsonUtils.parseAppVersion(str,countryCode);
				if(bean != null){
					// Integer.parseInt throws on a non-numeric server code. Local code 5 against
					// server "6" posts code 0, which shows the update dialog.
					if (VersionUtil.getVersionCode(context) < Integer.parseInt(bean.getVersionCode()))
					{
						Message m = mHandler.obtainMessage();
				        Bundle b = new Bundle();
				        b.putString("url", bean.getUrl());  
				        b.putString("name", bean.getName());  
				        b.putString("log", bean.getLog());    
				        m.what = 0;
				        m.setData(b);
				        m.sendToTarget();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any HTTP failure only shows the network error toast.
				Toast.makeText(context, R.string.text_network_error, Toast.LENGTH_SHORT).show();
			}
			
		});
	
	}
	
	private void updateMediaDataBase(String fileName) {
		int sdkVersion = Build.VERSION.SDK_INT;

		// The scan broadcast goes out at every SDK level; below KitKat a MEDIA_MOUNTED broadcast
		// is added, from KitKat MediaScannerConnection scans the file and logs the result.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + fileName)));

		if (sdkVersion < Build.VERSION_CODES.KITKAT) {
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + fileName)));
		} else {
			MediaScannerConnection.scanFile(this, new String[] { fileName },
					null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.e("ExternalStorage", "Scanned " + path + ":");
							Log.e("ExternalStorage", "-> uri=" + uri);
						}
					});
		}
	}

	public boolean isCountryCn() {
		if(locale== null)
			locale = getResources().getConfiguration().locale;
		// Only the exact lowercase "cn" from Util.exChange counts as China here.
		String countryCode = Util.exChange(locale.getCountry());
		
		if(countryCode.equals("cn")){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void OnPaySuccess(String orderId) {
		// Code 5 runs payCallback and the bar reset on the main handler, whichever thread reports
		// the success.
		Message m = mHandler.obtainMessage();
		Bundle d = new Bundle();
		d.putString("orderId", orderId);
		m.what = 5;
		m.setData(d);
		m.sendToTarget();
	}	
	
	public void initImageLoader(Context context) {
		// NORM_PRIORITY - 2 is 5 - 2 = 3, below normal; LIFO loads the newest request first, and
		// only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

    /**
     * Bodies are in the loaded native library; payCallback and goHomePage are called from the main
     * handler, languageCallback from languageSetting's caller.
     */
    public static native void languageCallback(boolean isCN);
    
    public static native void payCallback(String orderId, String game_data_verify);
    
    public static native void goHomePage();
}
