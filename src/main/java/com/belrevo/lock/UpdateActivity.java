/*
 * Opens the update file link and then closes itself at once. It reads the UpdateInfo stored at
 * UPDATE_DATA_PATH. A soft_type of "0" opens the link directly, and any other type opens it only
 * when openAppMarket returns true. The link goes to a browser through AppUtils.setBrowserPackage,
 * and MobclickAgent tracks resume and pause.
 */
package com.belrevo.lock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.util.SerialUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动更新的中间页
 * 
 */
public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openUpdatePage();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 自动启动浏览器
	 */
	private void openUpdatePage() {
		// The stored object is cast to UpdateInfo as loaded, with no check before getSoft_type is
		// called.
		final UpdateInfo info = (UpdateInfo) SerialUtils
				.loadObject(AppConstants.UPDATE_DATA_PATH);
		// Thanks to the short-circuit, openAppMarket is only called when soft_type is not "0".
		if ("0".equals(info.getSoft_type())
				|| LockUtils.openAppMarket(UpdateActivity.this)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			AppUtils.setBrowserPackage(intent);
			intent.setData(Uri.parse(info.getSoft_file()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "手机上未安装浏览器！", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs whether or not anything was opened, so this activity never stays on screen.
		finish();
	}

}
