/*
 * Brightness helpers over the system settings: setBrightness passes the value to AppUtils, and
 * isAutoBrightness reads the brightness mode, counting an unset mode as manual.
 * disableAutoBrightness writes manual mode, which needs permission to write system settings.
 */
package com.belrevo.lock.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

public class BrightnessUtils {

	public static void setBrightness(Activity activity, int brightness) {
		AppUtils.setScreenBrightness(activity, brightness);
	}

	public static boolean isAutoBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void disableAutoBrightness(Context context) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
}
