/*
 * Hosts the ad pager: it wires an ADbarAdapter over a list it owns, registers with
 * DownloadService.refreshViews so download updates trigger a relabel, and, unless
 * CommunUrl.isSingleExit returns true, loads every ad page on a background thread. The results are
 * added to the list on the handler's thread, then a PicChanger is posted that reschedules itself
 * every 5 seconds; touches pause and restart that cycle. Destory stops the cycle and unregisters.
 */
package com.alvirel.adbar;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;
import com.alvirel.score.DownloadService;
import com.alvirel.score.refreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ADbarScroller extends ViewPager implements refreshView{

	/**
	 * Created in Init on the constructing thread, so posted runnables run there; the loader thread
	 * reaches the list only through it.
	 */
	Handler mHandler;
	Runnable changePic;
	List<Map<String, String>> lists;
	ADbarAdapter adapter;
	GetAllApp allApp;
	
	int currentItem;
	
	public ADbarScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must exist before getAppList runs, because the load's completion posts it.
		changePic = new PicChanger(this);
		Init(context);
		if(!CommunUrl.isSingleExit(context)){
			getAppList();
		}
	}

	public void Init(Context context) {
		mHandler = new Handler();
		lists = new ArrayList<Map<String,String>>();
		adapter = new ADbarAdapter(context, lists);
		this.setAdapter(adapter);
		allApp = new GetAllApp(context);
		this.requestDisallowInterceptTouchEvent(true);
		DownloadService.refreshViews.add(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(changePic);
			break;
		case MotionEvent.ACTION_UP:
			// Restarts the 5-second cycle once the finger lifts, so auto-advance does not move the
			// page during a drag.
			mHandler.postDelayed(changePic, 5000);
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void getAppList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Fetches page after page into a local list until a call reports no data; the
				// shared list is only touched on the handler thread.
				boolean hasNext = allApp.getAppList(list);
				while (hasNext) {
					hasNext = allApp.getAppList(list);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int size = list.size();
						for (int i = 0; i < size; i++) {
							lists.add(list.get(i));
						}
						adapter.notifyDataSetChanged();
						mHandler.post(changePic);
					}
				});
			}
		}).start();
	}
	
	public void Destory(){
		mHandler.removeCallbacks(changePic);
		DownloadService.refreshViews.remove(this);
	}

	public void RemoveInstallApp(Context context,
			List<Map<String, String>> lists) {
		for (int i = 0; i < lists.size(); i++) {
			Map<String, String> map = lists.get(i);
			String file_name = map.get("file_name");
			boolean isInstall = CommonFunction.isInstall(context, file_name);
			if (isInstall) {
				// Stepping i back after a removal keeps the element that slid into slot i from
				// being skipped.
				lists.remove(i);
				i--;
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void RefreshMyView(int state, int percent, String fileName) {
		adapter.notifyDataSetChanged();
	}
	@Override
	public void showAlert(String title, String fileName) {
		
	}
	
}
