/*
 * Static helpers for the lock screen: vibration, waking and unlocking, locking through device
 * admin, opening market and web pages, deciding whether the lock should show, and the exit dialog.
 * The decision methods read settings from the LTApplication singleton, so that instance must exist
 * before they are called. isAdminActive caches the policy manager and admin component in static
 * fields. cancelMode is shared state read by showExitDialog and DialogClickListener.
 */
package com.belrevo.lock.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvirel.plugin.Exit;
import com.belrevo.lock.R;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.receiver.LockScreenReceiver;
import com.belrevo.lock.view.window.ExitDialog;

public class LockUtils {
	/**
	 * Passed to startActivityForResult when asking for admin rights, so the calling activity can
	 * recognise the result.
	 */
	private static final int requestCode=1;
	/**
	 * Filled lazily by isAdminActive only; lockScreen uses its own local manager.
	 */
	static DevicePolicyManager policyManager=null;
	static ComponentName adminComponent=null;
	public static void vibrate(Context mContext) {
		
	    Vibrator vib = (Vibrator) mContext.getSystemService(Activity.VIBRATOR_SERVICE);
	    vib.vibrate(50);
	}
	/**
	 * 解锁
	 */
	 public static void unlockScreen(Context context) {
		 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		 // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, so releasing it at
		 // once still leaves the screen woken.
		 PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
			        | PowerManager.ACQUIRE_CAUSES_WAKEUP,"simpleTimer");
		 wl.acquire();
		 wl.release();
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
	        kl.disableKeyguard();
	  }
	/**
	 * 锁屏
	 */
    public static void lockScreen(Activity activity) {
        DevicePolicyManager policyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName adminReceiver = new ComponentName(activity, LockScreenReceiver.class);
        boolean admin = policyManager.isAdminActive(adminReceiver);
        // Without active admin rights the screen is not locked. The user is sent to grant them and
        // must trigger the lock again afterwards.
        if (admin) {
            policyManager.lockNow();
        } else {
            requestAdminPermission(activity, adminReceiver);
        }
    }
    
    private static void requestAdminPermission(Activity activity, ComponentName adminReceiver) {
        Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
        // The explanation text is shown to the user on the system screen that asks for admin
        // rights.
        i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "欢迎您的使用EasyLock！作者----lockdev\t   问题反馈 QQ：123456789");
        activity.startActivityForResult(i, requestCode);
    }
    
    public static boolean isAdminActive(Context mContext){
    	if(policyManager==null){
    		policyManager=(DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    	}
    	if(adminComponent==null){
    		adminComponent=new ComponentName(mContext,LockScreenReceiver.class);
    	}
    	return policyManager.isAdminActive(adminComponent);
    }
	public static boolean openAppMarket(Context context) {
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW);
		setMarketUri(intent, context);
		try {
			context.startActivity(intent);
			// Returns false on success and true when no activity could handle the intent, which is
			// how showMarketMissingToast decides to warn.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

	}
	public static void setMarketUri(Intent intent, Context context) {
		intent.setData(Uri.parse("market://details?id="
				+ context.getPackageName()));
	}
	public static void openUrl(Context context, String url) {
		// A null context or URL does nothing instead of starting an activity.
		if (context == null || url == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		AppUtils.setBrowserPackage(intent);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	public static boolean isScreenOn() {
		LTApplication app = LTApplication.getInstance();
		PowerManager pm = (PowerManager) app
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();

	}
	public static boolean isUnlocked() {
		LTApplication app = LTApplication.getInstance();
		// "Unlocked" here means that this app's own task is not the one on top.
		return !AppUtils.isTopAppSelf(app);

	}
	private static boolean isCurrentAppListed() {
		LTApplication app = LTApplication.getInstance();
		// The package name is wrapped in asterisks, so com.a is looked up as *com.a* and cannot
		// match inside *com.ab*.
		return app.getIgnoredApps().contains(
				"*" + getTopPackageName(app) + "*");

	}
	public static String getTopPackageName(Context context) {
		// The package comes from the base activity of the top task, not from the top activity.
		return AppUtils.getTopTask(context).baseActivity.getPackageName();
	}
	public static boolean isInTimeRange() {
		boolean result = false;
		LTApplication app = LTApplication.getInstance();
		if (app.isSleepEnabled()) {
			int minutes = AppUtils.getCurrentMinutes();
			int s = app.getSleepStart();
			int f = app.getSleepFinish();
			LogUtils.Log2.verbose("Time", s + "  " + minutes + " " + f);
			// 时间段跨过午夜时，把结束时间和当前时间顺延一天
			if (s > f) {
				f = f + 1440;
				if (minutes < s) {
					minutes = minutes + 1440;
				}
			}
			// Both bounds are exclusive, so the exact start or finish minute does not count as
			// inside the range.
			if (minutes > s && minutes < f) {
				result = true;
			}
			LogUtils.Log2.debug("Time", s + "  " + minutes + " " + f);
		}
		LogUtils.Log2.info("result", result);
		return result;
	}
	public static boolean shouldShowLock() {
			LTApplication app = LTApplication.getInstance();
			// There are three separate reasons to show the lock, and each one requires the screen
			// to be on; any one of them is enough.
			boolean flagA=app.isAppIgnored()&&isCurrentAppListed()&&isScreenOn();
			boolean flagB=isUnlocked() && app.isHorizontal() && isScreenOn();
			boolean flagC = app.isHengPing() && isRotated() && isScreenOn();
			return flagA||flagB||flagC;
	}
	public static boolean isRotated() {
			WindowManager windowManager = (WindowManager) LTApplication
					.getInstance()
					.getSystemService(Context.WINDOW_SERVICE);
			int rotation = 0;
			try {
				// A rotation of 0 is the display's natural orientation. If the lookup fails, the
				// value stays 0 and the screen is reported as not rotated.
				rotation = windowManager.getDefaultDisplay().getOrientation();
			} catch (Exception e) {
			}
			return rotation != 0;

		}
	/**
	 * When true, the exit dialog's cancel button dismisses it and Exit is created with isRun off.
	 * When false, that button opens the market instead.
	 */
	public static boolean cancelMode = false;
	public static void showExitDialog(Activity activity) {
		ExitDialog dialog;
		String cancelString;
		ExitAction exitAction = new ExitAction(activity);
		Exit mExit = new Exit(activity, exitAction, true);
		if(cancelMode){
			mExit.isRun=false;
		}
		dialog = new ExitDialog(activity, R.style.Dialog, !cancelMode);
		dialog.setClickListener(new DialogClickListener(dialog, mExit,
				activity));
		// The label reads "cancel" in cancel mode, otherwise it asks for a good rating.
		cancelString = cancelMode ? "取消" : "好评";
		dialog.cancelButton.setText(cancelString);
		dialog.show();
	}
	static void showMarketMissingToast(Context context) {
		// The toast, which says no app market is installed, shows only when openAppMarket returned
		// true.
		if (openAppMarket(context)) {
			// The toast shows only when openAppMarket found no handler.
			Toast.makeText(context, "手机上未安装应用市场！", Toast.LENGTH_SHORT).show();
		}
	}

}
