/*
 * Sets up the app ID and a repeating alarm, and can check a server for update information on a
 * background thread. The check sends a GET for the update log of CommunUrl.APP_ID and reads the
 * whole body into memory. It then hands the body to a JSON parser, which logs the fields only when
 * status is "1".
 */
package com.alvirel.plugin;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PushPlugin {

	/**
	 * Runs before any update check can start, and that check's URL reads CommunUrl.APP_ID.
	 */
	public PushPlugin(Activity mContext,int timeInterval)
	{
		//获取手机的APPID
		CommunUrl.getAppID(mContext);
		//开启一个定时器
		ADreceiver.setAlarmTime(mContext, timeInterval);
	}
	
	public void CheckUpdate(Activity mContext)
	{
		new Thread(checkUpdateConnection).start();
	}
	
	Runnable checkUpdateConnection = new Runnable() {
		@Override
		public void run()
		{
			URL uURL;
			try {
				uURL = new URL("https://app.example/index.php/index/updatelog.html?appid="+CommunUrl.APP_ID);
			} catch (MalformedURLException e1) {
				Log.i("Finals","URL error");
				e1.printStackTrace();
				return;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection)uURL.openConnection();
				conn.setRequestProperty("Charset", "Unicode");
				// Any status other than 200 ends the check with nothing logged, apart from the
				// disconnect in the finally block.
				int resCode = conn.getResponseCode();
				if(resCode == HttpURLConnection.HTTP_OK)
				{
					InputStream targetData = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] temp = new byte[1024];
					int i = 0;
					while ((i = targetData.read(temp)) != -1) 
					{
						out.write(temp, 0, i);
					}
					// out.toString() decodes the bytes with the platform default charset; the
					// "Charset" request header set above does not affect that.
					getUpdateURL(out.toString());
					out.close();
					targetData.close();
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("Finals","Url connection error");
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	};
	
	void getUpdateURL(String response)
	{
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				// If any key in data is missing, including the three that are read and discarded,
				// JSONException is thrown and nothing is logged.
				if(status.equals("1"))
				{
					JSONObject content = json.getJSONObject("data");
					String soft_title = content.getString("soft_title");//版本号
					String soft_bate = content.getString("soft_bate");
					String soft_content = content.getString("soft_content");//版本更新内容
					content.getString("soft_type");
					content.getString("soft_file");//下载的url
					content.getString("soft_uptime");
					Log.i("Finals",soft_title+soft_content+soft_bate);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
}
