/*
 * Background service that starts, pauses and switches downloads and reports app events. Each start
 * intent names a file, and the service looks up its DownloadObject in the static downloadList.
 * With a "Type" extra it only sends a counting request on a new thread. Without one, it toggles
 * the current static DownloadThread: it resumes or starts a paused, new or failed download, pauses
 * a running one, or pauses the running download and switches to another file. Progress and
 * completion reach the screens in refreshViews through runnables posted to a Handler created in
 * onCreate.
 */
package com.alvirel.score;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {

	/**
	 * Created in onCreate on the service's main thread, so posted runnables run there and may
	 * touch views.
	 */
	Handler mHandler;
	/**
	 * The object from the latest start intent; both refresh runnables and the no-argument
	 * ShowAlert read it.
	 */
	DownloadObject downloadObject;
	/**
	 * The download currently tracked; replaced when another file starts and set to null after a
	 * pause.
	 */
	public static DownloadThread thread;
	/**
	 * Keyed by file name; callers add entries before starting the service, and onStart only looks
	 * them up.
	 */
	public static Map<String, DownloadObject> downloadList = new HashMap<String, DownloadObject>();
	/**
	 * Screens add themselves in onResume and leave in onPause; ShowAlert uses an empty list to
	 * mean no screen is showing.
	 */
	public static List<refreshView> refreshViews = new ArrayList<refreshView>();

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent final_intent, int startId) {
		super.onStart(final_intent, startId);
		// A null intent, as on a system restart, does nothing.
		if (final_intent!=null) {
			String file_name = final_intent.getStringExtra("file_name");

			downloadObject = DownloadService.downloadList.get(file_name);

			String type = final_intent.getStringExtra("Type");
			// Final copy for the request threads, which capture this object rather than reading
			// the field later.
			final DownloadObject counted = downloadObject;
			// Any "Type" extra means reporting only, with no change to the download thread;
			// INSTALL sends sort=2, RUN sends sort=3 and DETIAL sends sort=0.
			if(type!=null){
				// report install / run / detail events to the stats server
				if (type.equals("INSTALL")) {
					// Reported only while the app is not installed.
					if(!CommonFunction.isInstall(this,downloadObject.filename)){
					new Thread(new Runnable() {
			
						@Override
						public void run() {
							CommunUrl.DownlaodFile("http://ltapp.example/index.php/index/uphit.html?appid="+CommunUrl.APP_ID+"&adid="+counted.adid+"&sort=2", "APPLIST", "download_count", true);
						}
					}).start();
					}
				}else if (type.equals("RUN")) {
					// RUN is reported only when the intent carries an "isFirst" extra.
					if(final_intent.getStringExtra("isFirst")!=null){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								CommunUrl.DownlaodFile("http://ltapp.example/index.php/index/uphit.html?appid="+CommunUrl.APP_ID+"&adid="+counted.adid+"&sort=3", "APPLIST", "download_count", true);
							}
						}).start();
					}
				}else if(type.equals("DETIAL")){
					if(!CommonFunction.isInstall(this,downloadObject.filename)){
						new Thread(new Runnable() {
				
							@Override
							public void run() {
								CommunUrl.DownlaodFile("http://ltapp.example/index.php/index/uphit.html?appid="+CommunUrl.APP_ID+"&adid="+counted.adid+"&sort=0", "APPLIST", "download_count", true);
							}
						}).start();
						}
				}
			}else	if(thread!=null){ 
				// Same file as the tracked download: the tap toggles it; a FINISH state does
				// nothing.
				if (thread.downloadObject.filename.equals(downloadObject.filename)) {
					if (downloadObject.state == DownloadObject.PAUSE
							|| downloadObject.state == DownloadObject.INIT||downloadObject.state==DownloadObject.ERROR) {
						thread = new DownloadThread(downloadObject,this);
						new Thread(thread).start();
					} else if (downloadObject.state == DownloadObject.STARTED) {
						// The state is set to PAUSE and the views are refreshed before the thread
						// is paused, so the label shows 继续下载 straight away.
						thread.downloadObject.state = DownloadObject.PAUSE;
						Update();
						if(thread!=null){
							thread.PauseDownload();

						}
						// Clearing the field sends the next start intent down the no-thread
						// branch, which starts a new DownloadThread.
						thread=null;
					} else if (downloadObject.state == DownloadObject.FINISH) {
				 
					}
				} else {
					// A different file was requested: the running download is paused only if its
					// state is STARTED, then the new file gets its own thread.
					if (thread.downloadObject.state == DownloadObject.STARTED)
						thread.PauseDownload();
					thread = new DownloadThread(downloadObject,this);
					new Thread(thread).start(); 
				}
			}else{
				thread = new DownloadThread(downloadObject,this);
				new Thread(thread).start();  
			}
		} 
	}

	@Override
	public int onStartCommand(Intent final_intent, int flags, int startId) {
		return super.onStartCommand(final_intent, flags, startId);
	}

	/**
	 * Sends the latest object's state to every registered view; each view filters by file name.
	 */
	Runnable update=new Runnable() {
		
		@Override
		public void run() {
			if(downloadObject !=null)
				for(int k=0;k<refreshViews.size();k++)
				{
					refreshViews.get(k).RefreshMyView(downloadObject.state,downloadObject.percent , downloadObject.filename);
				}
		}
	};
	/**
	 * Posting lets callers on any thread trigger a refresh that runs on the main thread.
	 */
	public void Update() {
		mHandler.post(update);
	}
	/**
	 * Posted to the main thread; it uses the name and file name of the most recently requested
	 * download.
	 */
	public void ShowAlert() {
		mHandler.post(new Runnable() {
 			@Override
			public void run() {
				ShowAlert(getApplicationContext(), downloadObject.name,
						downloadObject.filename);
			}
		});
	}

	public void ShowAlert(final Context context, String soft_title,
			final String file_name) {
		// With no screen registered, installation starts directly; otherwise a dialog asks first.
		if (refreshViews.size() == 0) {
			CommunUrl.InstallApp(context,
					CommunUrl.ROOT + "/cacheApp" + "/" + file_name
							+ ".apk", file_name);
		} else {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("下载完成")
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
									CommunUrl.ROOT
											+ "/cacheApp" + "/" + file_name
											+ ".apk", file_name);
						}
					}).create();
			// The dialog's context may be the application context, which has no activity window,
			// so it is shown as a system-alert window, which needs the overlay permission.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
	}
 
	/**
	 * Sends the same refresh as update, posted through UpdateTime.
	 */
	Runnable updateTime = new Runnable() {
		@Override
		public void run() {
			if(downloadObject !=null)
				for(int k=0;k<refreshViews.size();k++)
				{
					refreshViews.get(k).RefreshMyView(downloadObject.state,downloadObject.percent , downloadObject.filename);
				}
		}
	};
	public void UpdateTime() {
		mHandler.post(updateTime);
	}
	/**
	 * Stopping leads to onDestroy, which pauses the tracked download.
	 */
	public void StopService(){
		stopService(new Intent(getApplicationContext(), DownloadService.class));
	}
	@Override
	public void onDestroy() { 
		// The listener list is cleared too, so no screen gets updates until it registers again in
		// onResume.
		if(thread!=null)
			thread.PauseDownload();
		refreshViews.clear();
		
		super.onDestroy();
	}

	/**
	 * Posts a download-complete notification only when another package's activity is on top of the
	 * running task list. The icon falls back to the icon_default drawable if package info lookup
	 * fails. Tapping opens this app's launch intent and auto-cancels, and id 0 makes each notice
	 * replace the last.
	 */
	public void Notification(String soft_title) {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;
		boolean isforeground = cn.getPackageName().equals(getPackageName());

		if (!isforeground) {
			PackageManager pamanager = getPackageManager();
			int icon=0;
			try {
				icon = pamanager
						.getPackageInfo(getPackageName(), 0).applicationInfo.icon;
			
				
			} catch (NameNotFoundException e) { 
				icon=CommunUrl.getResourceId(this, "drawable", "icon_default");
			}
			NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon,
					"下载通知", System.currentTimeMillis());
			Intent intent = pamanager.getLaunchIntentForPackage(getPackageName());
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					0, intent, 0);
			notification.setLatestEventInfo(this, "下载完成", soft_title+"已经下载完成",
					pendingIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mManager.notify(0, notification);
		}
	}
}
