/*
 * Fetches the server's paged app list, ten per page, caching each page through CommunUrl under
 * "APPLIST" and appending its items as string maps to the caller's list. parseList reads the
 * hasNext flag and the items, AppRemove filters them by install state, network kind and carrier
 * type, and ArraySort orders them by soft_order. The page counter, hasNext and the per-page
 * refresh map persist between calls, so the no-argument getAppList walks the pages in order until
 * the server reports no more.
 */
package com.alvirel.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllApp {
	int page = 1;
	/**
	 * Once false, the sequential getAppList makes no more requests; only the indexed overload sets
	 * it back to true.
	 */
	boolean hasNext = true;
	int count = 0;
	Context mContext;
	public boolean isReplace;
	/**
	 * Pages already requested with the refresh flag during the current pass, keyed by page number
	 * as a string.
	 */
	Map<String,Boolean> isReplaces;
	public GetAllApp(Context c){
		this.mContext = c;
		isReplace = false;
		isReplaces = new HashMap<String, Boolean>();
	}
	/**
	 * Returns true only when the page was downloaded; with no network or a failed download, page
	 * stays the same and is requested again on the next call.
	 */
	public boolean getAppList(List<Map<String, String>> list){
		boolean isOK = false;
		ConnectivityManager connmagr = (ConnectivityManager)this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=connmagr.getActiveNetworkInfo();
		if(info!=null&&info.isAvailable()){
			int net = info.getType(); 
			String type = CommunUrl.getNetType(mContext);
			// A refresh pass starts at page 1, and since CheckAppUpdate returns true, each pass
			// starting there sets isReplace.
			if(page==1&&!isReplace){
				isReplace = CheckAppUpdate();
			}
			if(hasNext){
				String listUrl = "https://ltapp.example/index.php/index/adlist.html?appid="+CommunUrl.APP_ID+"&page="+page+"&pagerow=10";
				boolean flag = false;
				try {
					// Only the first request for a page within a pass carries the refresh flag; a
					// repeat of that page passes false.
					boolean tempisReplace = isReplace;
					if (isReplace) {
						if (isReplaces.get(page+"")==null) {
							isReplaces.put(page+"", false);
						}else{
							tempisReplace = false;
						}
					}
					flag = CommunUrl.DownlaodFile(listUrl, "APPLIST", "score_list"+page, tempisReplace);
				} catch (Exception e) {
					Log.i("Finals", e.toString());
					e.printStackTrace();
				}
				String umengChannel = CommunUrl.getUMChannel(mContext);
				if(flag){
					String content = CommunUrl.ReadFile("APPLIST", "score_list"+page);
					hasNext = parseList(content,list,net,type,umengChannel);
					page++;
					// The last page ends the pass, clearing the refresh state so the next pass
					// from page 1 starts over.
					if(!hasNext){
						isReplace = false;
						isReplaces.clear();
					}
					isOK =  true;
				}
			}
		}
		return isOK;
	}
	/**
	 * Loads one chosen page: page and hasNext are reset first, so this works even after the
	 * sequential walk has ended, and page is left at Pageindex + 1 on success.
	 */
	public boolean getAppList(List<Map<String, String>> list,int Pageindex){
		page = Pageindex;
		hasNext = true;
		boolean isOK = false;
		ConnectivityManager connmagr = (ConnectivityManager)this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=connmagr.getActiveNetworkInfo();
		if(info!=null&&info.isAvailable()){
			int net = info.getType(); 
			String type = CommunUrl.getNetType(mContext);
			if(Pageindex==1&&!isReplace){
				isReplace = CheckAppUpdate();
			}
			if(hasNext){
				String listUrl = "https://ltapp.example/index.php/index/adlist.html?appid="+CommunUrl.APP_ID+"&page="+page+"&pagerow=10";
				boolean flag = false;
				try {
					boolean tempisReplace = isReplace;
					if (isReplace) {
						if (isReplaces.get(Pageindex+"")==null) {
							isReplaces.put(Pageindex+"", false);
						}else{
							tempisReplace = false;
						}
					}
					flag = CommunUrl.DownlaodFile(listUrl, "APPLIST", "score_list"+page, tempisReplace);
				} catch (Exception e) {
					Log.i("Finals", e.toString());
					e.printStackTrace();
				}
				String umengChannel = CommunUrl.getUMChannel(mContext);
				if(flag){
					String content = CommunUrl.ReadFile("APPLIST", "score_list"+page);
					hasNext = parseList(content,list,net,type,umengChannel);
					page++;
					if(!hasNext){
						isReplace = false;
						isReplaces.clear();
					}
					isOK =  true;
				}
			}
		}
		return isOK;
	}

	public boolean CheckAppUpdate(){
		return true;
	}
	/**
	 * A parse failure at the top returns false and ends paging; a bad item stops the loop but
	 * keeps the items already added.
	 */
	public boolean parseList(String list,List<Map<String, String>> listdata, int nettype,String mtype, String umengChannel) {
		boolean hasNext = false;
		try {
			JSONObject jsonObject = new JSONObject(list);
			hasNext = jsonObject.getBoolean("hasNext");
			JSONArray array = jsonObject.getJSONArray("dataList");
			array = AppRemove(array,nettype,mtype);
			ArraySort(array);
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject object = array.getJSONObject(i);

				int channelOpen=object.getInt("channel_open");
				String softChannel=object.getString("soft_channel"); 
				// With channel_open equal to 1, an app is listed only when its soft_channel text
				// contains this build's channel.
				if (channelOpen == 1 && !softChannel.contains(umengChannel)) {
					continue;
				}
				map.put("adid", object.getString("id"));
				//获取名字
				String soft_title = object.getString("soft_title");
				map.put("soft_title", soft_title);
				//获取描述
				String soft_subtitle = object.getString("soft_subtitle");
				map.put("soft_subtitle", soft_subtitle);

				String soft_status = object.getString("soft_status");
				map.put("soft_status", soft_status);
				
				String soft_classid = object.getString("soft_classid");
				map.put("soft_classid", soft_classid);
				//获取内容
				String soft_content = object.getString("soft_content");
				map.put("soft_content", soft_content);
				
				String soft_ico = object.getString("soft_ico");
				map.put("soft_ico", soft_ico);
				//下载路径
				String soft_file = object.getString("soft_file");
				map.put("soft_file", soft_file);

				String soft_images = object.getString("soft_images");
				map.put("soft_images", soft_images);

				String file_name = object.getString("file_name");
				map.put("file_name", file_name);
				//文件大小
				String file_size = object.getString("file_size");
				map.put("file_size", file_size);

				String soft_bate = object.getString("soft_bate");
				map.put("soft_bate", soft_bate);

				String soft_nettype = object.getString("soft_nettype");
				map.put("soft_nettype", soft_nettype);

				String soft_comtype = object.getString("soft_comtype");
				map.put("soft_comtype", soft_comtype);

				String soft_money = object.getString("soft_money");
				map.put("soft_money", soft_money);

				String soft_level = object.getString("soft_level");
				map.put("soft_level", soft_level);
				listdata.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasNext;
	}
	/**
	 * Builds a new array instead of editing the input, and commits the preference edits once after
	 * the loop.
	 */
	private JSONArray AppRemove(JSONArray array, int net, String type) {
		JSONArray newarray = new JSONArray();
		int len = array.length();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("AD_APP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject o = array.getJSONObject(i); 
				String file_name = o.getString("file_name");
				String soft_nettype = o.getString("soft_nettype");
				String soft_comtype = o.getString("soft_comtype");
				// Installed apps are kept and recorded as "installed" in the AD_APP preferences.
				if (CommonFunction.isInstall(mContext, file_name)) {
					editor.putString(file_name, "installed");
					newarray.put(o);
				} else if (sharedPreferences.getString(file_name, "")!="") {
					continue;
				}else{
					// soft_nettype "1" restricts the app to Wi-Fi, "0" allows any network, and any
					// other value drops it.
					if (soft_nettype.equals("1")) {
						if (net==ConnectivityManager.TYPE_WIFI) {
							// The full three-value list keeps the app for every carrier type;
							// otherwise the list text must contain the current type string.
							if (soft_comtype.equals("[\"1\",\"2\",\"3\"]")) {
								newarray.put(o);
							}else{
								if (soft_comtype.contains(type)) {
									newarray.put(o);
								}
							}
						}else {
							continue;
						}
					}else if (soft_nettype.equals("0")) {
						if (soft_comtype.equals("[\"1\",\"2\",\"3\"]")) {
							newarray.put(o);
						}else{
							if (soft_comtype.contains(type)) {
								newarray.put(o);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.commit();
		return newarray;
	}
	/**
	 * In-place bubble sort, descending by soft_order: orders 1, 3, 2 end as 3, 2, 1. A pair
	 * lacking soft_order throws, is logged and stays unswapped.
	 */
	public void ArraySort(JSONArray array){
		int len = array.length();
		for(int i=0;i<len-1;i++){
			for(int j=0;j<len-1-i;j++){
				try {
					JSONObject object1 = array.getJSONObject(j);
					JSONObject object2 = array.getJSONObject(j+1);
					if(object1.getInt("soft_order")<object2.getInt("soft_order")){
						array.put(j, object2);
						array.put(j+1, object1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
