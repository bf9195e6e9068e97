/*
 * Downloads one APK over HTTPS into a ".tmp" file under the cacheApp folder, resuming from the
 * temp file's length with an HTTP Range request, then renames it to ".apk", reports a hit and
 * hands it to the installer. Each state change goes into the shared DownloadObject and is followed
 * by service.Update(), while progress ticks go through service.UpdateTime(). PauseDownload, called
 * from another thread, raises a volatile flag that run checks after each read, leaving the temp
 * file in place for the next run to resume from.
 */
package com.alvirel.score;

import android.util.Log;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread implements Runnable{
	DownloadService service;
	public DownloadObject downloadObject;
	/**
	 * Volatile so that a pause requested from another thread is seen by the read loop at its next
	 * chunk.
	 */
	volatile boolean isStop;
	public DownloadThread(DownloadObject downloadObject,DownloadService service){		
		this.downloadObject = downloadObject;
		this.service = service;
		isStop =false;		
	}
	
	@Override
	public void run() {
		downloadObject.state = DownloadObject.STARTED;
		service.Update();
		//检查系统目录cacheApp
		File root = new File(CommunUrl.ROOT);
		if(!root.exists()){
			root.mkdir();
		}
		File mDir = new File(CommunUrl.ROOT+"/"+"cacheApp");
		if(!mDir.exists()){
			mDir.mkdir();
		}
		//将要保存的文件
		File updateFile = new File(CommunUrl.ROOT+"/"+"cacheApp"+"/"+downloadObject.filename+".apk");
		File updateFileTemp = new File(CommunUrl.ROOT+"/"+"cacheApp"+"/"+downloadObject.filename+".apk"+".tmp");
		// Bytes kept from an earlier paused run; zero when no temp file exists, so a fresh
		// download asks for "bytes=0-".
		long localLength = updateFileTemp.length();
		URL urlapk = null;
		try {
			urlapk = new URL(downloadObject.path);
			if (!"https".equals(urlapk.getProtocol()))
				throw new MalformedURLException("a package comes over https only");
		} catch (MalformedURLException e2) {
			Log.i("Finals", "URL error");
			e2.printStackTrace();
			downloadObject.state = DownloadObject.ERROR;
			service.Update();
			return;
		}
		RandomAccessFile accessFile = null;
		HttpURLConnection conn = null;
		try {
			 accessFile = new RandomAccessFile(updateFileTemp, "rw");
			//打开网络
			conn = (HttpURLConnection) urlapk.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "1314wqDjMuSiClcd");
			conn.setRequestProperty("Range", "bytes=" + localLength + "-");//断点续传
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Expected total size: a 206 body holds only the rest, so with 4000 bytes on disk and
			// 6000 still to come, remote is 10000.
			long remote = conn.getContentLength()+localLength;
			accessFile.seek(localLength);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {// the whole file, not the range: write it from the start
				remote -= localLength;
				localLength = 0;
				// Truncating also moves the file pointer back to 0, undoing the earlier seek, so
				// the full body is written from the start.
				accessFile.setLength(0);
			}
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				//网络流
				InputStream inputStream = conn.getInputStream();
				byte[] buffer = new byte[1024];			
				int temp = 0;
				long len = localLength;
				// Deadline for the next UpdateTime call, so progress reaches the service at most
				// once a second rather than once per 1 KB chunk.
				long currentTime = System.currentTimeMillis() + 1000;
				//执行循环
				while ((temp = inputStream.read(buffer)) != -1) {
					// Pausing closes everything but keeps the temp file, whose length becomes the
					// resume point.
					if(this.isStop){
						downloadObject.state = DownloadObject.PAUSE;
						service.Update();
						accessFile.close();
						inputStream.close();
						conn.disconnect();
						accessFile = null;
						return;
					}else{
						len += temp;
						// Percent counts from the resumed length: continuing the example, after
						// 1000 more bytes len is 5000 of 10000, giving 50.
						downloadObject.percent = (int)(len/(float)remote*100); 
						//将读取到的数据写入到文件里面
						accessFile.write(buffer, 0, temp);
						if(System.currentTimeMillis() > currentTime){
							currentTime = System.currentTimeMillis() + 1000;
							service.UpdateTime();
						}
					}										
				}
				downloadObject.percent = 100;
				service.UpdateTime();
				service.Notification(downloadObject.name);
				accessFile.close();
				inputStream.close();
				conn.disconnect();
				accessFile = null;
				// The rename happens only after the stream ends, so the ".apk" name never holds a
				// partial download.
				updateFileTemp.renameTo(updateFile);
				downloadObject.state = DownloadObject.FINISH;
				// A hit is reported only when the package is not yet installed; type 1 goes to the
				// theme counter, other types to the download counter.
				if(!CommonFunction.isInstall(service, downloadObject.filename)){
					if (downloadObject.type==1) {
						CommunUrl.DownlaodFile("http://ltapp.example/index.php/form/uphits.html?id=1&subid="
								+downloadObject.adid+"&field=hits", "APPLIST", "theme_count",true);
						String s = CommunUrl.ReadFile("APPLIST", "theme_count");
						System.out.println(s);
					}else{
						CommunUrl.DownlaodFile("http://ltapp.example/index.php/index/uphit.html"
								+"?appid="+CommunUrl.APP_ID+"&adid="+downloadObject.adid+"&sort=1", "APPLIST", "download_count",true);
					}
				}
				CommunUrl.InstallApp(service,CommunUrl.ROOT+"/"+"cacheApp"+"/"+downloadObject.filename+".apk", downloadObject.filename);
				service.Update();
			}else{
				// Any other status drops the partial file, so the next attempt starts from byte
				// zero.
				updateFileTemp.delete();
				downloadObject.state = DownloadObject.ERROR;
				service.Update();
			}

		} catch (IOException e) {
			e.printStackTrace();	
			Log.i("Finals", "Url connection error");
			downloadObject.state = DownloadObject.ERROR;
			service.Update();
		} finally{
			if (conn != null) {
				conn.disconnect();
			}
			// The finish and pause paths close the file and null the variable themselves, so only
			// an exception path reaches this close.
			if (accessFile != null) {
				try {
					accessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
					downloadObject.state = DownloadObject.ERROR;
					service.Update();
				}
			}
		}

	}
	/**
	 * Only raises the flag; the running loop notices it at the next chunk and tears down the
	 * connection.
	 */
	public void PauseDownload(){
		this.isStop = true;
		downloadObject.state = DownloadObject.PAUSE;

	}
}
