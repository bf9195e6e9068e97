/*
 * Static helpers for an Android lock app: formatting times, sizes and speeds, screen and dp
 * metrics, decoding bitmaps to a target size, MediaStore lookups, brightness, home-screen
 * shortcuts, browser and task queries, and two server calls through CommunUrl. The class keeps no
 * state of its own. Shared state lives in the "dj" and "lock" SharedPreferences files, in the
 * static CommunUrl.UserID and UserMoney fields, and in the files CommunUrl writes. The
 * "EXTRA_SHORTCUT_NAME" entry in "dj", which ShortcutClickListener sets to "NEW", decides whether
 * createShortcut shows a dialog or broadcasts directly.
 */
package com.belrevo.lock.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.LocalActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvirel.plugin.CommunUrl;
import com.belrevo.lock.LoadingActivity;
import com.belrevo.lock.R;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.view.window.InputDialog;
import com.belrevo.lock.view.window.ShortcutDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AppUtils {

        /**
         * Returns the telephony device id as reported; registerUser expects this value and sends
         * it as "imei".
         */
        public static String getDeviceId(Context context){

                TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                return tm.getDeviceId();

        }

        /**
         * Returns the subscriber id as reported; registerUser sends it as "imsi".
         */
        public static String getSubscriberId(Context context){

                TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                return tm.getSubscriberId();

        }

	/**
	 * Integer division splits seconds into minutes and seconds, and only the seconds part gets a
	 * leading zero: 125 gives "2:05" and 3725 gives "62:05".
	 */
	public static String formatMinutesSeconds(int duration) {
		return duration / 60 + ":" + (duration % 60 >= 10 ? duration % 60 : ("0" + duration % 60));
	}

	/**
	 * Pads both parts to two digits, but minutes never wrap into hours: 65 gives "01:05" and 3725
	 * gives "62:05".
	 */
	public static String formatMinutesSecondsPadded(int duration) {
		return (duration / 60 >= 10 ? duration / 60 : ("0" + duration / 60)) + ":" + (duration % 60 >= 10 ? duration % 60 : ("0" + duration % 60));
	}

	/**
	 * Uses the default locale's number format, so grouping and decimal separators follow the
	 * device locale; 1572864 bytes gives "1.5 MB" in an English locale.
	 */
	public static String formatMegabytes(int bytes) {
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);
		return df.format((double) bytes / (1024 * 1024)) + " MB";
	}

	public static String formatKilobytes(int bytes) {
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);
		return df.format((double) bytes / 1024d) + " KB";
	}
	
	/**
	 * Picks the unit by magnitude with at most two fraction digits: 500 gives "500 b/s", 1536
	 * gives "1.5 kb/s" and 3145728 gives "3 mb/s".
	 */
	public static String formatSpeed(float bytes) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2);
        if (bytes < 1024)
            return df.format((double) (bytes)) + " b/s";
        else if (bytes >= 1024 && bytes < 1024 * 1024)
            return df.format((double) (bytes / 1024.0f)) + " kb/s";
        else if (bytes >= 1024 * 1024)
            return df.format((double) (bytes / (1024 * 1024.0f))) + " mb/s";
        else 
            return "";
    }

	/**
	 * Reads this package's versionName. If the package lookup fails, it returns a fixed fallback
	 * string instead of null.
	 */
	public static String getVersionName(Context context) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			versionName = "nuknow";
		}
		return versionName;
	}

	/**
	 * Parses the string form of the SDK level and returns 0 if it is not a number.
	 */
	public static int getSdkVersion() {
		int version = 0;
		try {
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 is
		// 22.5, which becomes 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path. It returns -1
	 * when the cursor is empty, because moveToNext then leaves it after the last row.
	 */
	public static long getMediaStoreImageId(File file, ContentResolver cr) {
		Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, Media.DATA+"=?", new String[] { file.getAbsolutePath() }, null);
		c.moveToNext();
		long id = c.isAfterLast() ? -1 : c.getLong(0);
		c.close();
		return id;
	}
	
	public static int getScreenWidth(Activity a) {
		return a.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public static int getScreenHeight(Activity a) {
		return a.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * Returns the shorter side of the default display, so the value does not depend on
	 * orientation.
	 */
	public static int getMinScreenSize(Activity a) {
		return Math.min(getScreenWidth(a), getScreenHeight(a));
	}
	
	public static int getDisplayWidth(Context a) {
		return a.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getDisplayHeight(Context a) {
		return a.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Does two passes. The first reads only the image bounds; the second decodes with a sample
	 * size; then the result is stretched to exactly maxWidth by maxHeight, ignoring aspect ratio.
	 * For 4000x3000 into 1000x1000, the ratios are 4 and 3, so 4 is used.
	 */
	public static Bitmap decodeFileResized(String src, int maxWidth, int maxHeight) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		
		int wl = (int) Math.ceil((float) opts.outWidth / (float) maxWidth);
		int hl = (int) Math.ceil((float) opts.outHeight / (float) maxHeight);
		// Subsampling happens only when both ratios exceed 1. A 4000x800 source into 1000x1000
		// gives ratios 4 and 1, so it is decoded at full size before scaling.
		if (wl > 1 && hl > 1) {
			if (wl > hl) {
				opts.inSampleSize = wl;
			} else {
				opts.inSampleSize = hl;
			}
		}
		
		opts.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(src, opts);
		if (b == null) return null;
		
		b = Bitmap.createScaledBitmap(b, maxWidth, maxHeight, true);
		return b;
	}

	/**
	 * Applies the same sampling rule as decodeFileResized but does not rescale, so the returned
	 * bitmap keeps the sampled source size rather than the stretch size. A missing file returns
	 * null before any decode.
	 */
	public static Bitmap decodeFileScaled(String src, float stretchWidth,
                                          float stretchHeight) {
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        Bitmap b;
        File f = new File(src);
        if (!f.exists()) {
            return null;
        }
        BitmapFactory.decodeFile(src, opts);

        int wl = (int) Math.ceil((float) opts.outWidth / (float) stretchWidth);
        int hl = (int) Math.ceil((float) opts.outHeight / (float) stretchHeight);
        if (wl > 1 && hl > 1) {
            if (wl > hl) {
                opts.inSampleSize = wl;
            } else {
                opts.inSampleSize = hl;
            }
        }

        opts.inJustDecodeBounds = false;
        b = BitmapFactory.decodeFile(src, opts);
        return b;
    }
	
	/**
	 * Delegates sampling and cropping to BitmapUtils in CROP mode, then recycles the intermediate
	 * bitmap so only the cropped copy b2 stays alive.
	 */
	public static Bitmap decodeFileCropped(String src,
			final int maxWidth, final int maxHeight) {
		
		Bitmap b = BitmapUtils.decodeSampledBitmap(src,
				maxWidth, maxHeight, BitmapUtils.CropMode.CROP);
		if (b == null) return null;
		
		Bitmap b2 = BitmapUtils.createScaledBitmap(b,
				maxWidth, maxHeight, BitmapUtils.CropMode.CROP);
		b.recycle();
		
		return b2;
	}
	
	/**
	 * Same bounds-then-sample-then-stretch sequence as decodeFileResized, but reads a drawable
	 * resource id through the application instance's resources.
	 */
	public static Bitmap decodeResourceScaled(final int i, final int stretchWidth, final int stretchHeight) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(LTApplication.getInstance().getResources(), i, opts);
		
		int wl = (int) Math.ceil((float) opts.outWidth / (float) stretchWidth);
		int hl = (int) Math.ceil((float) opts.outHeight / (float) stretchHeight);
		if (wl > 1 && hl > 1) {
			if (wl > hl) {
				opts.inSampleSize = wl;
			} else {
				opts.inSampleSize = hl;
			}
		}
		
		opts.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeResource(LTApplication.getInstance().getResources(), i, opts);
		if (b == null) return null;
		
		b = Bitmap.createScaledBitmap(b, stretchWidth, stretchHeight, true);
		return b;
	}
	
	/**
	 * Draws an opaque rounded rectangle of the bitmap's size onto a transparent ARGB_8888 canvas,
	 * then draws the source over it with a mask. Returns a new bitmap and leaves the input
	 * untouched.
	 */
	public static Bitmap toRoundedBitmap(Bitmap b, int radius) {
		if (b == null)
			return null;

		Bitmap output = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(output);
		final Paint p = new Paint();
		final Rect r = new Rect(0, 0, b.getWidth(), b.getHeight());
		final RectF rf = new RectF(r);

		p.setAntiAlias(true);
		c.drawARGB(0, 0, 0, 0);

		p.setColor(0xFF424242); 
		c.drawRoundRect(rf, radius, radius, p);

		// Keep only the bitmap pixels that fall inside the rounded rectangle
		final PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
		p.setXfermode(new PorterDuffXfermode(mode));
		c.drawBitmap(b, r, r, p);
		return output;
	}
	
	/**
	 * Searches the thumbnails table for a row whose DATA path equals fullPath. It returns that
	 * row's IMAGE_ID as a string, or null if none matches; the cursor is closed on both branches.
	 */
	public static String getThumbnailImageId(Activity a, String fullPath) {
		String imgid = null;
		ContentResolver cr = a.getContentResolver();
		String[] thumbColumns = new String[]{Thumbnails.DATA, Thumbnails.IMAGE_ID};
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
				Thumbnails.DATA + "=?", new String[]{String.valueOf(fullPath)}, null);
		if (cursor.moveToFirst()) {                                     
			imgid = cursor.getString(cursor.getColumnIndexOrThrow(Thumbnails.IMAGE_ID));
			cursor.close();
		} else {
			cursor.close();
		}
		return imgid;
	}
	
	/**
	 * Throws regardless of whether JVM assertions are enabled, unlike the assert keyword.
	 */
	public static void assertTrue(boolean b) {
		if (b == false)
			throw new AssertionError();
	}
	
	/**
	 * Hosts the activity class clz inside parent through a LocalActivityManager and returns its
	 * decor view. It makes that view visible, clickable and focusable so the embedding layout can
	 * take input, and returns null if no window was produced.
	 */
	public static View createEmbeddedView(Activity parent, Class<?> clz, Bundle savedInstanceState) {
		LocalActivityManager lam = new LocalActivityManager(parent, true);
		lam.dispatchCreate(savedInstanceState);
		lam.dispatchResume();
		lam.dispatchDestroy(true);
		
		Intent i = new Intent(parent, clz);
		Window w = lam.startActivity(clz.getName(), i);
		
		View decorview = (w != null) ? w.getDecorView() : null;
		if (decorview != null) {
			decorview.setVisibility(View.VISIBLE);
			decorview.setClickable(true);
			decorview.setFocusable(true);
			decorview.setFocusableInTouchMode(true);
			((ViewGroup) decorview).setDescendantFocusability(
					ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		
		return decorview;
	}

	// Maps a value in -1500..1500 to a percentage 0..100
	public static int shortToPercent(short pitch) {
		int n = pitch;
		if (n > 1500)
			n = 1500;
		else
		if (n < -1500)
			n = -1500;
		
		// Shifts the clamped value to 0..3000 and scales it: 750 becomes 2250 * 100 / 3000 = 75.
		return (n - -1500) * 100 / (1500 - -1500);
	}

	/**
	 * Inverse of shortToPercent without clamping: 75 becomes 25 * 3000 / 100 = 750, and 50 maps to
	 * 0.
	 */
	public static short percentToShort(int pitch) {
		return (short) ((pitch - 50) * (1500 - -1500) / 100);
	}
	
	/**
	 * Returns the system brightness setting, or 0 if reading it throws for any reason, including a
	 * missing setting.
	 */
	public static int getScreenBrightness(ContentResolver cr) {
		try {
			return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	// Converts a 0..255 brightness to the 0..1 window brightness
	public static void setScreenBrightness(Activity a, int brightness) {
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		// For example, brightness 128 gives about 0.502 and 255 gives about 1.0. Only this
		// activity's window changes; the system setting is left as is.
		float f = brightness * 0.003921569F;
		lp.screenBrightness = f;
		a.getWindow().setAttributes(lp);
	}
	
	/**
	 * Once the "dj" flag holds "NEW", the dialog is never shown again. Then a call with revert
	 * false does nothing, and a call with revert true broadcasts the install request at once with
	 * duplicate set to false.
	 */
	public static void createShortcut(Activity a, boolean revert) {
		SharedPreferences sp = a.getSharedPreferences("dj", Context.MODE_PRIVATE);
		String extraShortcutName = sp.getString("EXTRA_SHORTCUT_NAME", "");
        if (extraShortcutName.equals("NEW")) {
            if (revert == false)
                return;

            boolean bDup = false;
            Intent sender = new Intent();
            Intent launcherIntent = new Intent(a, LoadingActivity.class);
            sender.putExtra(Intent.EXTRA_SHORTCUT_NAME, a.getString(R.string.app_name));
            sender.putExtra("duplicate", bDup);
            sender.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(a,
                    R.drawable.ic_launcher2));
            sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
            sender.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            a.sendBroadcast(sender);
            return;
        } 
		new ShortcutDialog(a, R.style.Dialog).show();
	}
	
	/**
	 * Builds an InputDialog whose two buttons arrive at ShortcutClickListener as buttonId 0
	 * (create) and 1 (cancel).
	 */
	private static void showShortcutDialog(Activity a) {
        InputDialog inputDialog = new InputDialog(a);
        inputDialog.addText("创建快捷方式");
        inputDialog.addLabel("是否创建桌面快捷方式?");
        inputDialog.addButtons(new String[]{"创建", "取消"},
                new ShortcutClickListener(inputDialog, a));
        inputDialog.show();
    }
	
	/**
	 * Same flow as createShortcut, but it reads the separate "lock" preferences file and allows
	 * duplicate shortcuts.
	 */
	public static void createLockShortcut(Activity a, boolean revert) {
        SharedPreferences sp = a.getSharedPreferences("lock", Context.MODE_PRIVATE);
        String extraShortcutName = sp.getString("EXTRA_SHORTCUT_NAME", "");
        if (extraShortcutName.equals("NEW")) {
            if (revert == false)
                return;

            boolean bDup = true;
            Intent sender = new Intent();
            Intent launcherIntent = new Intent(a, LoadingActivity.class);
            sender.putExtra(Intent.EXTRA_SHORTCUT_NAME, a.getString(R.string.app_name));
            sender.putExtra("duplicate", bDup);
            sender.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(a, R.drawable.ic_launcher2));
            sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
            sender.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            a.sendBroadcast(sender);
            return;
        }
		new ShortcutDialog(a, R.style.Dialog).show();
		
	}
	
    /**
     * Returns false when no network is active; otherwise it returns whether the active network
     * reports itself available.
     */
    public static boolean isNetworkAvailable(Context context){

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
    	
    	if(connectivity.getActiveNetworkInfo()!=null){

			return connectivity.getActiveNetworkInfo().isAvailable();
    	}else
			return false;
    }
    
    /**
     * Returns true and shows the message only when offline, so callers can return early on a true
     * result.
     */
    public static boolean showToastIfOffline(Context a, String message) {
    	if (isNetworkAvailable(a) == false) {
    		Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
    		return true;
    	}
    	
    	return false;
    }
    
	/**
	 * Like getVersionName but uses the application singleton, and returns "0" when the lookup
	 * fails.
	 */
	public static String getAppVersionName() {  
		String version = "0";
	    
		PackageManager packageManager = LTApplication.getInstance().getPackageManager();  
	    PackageInfo packInfo;  
	    try {  
	    	packInfo = packageManager.getPackageInfo(LTApplication.getInstance().getPackageName(), 0);  
	    	version = packInfo.versionName;  
	    } catch (NameNotFoundException e) {  
	    	e.printStackTrace();  
	    }  
	    return version;  
	}
	
	/**
	 * Returns this package's versionCode, or 0 when the lookup fails.
	 */
	public static int getAppVersionCode() {  
		int version = 0;
	    
		PackageManager packageManager = LTApplication.getInstance().getPackageManager();  
	    PackageInfo packInfo;  
	    try {  
	    	packInfo = packageManager.getPackageInfo(LTApplication.getInstance().getPackageName(), 0);  
	    	version = packInfo.versionCode;  
	    } catch (NameNotFoundException e) {  
	    	e.printStackTrace();  
	    }  
	    return version;  
	}
	
	/**
	 * These four packages are probed in declaration order by setBrowserPackage below.
	 */
	private final static String DEVICE_UC_MOBILE = "com.UCMobile";
	private final static String DEVICE_UC_BROWSER = "com.uc.browser";
	private final static String DEVICE_TENCENT_MTT = "com.tencent.mtt";
	private final static String DEVICE_QIHOO_BROWSER = "com.qihoo.browser";	

	// Points the intent at the first installed browser from the list
	public static void setBrowserPackage(Intent intent) {
		// Each probe that fails logs a stack trace and moves on to the next. If none is installed,
		// the intent keeps no package and resolves normally.
		if (intent == null)
			return;
		PackageManager packageManager = LTApplication.getInstance().getPackageManager();  
		boolean has_UC_MOBILE_Browser = false;  
		try {  			
			PackageInfo packInfo = packageManager.getPackageInfo(DEVICE_UC_MOBILE, 0);  
			if (packInfo != null)  
				has_UC_MOBILE_Browser = true;  
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		}  
		if (has_UC_MOBILE_Browser) {  
			intent.setPackage(DEVICE_UC_MOBILE);
			return;
		}
		
		
		boolean has_UC_BROWSER_Browser = false;
		try 
		{
			PackageInfo packInfo = packageManager.getPackageInfo(DEVICE_UC_BROWSER, 0);  
			if (packInfo != null)  
				has_UC_BROWSER_Browser = true;
			
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		}  
		if (has_UC_BROWSER_Browser) {  
			intent.setPackage(DEVICE_UC_BROWSER);
			return;
		}
		
		
		boolean has_TENCENT_MTT_Browser = false;
		try 
		{
			PackageInfo packInfo = packageManager.getPackageInfo(DEVICE_TENCENT_MTT, 0);  
			if (packInfo != null)  
				has_TENCENT_MTT_Browser = true;
			
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		}  
		if (has_TENCENT_MTT_Browser) {  
			intent.setPackage(DEVICE_TENCENT_MTT);
			return;
		}
		
		
		boolean has_QIHOO_BROWSER_Browser = false; 
		try 
		{
			PackageInfo packInfo = packageManager.getPackageInfo(DEVICE_QIHOO_BROWSER, 0);  
			if (packInfo != null)  
				has_QIHOO_BROWSER_Browser = true;
			
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		}
		if (has_QIHOO_BROWSER_Browser) {  
	    	intent.setPackage(DEVICE_QIHOO_BROWSER);  
	    }
	    
	}
	
	/**
	 * Minutes since local midnight: 14:35 gives 14 * 60 + 35 = 875.
	 */
	public static int getCurrentMinutes() {
		Date d = new Date();
		int hours = d.getHours();
		int minutes = d.getMinutes();
		return hours * 60 + minutes;
	}

	/**
	 * Asks for at most one running task and returns the first entry.
	 */
	public static RunningTaskInfo getTopTask(Context a) {
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> ls = am.getRunningTasks(1);
        return ls.get(0);
	}

	/**
	 * Resolves the activity for the HOME intent. It returns "" when nothing resolves to a package
	 * or when the match is the system package "android", so callers can compare the result with a
	 * real package name.
	 */
	public static String getHomePackage(Context a) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = a.getPackageManager().resolveActivity(intent, 0);
		if (res.activityInfo == null) {
			return "";
		}
		if (res.activityInfo.packageName.equals("android")) {
			return "";
		} else {
			return res.activityInfo.packageName;
		}
	}

	/**
	 * Counts the home launcher as "self" too. It returns true when the top task's base activity
	 * belongs to either the home app or this app.
	 */
	public static boolean isTopAppSelf(Context a) {
		RunningTaskInfo rt = getTopTask(a);
		String packagename =  rt.baseActivity.getPackageName();
		if (getHomePackage(a).equals(packagename) || a.getPackageName().equals(packagename)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads a string from this application's manifest meta-data and logs the key and value. It
	 * returns null when the package lookup fails or the key is absent.
	 */
	public static String getMetaDataString(final Context a, String key) {
		String r = null;

		try {
			PackageManager pm = a.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);
			r = ai.metaData.getString(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		LogUtils.Log2.debug(key, r);

		return r;
	}
	
	public static boolean isXiaomi() {
	    return "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
	}
	
	public static int roundDownTo500(int timeoutMS) {
		// Integer division truncates toward zero: 1234 gives 1000, 499 gives 0, and -1234 gives
		// -1000.
		return timeoutMS / 500 * 500;
	}
	
	/**
	 * Only checks that the explicit MIUI permission editor component can be resolved; it does not
	 * start it.
	 */
	public static boolean openMiuiPermissionEditor(Context a) {
		Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
		i.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
		if (canResolveIntent(a, i))
			return true;
		else
			return false;
	}
	
    /**
     * True when at least one activity matches the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return resolveInfo.size() > 0;
    }
    
    /**
     * Fetches a balance through CommunUrl's file helpers. Returns -1 unless the response parses as
     * JSON with status "1" and a data.app_money integer.
     */
    public static int fetchAppMoney() {
    	
    	int user_money = -1;
    	String url = "https://api.example/index.php/user/appmoney.html" + "?appid=" + CommunUrl.APP_ID;        	
    	String fileName = "salemoney";
    	String place = "APPLIST";

    	// The cache file is emptied first, so if the download writes nothing, the read parses
    	// empty text, throws JSONException and leaves the result at -1.
    	CommunUrl.WriteFile("", place, fileName);
    	CommunUrl.DownlaodFile(url, place, fileName, true);
    	String result = CommunUrl.ReadFile(place, fileName);
    	try {
			JSONObject Jobj = new  JSONObject(result);
			String rst = Jobj.getString("status");
			if(rst.equals("1")){
				JSONObject info_Job = Jobj.getJSONObject("data");
				user_money = info_Job.getInt("app_money");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return user_money;
    }
    
    /**
     * Returns the current CommunUrl.UserID unchanged when either id is empty, without any request.
     * Otherwise it posts appid, imei and imsi as a form body, not URL-encoded.
     */
    public static String registerUser(Context context, String deviceId, String subscriberId) {

        
    	if((deviceId.equals(""))||(subscriberId.equals("")))
    		return CommunUrl.UserID;
         
         String url = "https://api.example/index.php/user/autousadd.html";  
 		StringBuffer params = new StringBuffer();  
 		params.append("appid")  
 	     .append("=")  
 	     .append(CommunUrl.APP_ID)
 	     .append("&")
 	     .append("imei")  
 	     .append("=")  
 	     .append(deviceId)  
 	     .append("&")
 	     .append("imsi")  
 	     .append("=")  
 	     .append(subscriberId);
               
         String result = CommunUrl.PostConnection(url,params.toString());
         
			try {
				JSONObject Jobj = new  JSONObject(result);
				String rst = Jobj.getString("status");
				// Only a status of "1" updates the shared static UserID and UserMoney. Any other
				// status or a parse error leaves the previous values, which are then returned.
				if(rst.equals("1")){
					JSONObject info_Job = Jobj.getJSONObject("data");
					CommunUrl.UserID = info_Job.getString("id");
					CommunUrl.UserMoney = info_Job.getString("us_money");                 
				}
			} catch (JSONException e) {
				LogUtils.Log2.verbose("Finals","解析JSON出错");
			}
         
         return CommunUrl.UserID;
    }
    
    /**
     * Scans /proc/cpuinfo line by line and stops at the first line containing one of three
     * markers, matched case-insensitively. Any read error returns false.
     */
    public static boolean isSpecialCpu()
    {
    	boolean bspecial = false;
		try {
			FileReader reader = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(reader);
			String info = "";
			while ((info=br.readLine()) != null){
				if(info.toUpperCase().contains("NVIDIA") || 
					info.toLowerCase().contains("pisces") ||
					info.toUpperCase().contains("MT6752"))
				{
					bspecial = true;
					break;
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};	    	
		
    	return bspecial;
    } 
    
    
    /**
     * Appends the line with a CRLF ending to log.txt in the crash directory, and only when
     * external storage is mounted. Seeking to the file length makes each write an append; failures
     * are ignored, and the default charset encodes the text.
     */
    public static void writeCrashLog(String s) {
    	s = s + "\r\n";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String fullPath = "/sdcard/crash/";
			String logName = fullPath + "log.txt";
			
			File dir = new File(fullPath);
			if (!dir.exists())
				dir.mkdirs();
			
			try {
				RandomAccessFile raf = new RandomAccessFile(logName, "rw");
				try {
					raf.seek(raf.length());
					raf.write(s.getBytes());
				} finally {
					raf.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
}
