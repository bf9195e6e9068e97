package com.belrevo.lock.bean;

import android.content.pm.ApplicationInfo;

/**
 * 应用基本信息类
 */
public class AppInfo {
	
	public String appName = "";//! < 应用程序名称
	public String packageName = "";//! < 应用程序包名
	public String processName = "";//! < 进程名称
	public String versionName = "";//! < 版本说明
	public int versionCode = 0;//! < 版本识别码
	public ApplicationInfo appInfo = null;//! < 应用程序信息
	/**
	 * Starts unchecked; every field has a non-null default except appInfo.
	 */
	public boolean checked = false;// 选择状态
}
