/*
 * Shared static helpers for the ad code: they read manifest meta-data and package facts, read the
 * phone ids, compare versions, POST forms and download files, and keep text files either under
 * ROOT on external storage or in the app's private files directory. The public static fields are
 * state shared across the whole process. APP_ID stays empty until getAppID runs, so anything that
 * builds a URL from it needs that call first. The file helpers all go through copy, read and
 * write, which turn failures into "" or false or only print them, so callers see no exceptions.
 * InstallApp both starts the system installer and notifies DownloadService, and the Single
 * preference drives getAppNotification.
 */
package com.alvirel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.alvirel.score.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad SDK's shared helpers: ids, device facts, its files on external storage and HTTP.
 */
public class CommunUrl {
	/**
	 * Empty until getAppID stores the manifest value here; code that reads it earlier sees "".
	 */
	public static String APP_ID = "";
	/**
	 * Set once when the class loads, from the external storage directory at that moment; every dir
	 * and name helper below resolves against it.
	 */
	public static String ROOT = Environment.getExternalStorageDirectory() + "/alvirel";
	public static String UserID = "";
	public static String UserMoney = "";

	/**
	 * Stores the value in APP_ID as a side effect, so after one call APP_ID can be used by code
	 * that has no Context.
	 */
	public static String getAppID(Context context) {
		APP_ID = getMetaData(context, "APP_ID");
		return APP_ID;
	}

	public static String getUMChannel(Context context) {
		return getMetaData(context, "UMENG_CHANNEL");
	}

	/**
	 * Gives the meta-data entry as text through toString, so a numeric value such as 1 comes back
	 * as "1"; a missing bundle, a missing key and an unknown package all give "".
	 */
	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Looks a resource up by name at run time instead of through R; getIdentifier gives 0 when
	 * this package has no resource of that type and name.
	 */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The SIM's carrier: "1" China Mobile, "2" China Unicom, "3" China Telecom, else "0".
	 */
	public static String getNetType(Context context) {
		// Any operator value not listed below, including an empty one, falls through to "0".
		String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op))
			return "1";
		if ("46001".equals(op) || "46006".equals(op))
			return "2";
		if ("46003".equals(op) || "46005".equals(op) || "46011".equals(op))
			return "3";
		return "0";
	}

	public static String getAppVersion(Context context) {
		try {
			// versionName can itself be null when the manifest sets none, so callers may get null
			// as well as "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Compares dotted versions part by part, numbers as numbers: 1.9 is below 1.10. */
	public static int compareVersion(String a, String b) {
		// Surrounding whitespace is trimmed and the parts are split on dots; a missing part counts
		// as "0", so "1.0" and "1" compare equal.
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Two all-digit parts are compared as numbers through BigInteger, so long parts cannot
			// overflow; if either part has other characters, the two parts are compared as
			// strings. For example, "1.9" against "1.10" stops at 9 against 10 and gives a
			// negative value. Callers should test only the sign, because the string comparison can
			// return any int.
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}

	public static String GetIMEI(Context context) {
		return phoneId(context, true);
	}

	public static String GetIMSI(Context context) {
		return phoneId(context, false);
	}

	/** The device's IMEI or the SIM's IMSI, "" when unknown or refused. */
	private static String phoneId(Context context, boolean device) {
		try {
			TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Both getters need the phone-state permission; without it they throw
			// SecurityException, which is turned into "" below.
			String id = device ? phone.getDeviceId() : phone.getSubscriberId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Posts params as a form and gives the body, or "" on failure.
	 */
	public static String PostConnection(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both limits are 10 seconds; a slower server ends up in the catch and gives "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// params goes out as it is, so it must already be URL-encoded name=value pairs;
			// nothing here encodes it.
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getInputStream throws for an HTTP status of 400 or above, so such an answer also
			// gives "".
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Fetches url into ROOT/dir/name. Without replace an existing file is kept and counts as
	 * done; a failed fetch leaves the earlier file as it was and gives false.
	 */
	public static boolean DownlaodFile(String url, String dir, String name, boolean replace) {
		// dir and name are joined exactly as given, so a name that contains slashes reaches
		// subfolders.
		File file = new File(ROOT + "/" + dir + "/" + name);
		if (!replace && file.exists())
			return true;
		// The body first goes to a .part file beside the target and is renamed onto the real name
		// only when complete, so the real name never holds a half-written download.
		File temp = new File(file.getPath() + ".part");
		try {
			// mkdirs creates ROOT/dir when it is missing; its result is not checked, so a failure
			// shows up as an exception when the .part file is opened.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives false and keeps the earlier file; no .part file has
			// been created at this point.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			copy(conn.getInputStream(), new FileOutputStream(temp));
			// The method's result is whether the rename succeeded.
			return temp.renameTo(file);
		} catch (Exception e) {
			// Deletes the partial download so the next call starts from nothing.
			temp.delete();
			return false;
		}
	}

	/**
	 * Reads in 4 KB chunks until the end of the input; callers hand over both streams, and copy
	 * closes them after the last chunk.
	 */
	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		out.close();
	}

	/**
	 * Gives "" both for a missing file and for an empty one, so callers cannot tell the two apart.
	 */
	private static String read(File file) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(new FileInputStream(file), out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Creates the parent directories, then replaces the whole content of the file; errors are only
	 * printed, so the caller gets no sign of failure.
	 */
	private static void write(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of WriteFile; both address ROOT/dir/name.
	 */
	public static String ReadFile(String dir, String name) {
		return read(new File(ROOT + "/" + dir + "/" + name));
	}

	public static void WriteFile(String text, String dir, String name) {
		write(new File(ROOT + "/" + dir + "/" + name), text);
	}

	public static boolean IsFileExist(String dir, String name) {
		return new File(ROOT + "/" + dir + "/" + name).exists();
	}

	/**
	 * The app-private variants use getFilesDir and need no storage permission; getAdNextTime keeps
	 * its isPush flag there.
	 */
	public static String ReadAppFile(Context context, String name) {
		return read(new File(context.getFilesDir(), name));
	}

	public static void WriteAppFile(Context context, String text, String name) {
		write(new File(context.getFilesDir(), name), text);
	}

	/**
	 * Asks the package installer for the file and tells DownloadService to count the install.
	 */
	public static void InstallApp(Context context, String path, String pkg) {
		// ACTION_VIEW with the package-archive MIME type opens the system installer;
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The second intent goes to DownloadService with Type INSTALL and the package name in
		// file_name. It is sent as soon as the installer opens, before any install has taken
		// place.
		Intent count = new Intent(context, DownloadService.class);
		count.putExtra("Type", "INSTALL");
		count.putExtra("file_name", pkg);
		context.startService(count);
	}

	/** True once the app is activated: ads are off. */
	public static boolean isSingleExit(Context context) {
		// Only whether "key" is present in the Single preferences counts, not its value.
		return context.getSharedPreferences("Single", Activity.MODE_PRIVATE).contains("key");
	}

	public static void saveSingle(Context context) {
		// commit writes synchronously, so isSingleExit sees the flag as soon as this returns.
		context.getSharedPreferences("Single", Activity.MODE_PRIVATE).edit().putString("key", "1").commit();
	}

	/**
	 * Removes any key from any named preferences file; called with "Single" and "key", it undoes
	 * saveSingle.
	 */
	public static void DeleteSingle(Context context, String prefs, String key) {
		context.getSharedPreferences(prefs, Activity.MODE_PRIVATE).edit().remove(key).commit();
	}

	/** Ads may notify while the app is not activated. */
	public static boolean getAppNotification(Context context) {
		return !isSingleExit(context);
	}

	/**
	 * The next push alarm in ms: a day, or an hour when the run that just ended found no network.
	 */
	public static long getAdNextTime(Context context) {
		// The flag is read and cleared together, so one no-network run shortens only the next
		// interval: "yes" gives 3600000 ms once, and the next call gives 86400000 ms.
		if ("yes".equals(ReadAppFile(context, "isPush"))) {
			WriteAppFile(context, "", "isPush");
			return 3600000L;
		}
		return 86400000L;
	}
}
