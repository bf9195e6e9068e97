/*
 * Starts the system uninstall screen for the given package through a delete intent on its package:
 * URI, launched in a new task.
 */
package com.belrevo.lock.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUninstaller {
    public static void uninstallApp(Context context, String pkg) {
        Uri uri = Uri.parse("package:" + pkg);
        Intent intent = new Intent(Intent.ACTION_DELETE,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
