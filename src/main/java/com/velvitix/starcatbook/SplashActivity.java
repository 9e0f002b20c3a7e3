/*
 * Shows a landscape splash screen, asks for phone-state and external-storage permissions, then
 * opens AppActivity. requestPermission goes straight to permissionSuccess when every permission is
 * already held (always below Android M); otherwise it asks the system for the missing ones.
 * onRequestPermissionsResult then succeeds, asks again through permissionFail, or, once the user
 * can no longer be asked, shows a toast and goes on anyway. permissionSuccess posts message 0 to
 * mHandler one second later, which starts AppActivity and finishes the splash.
 */
package com.velvitix.starcatbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
	/**
	 * Ties requestPermissions to onRequestPermissionsResult; results carrying any other code are
	 * ignored.
	 */
	int REQUEST_CODE_PERMISSION=10234;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.splash_activity);
		requestPermission(this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}

	public void requestPermission(Activity activity, String[] permissions) {
		if (checkPermissions(activity, permissions)) {
			permissionSuccess(REQUEST_CODE_PERMISSION);
		} else {

			// Reached only when checkPermissions returned false, which happens only on M or later,
			// so the API 23 permission calls here and in getDeniedPermissions never run on older
			// systems.
			List<String> needRequestPermissonList = getDeniedPermissions(
					activity, permissions);

			activity.requestPermissions(
					needRequestPermissonList
							.toArray(new String[needRequestPermissonList.size()]),
					REQUEST_CODE_PERMISSION);

		}
	}


	private boolean checkPermissions(Activity activity, String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		for (String permission : permissions) {

			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

				return false;
			}
		}
		return true;
	}

	private List<String> getDeniedPermissions(Activity activity,
											  String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();

		for (String permission : permissions) {

			// A permission is also listed when the system says a rationale should be shown for it.
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
					|| activity.shouldShowRequestPermissionRationale(permission)) {

				needRequestPermissonList.add(permission);
			}
		}
		return needRequestPermissonList;
	}
	/**
	 * Message 0 opens AppActivity and closes this screen; message 1 only shows the storage-denied
	 * toast and leaves the screen open.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(SplashActivity.this, AppActivity.class);
				startActivity(intent);
				finish();
				break;
				case 1:
					Toast.makeText(SplashActivity.this,"获取存储权限失败，将无法下载书籍，请开启权限！",Toast.LENGTH_LONG).show();
					break;
			}

		}
		
	};

		public void permissionSuccess(int requestCode) {
			// The one-second delay keeps the splash on screen before AppActivity replaces it.
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}

		public void permissionFail(int requestCode) {
			// A denial asks again for the same pair of permissions while the system can still ask the
			// user; onRequestPermissionsResult goes on without them once it can't.
			requestPermission(this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE});
		}



		private boolean verifyPermissions(int[] grantResults) {

			// An empty grantResults means the request was cancelled: nothing was granted.
			if (grantResults.length == 0) {
				return false;
			}
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		}

		// Whether the system won't ask the user again for any permission denied here: denied for good,
		// or one this system never grants.
		private boolean deniedForGood(String[] permissions, int[] grantResults) {
			boolean denied = false;
			// With permissions [READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE] and results [GRANTED,
			// DENIED], where no rationale is due for storage, denied becomes true and the method
			// returns true; a rationale due for storage returns false at once.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (shouldShowRequestPermissionRationale(permissions[i])) {
						return false;
					}
					denied = true;
				}
			}
			return denied;
		}

		@Override
		public void onRequestPermissionsResult(int requestCode,
											   String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			if (requestCode == REQUEST_CODE_PERMISSION) {

				if (verifyPermissions(grantResults)) {
					permissionSuccess(REQUEST_CODE_PERMISSION);
				} else if (deniedForGood(permissions, grantResults)) {
					// Asking again would be denied at once: tells what is missing and goes on without it.
					mHandler.sendEmptyMessage(1);
					// Message 1 is sent without delay, so the toast appears a second before
					// message 0 opens AppActivity.
					permissionSuccess(REQUEST_CODE_PERMISSION);
				} else {
					permissionFail(REQUEST_CODE_PERMISSION);


				}
			}
		}
	
}
