/*
 * Backs a ViewPager of app-ad pages, each built from one string map and showing an icon, title,
 * subtitle and a single button. instantiateItem copies the fields the click handler needs into a
 * map and sets it as the tag on both the page body and the button, so onClick works from the tag
 * alone. The button label comes from whether the package is installed and from its entry in
 * DownloadService.downloadList, and getItemPosition reapplies that choice on each
 * notifyDataSetChanged. onClick branches on the label text, so the label doubles as the state the
 * handler acts on.
 */
package com.alvirel.adbar;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;
import com.alvirel.plugin.ImageLoader;
import com.alvirel.score.DetialAppActivity;
import com.alvirel.score.DownloadObject;
import com.alvirel.score.DownloadService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADbarAdapter extends PagerAdapter implements View.OnClickListener {
	/**
	 * Held by reference, so entries the caller adds or removes appear on the next
	 * notifyDataSetChanged.
	 */
	List<Map<String, String>> mList;
	Context mContext;

	public ADbarAdapter(Context context, List<Map<String,String>> list){
		mContext = context;
		mList = list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return arg0 == arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Map<String, String> item = mList.get(position);
		View view = LayoutInflater.from(mContext).inflate(CommunUrl.getResourceId(mContext, "layout", "adbar"), null);
		
		RelativeLayout adbar = (RelativeLayout) view.findViewById(CommunUrl.getResourceId(mContext, "id", "adbar"));
		adbar.setOnClickListener(this);
		
		try {
			// Index 0 puts the page first in the container's child order; an exception here is
			// swallowed and the page is still filled in and returned.
			container.addView(view, 0);
		} catch (Exception e) {
		}

		// item icon
		ImageView ico = (ImageView) view.findViewById(CommunUrl.getResourceId(
				mContext, "id", "icon"));
		ImageLoader.getImageLoader(mContext).DisplayImage(ico,
				item.get("soft_ico"));
		
		// item title
		TextView title = (TextView) view.findViewById(CommunUrl.getResourceId(
				mContext, "id", "title"));
		title.setText(item.get("soft_title"));

		// item content
		TextView content = (TextView) view.findViewById(CommunUrl
				.getResourceId(mContext, "id", "content"));
		content.setText(item.get("soft_subtitle"));

		// item download
		Button download = (Button) view.findViewById((CommunUrl
				.getResourceId(mContext, "id", "download")));
		String download_url = item.get("soft_file");
		String title_s = item.get("soft_title");
		String package_s = item.get("file_name");

		// Only these keys reach onClick and the detail screen; soft_subtitle is shown on the page
		// but not copied.
		Map<String, String> map = new HashMap<String, String>();

		map.put( "soft_ico",item.get("soft_ico"));
		map.put("soft_bate",item.get("soft_bate"));
		map.put("file_size",item.get("file_size"));
		map.put("soft_level",item.get("soft_level"));
		map.put("soft_images", item.get("soft_images"));
		map.put("soft_content",item.get("soft_content"));
		
		map.put("file_name", package_s);
		map.put("soft_file", download_url);
		map.put("soft_title", title_s);
		map.put("adid",item.get("adid"));
		adbar.setTag(map);
		download.setTag(map);

		// An installed package shows the launch label whatever its download state; otherwise the
		// entry's state picks retry (ERROR), install (FINISH), pause (STARTED) or the download
		// label (INIT, PAUSE, or no entry). A state outside these five keeps the label from the
		// layout.
		if (CommonFunction.isInstall(mContext, package_s)) {
			download.setText("启动");
		} else {
			DownloadObject download_obj = DownloadService.downloadList.get(package_s);
			if (download_obj != null) {
				if (download_obj.state == DownloadObject.ERROR) {
					download.setText("重试");
				} else if (download_obj.state == DownloadObject.FINISH) {
					download.setText("安装");
				} else if (download_obj.state == DownloadObject.INIT) {
					download.setText("下载");
				}else if(download_obj.state == DownloadObject.PAUSE){
					download.setText("下载");
				}else if(download_obj.state == DownloadObject.STARTED){
					download.setText("暂停");
				}
			} else {
				download.setText("下载");
			}
		}

		download.setOnClickListener(this);

		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Relabels the existing page in place; returning the superclass value keeps the page where
		// it is, so a data change refreshes labels without rebuilding views.
		if (object != null) {
			View view = (View) object;
			Button download = (Button) view.findViewById((CommunUrl
					.getResourceId(mContext, "id", "download")));
			// The tag is the map set in instantiateItem, so only pages built by this adapter can
			// be passed here.
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) download.getTag();
			String package_s = map.get("file_name");
			if (CommonFunction.isInstall(mContext, package_s)) {
				download.setText("启动");
			} else {
				DownloadObject download_obj = DownloadService.downloadList.get(package_s);
				if (download_obj != null) {
					if (download_obj.state == DownloadObject.ERROR) {
						download.setText("重试");
					} else if (download_obj.state == DownloadObject.FINISH) {
						download.setText("安装");
					} else if (download_obj.state == DownloadObject.INIT) {
						download.setText("下载");
					}else if(download_obj.state == DownloadObject.PAUSE){
						download.setText("下载");
					}else if(download_obj.state == DownloadObject.STARTED){
						download.setText("暂停");
					}
				} else {
					download.setText("下载");
				}
			}
		}
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public void onClick(View v) {
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) v.getTag();
		String package_s = map.get("file_name");
		String download_url = map.get("soft_file");
		String title_s = map.get("soft_title");
		String adid = map.get("adid");
		// Any click registers a DownloadObject for the package if none exists yet, keyed by
		// file_name, before deciding what to do; later clicks reuse that entry.
		DownloadObject download_obj = DownloadService.downloadList.get(package_s);
		if (download_obj == null) {
			download_obj = new DownloadObject(download_url, title_s,
					package_s, adid);
			DownloadService.downloadList.put(package_s, download_obj);
		}
		// The page body is a RelativeLayout and the button is not, so an exact class match tells
		// the two tag holders apart; a body click sends the service a DETIAL request and opens the
		// detail activity.
		if (v.getClass().equals(RelativeLayout.class)) {
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.putExtra("file_name", package_s);
			intent.putExtra("Type", "DETIAL");
			mContext.startService(intent);
			Intent intent2 = new Intent(mContext, DetialAppActivity.class);
			intent2.putExtra("file_name", package_s);
			intent2.putExtra("soft_file", download_url);
			intent2.putExtra("soft_ico",map.get("soft_ico"));
			intent2.putExtra("soft_title", map.get("soft_title"));
			intent2.putExtra("soft_bate", map.get("soft_bate"));
			intent2.putExtra("fileSize", map.get("file_size"));
			intent2.putExtra("soft_level", map.get("soft_level"));
			intent2.putExtra("soft_images", map.get("soft_images"));
			intent2.putExtra("soft_content", map.get("soft_content"));
			intent2.putExtra("adid", map.get("adid"));
			mContext.startActivity(intent2);
		} else {
			Button btn = (Button) v;
			// The download, pause and retry labels all send the same plain request; how it is
			// handled is up to DownloadService.
			if (btn.getText().equals("下载")) {
				StartService(btn, package_s);
			} else if (btn.getText().equals("暂停")) {
				StartService(btn, package_s);
			}else if(btn.getText().equals("重试")){
				StartService(btn, package_s);
			}else if (btn.getText().equals("安装")){
				// Expects the finished file under CommunUrl.ROOT, e.g. ROOT/cacheApp/com.foo.apk
				// for package com.foo.
				String filename = CommunUrl.ROOT+"/"+"cacheApp"+"/"+package_s+".apk";
				CommunUrl.InstallApp(mContext, filename, package_s);
			}else if(btn.getText().equals("启动")){
				CommonFunction.StartApp(mContext, package_s, true);
			}
		}
	}
	/**
	 * Sends DownloadService an intent carrying only the package name under file_name.
	 */
	public void StartService(Button btn, String pkg) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("file_name", pkg);
		mContext.startService(intent);
	}

}
