/*
 * Shows one app's details from Intent extras and drives a single download button whose label acts
 * as its state. While resumed, the activity sits in DownloadService.refreshViews, so the service's
 * RefreshMyView calls rewrite the label and progress. A tap looks up or creates the app's
 * DownloadObject in the shared static DownloadService.downloadList, keyed by file_name. It then
 * starts DownloadService, installs the cached apk or launches the app, depending on the current
 * label. InitDownloadView rebuilds the label from install status and downloadList on creation and
 * on each resume.
 */
package com.alvirel.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;
import com.alvirel.plugin.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DetialAppActivity extends Activity implements View.OnClickListener,
		refreshView {
	/**
	 * Button that shows both progress and a label; onClick dispatches on its text, and its state
	 * field is set alongside each label.
	 */
	ProgressBar download_percent;
	String file_name, soft_file;
	AppListener applistener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CommunUrl.getResourceId(this, "layout",
				"score_view_detial"));
		// Must follow setContentView, since every view here is found by id in that layout.
		setDataSource(getIntent());
		initListener();
	}

	@Override
	protected void onResume() {
		// Registering lets the service push progress here while visible; onPause removes it so a
		// hidden screen gets no callbacks.
		DownloadService.refreshViews.add(this);
		// The download may have moved on while paused, so the label is rebuilt from downloadList
		// and install status.
		UpdateView();
		super.onResume();
	}

	@Override
	protected void onPause() {
		DownloadService.refreshViews.remove(this);
		super.onPause();
	}

	/**
	 * Reads the extras file_name, soft_file, soft_ico, soft_title, soft_bate, fileSize,
	 * soft_level, soft_images, soft_content and adid; soft_level goes through Integer.parseInt,
	 * whose NumberFormatException is not caught here.
	 */
	public void setDataSource(Intent intent) {
		file_name = intent.getStringExtra("file_name");
		soft_file = intent.getStringExtra("soft_file");
		ImageView icon = (ImageView) findViewById(CommunUrl.getResourceId(this,
				"id", "icon"));
		ImageLoader.getImageLoader(this).DisplayImage(icon,
				intent.getStringExtra("soft_ico"));
		((TextView) findViewById(CommunUrl.getResourceId(this, "id", "title")))
				.setText(intent.getStringExtra("soft_title"));
		((TextView) findViewById(CommunUrl.getResourceId(this, "id", "content")))
				.setText("版本" + intent.getStringExtra("soft_bate"));
		((TextView) findViewById(CommunUrl.getResourceId(this, "id", "file_size")))
		.setText("大小:" + intent.getStringExtra("fileSize"));
		((RatingBar) findViewById(CommunUrl.getResourceId(this, "id", "score")))
				.setRating(Integer.parseInt(intent
						.getStringExtra("soft_level")));
		ViewPager images = ((ViewPager) findViewById(CommunUrl.getResourceId(this,
				"id", "images")));
		download_percent = (ProgressBar) findViewById(CommunUrl.getResourceId(
				this, "id", "download_percent"));
		// soft_images is a JSON array of image strings, one pager page each, so ["a","b"] gives
		// two pages; on a JSONException the pager gets no adapter and the remaining views are
		// still filled.
		String desp = intent.getStringExtra("soft_images");
		try {
			JSONArray array = new JSONArray(desp);
			ImageView[] ilist = new ImageView[array.length()];
			for (int i = 0; i < array.length(); i++) {
				ilist[i] = new ImageView(this);
				ImageLoader.getImageLoader(this).setImage(ilist[i],
						array.getString(i));
			}
			images.setAdapter(new ImageAdapter(ilist)); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(CommunUrl.getResourceId(this, "id", "detial")))
				.setText(intent.getStringExtra("soft_content"));
		// Sets the starting label before the click listener and tag are attached.
		InitDownloadView(download_percent, file_name, soft_file);
		// The map travels as the button's tag, so onClick rebuilds everything it needs from the
		// clicked view alone.
		Map<String, String> info = new HashMap<String, String>();
		info.put("file_name", file_name);
		info.put("soft_file", soft_file);
		info.put("soft_title", intent.getStringExtra("soft_title"));
		info.put("adid",  intent.getStringExtra("adid"));
		download_percent.setOnClickListener(this);
		download_percent.setTag(info);
		// A maximum of 100 lets the service's percent go straight into setProgress.
		download_percent.setMax(100);
	}

	private void initListener() {
		findViewById(CommunUrl.getResourceId(this, "id", "back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * The service sends every update to every registered view, so updates for other file names are
	 * ignored; PAUSE and FINISH still mark the button STARTED, while ERROR and INIT mark it INIT,
	 * and the progress is set in every matching case.
	 */
	@Override
	public void RefreshMyView(int state, int percent, String file_name) {
		if (this.file_name.equals(file_name)) {
			if (state == DownloadObject.STARTED) {
				download_percent.setText("下载中" + percent + "%");
				download_percent.state = DownloadObject.STARTED;
			} else if (state == DownloadObject.PAUSE) {
				download_percent.setText("继续下载");
				download_percent.state = DownloadObject.STARTED;
			} else if (state == DownloadObject.ERROR) {
				download_percent.setText("重试");
				download_percent.state = DownloadObject.INIT;
			} else if (state == DownloadObject.FINISH) {
				download_percent.setText("安装");
				download_percent.state = DownloadObject.STARTED;
			} else if (state == DownloadObject.INIT) {
				download_percent.setText("开始下载");
				download_percent.state = DownloadObject.INIT;
			}
			download_percent.setProgress(percent); 
		}
	}

	/**
	 * The DownloadObject is put into downloadList before the service starts, because the service
	 * only reads it from there by file_name; whether a tap starts or pauses is decided by the
	 * service from that object's state, not here.
	 */
	@Override
	public void onClick(View v) {
		Map<String, String> info = (Map<String, String>) v.getTag();
		final String file_name = info.get("file_name");
		String soft_title = info.get("soft_title");
		String soft_file = info.get("soft_file");
		String adid=info.get("adid");
		DownloadObject downloadObject = DownloadService.downloadList
				.get(file_name);
		if (downloadObject == null) {
			downloadObject = new DownloadObject(soft_file, soft_title,
					file_name,adid);
			DownloadService.downloadList.put(file_name, downloadObject);
		}
		// Only the start and resume labels notify the listener with DOWNLOAD before starting the
		// service.
		if (((ProgressBar) v).getText().equals("开始下载")
				|| ((ProgressBar) v).getText().equals("继续下载")) { 
			if(applistener!=null)
				applistener.onAppEvent(AppListener.DOWNLOAD,file_name);
			StartService(file_name);
		} else if (((ProgressBar) v).getText().toString().startsWith("下载中")) { 
			StartService(file_name);
		} else if (((ProgressBar) v).getText().equals("重试")) {
			StartService(file_name);
		} else if (((ProgressBar) v).getText().equals("安装")) {
			if(applistener!=null)
				applistener.onAppEvent(AppListener.INSTALL, file_name);
			// The apk is expected at ROOT + "/cacheApp/" + file_name + ".apk", so file_name "foo"
			// gives ROOT/cacheApp/foo.apk.
			CommunUrl.InstallApp(this, CommunUrl.ROOT + "/cacheApp" + "/"
					+ file_name + ".apk", file_name);
		} else if (((ProgressBar) v).getText().equals("启动")) {
			if(applistener!=null)
				applistener.onAppEvent(AppListener.RUN, file_name);
			CommonFunction.StartApp(this, file_name, true);
		}
	}

	public void UpdateView() {
		InitDownloadView(download_percent, file_name, soft_file);
	}
 
	/**
	 * No "Type" extra is set, so the service takes its start-or-pause branch rather than its
	 * event-reporting branch.
	 */
	public void StartService(String file_name) {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("file_name", file_name);
		startService(intent);
	}

	/**
	 * Install status wins over download state; a label still reading 安装 when the app is found
	 * installed means the install just finished, so the completion dialog appears once and the
	 * label turns to 启动. An ERROR state has no branch and leaves the label as it was, and a file
	 * absent from downloadList shows 开始下载.
	 */
	public void InitDownloadView(ProgressBar view, String file_name,
			String soft_file) {
		if (CommonFunction.isInstall(this, file_name)) {
			if (view.getText().toString().equals("安装")) {
				view.setText("启动");
				view.state = DownloadObject.STARTED;
				ShowAlert(this);
			} else {
				view.setText("启动");
				view.state = DownloadObject.STARTED;
			}
		} else {
			DownloadObject downloadObject = DownloadService.downloadList
					.get(file_name);
			if (downloadObject != null) {
				if (downloadObject.state == DownloadObject.STARTED) {
					view.setText("下载中");
					view.state = DownloadObject.STARTED;

				} else if (downloadObject.state == DownloadObject.FINISH) {
					view.setText("安装");
					view.state = DownloadObject.STARTED;
				} else if (downloadObject.state == DownloadObject.INIT) {
					view.setText("开始下载");
					view.state = DownloadObject.INIT;
				} else if (downloadObject.state == DownloadObject.PAUSE) {
					view.setText("继续下载");
					view.state = DownloadObject.STARTED;
				}
			} else {
				view.setText("开始下载");
				view.state = DownloadObject.INIT;
			}
		}
	}

	/**
	 * Install-finished dialog; its positive button launches the app named by this activity's
	 * file_name.
	 */
	public void ShowAlert(Context context) {
		new AlertDialog.Builder(context).setTitle("安装完成")
				.setMessage("已经完成，快点击下方\"启动\"体验吧")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("启动", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonFunction.StartApp(DetialAppActivity.this,
								file_name, true);
					}
				}).show();
	}

	/**
	 * Download-finished dialog; its positive button installs the cached apk for the given
	 * file_name.
	 */
	public void ShowAlert(final Context context, String soft_title, final String file_name) {
		new AlertDialog.Builder(context).setTitle("下载完成")
				.setMessage(soft_title + "软件已下载完成")
				.setNegativeButton("暂不安装", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommunUrl.InstallApp(
								context,
								CommunUrl.ROOT + "/cacheApp" + "/"
										+ file_name + ".apk", file_name);
					}
				}).show();
	}

	/**
	 * refreshView callback, forwarded to the two-argument dialog with this activity as its
	 * context.
	 */
	@Override
	public void showAlert(String title, String file_name) {
		ShowAlert(this, title, file_name);
	}
}
