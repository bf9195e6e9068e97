/*
 * Handles any uncaught exception once init has installed it as the process-wide default handler.
 * On a crash it prints the trace, fills a shared map with the app version and the Build fields,
 * and writes that map with the stack trace to a timestamped file in external storage. It then
 * starts a background reporter and, when handleException accepts the throwable, waits three
 * seconds, opens the home screen and kills the process. init must run before any crash, because it
 * supplies the Context used for collection and for the home intent, and it records the earlier
 * handler.
 */
package com.belrevo.lock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
	public static final String TAG = "CrashHandler";  
    
    //系统默认的UncaughtException处理类   
    private Thread.UncaughtExceptionHandler defaultHandler;   
    //CrashHandler实例  
    private static CrashHandler instance = new CrashHandler();  
    //程序的Context对象  
	Context context;
   /** 保证只有一个CrashHandler实例 */  
    private CrashHandler(){}  
    
    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {    
        // The single instance is created eagerly when the class loads, so every caller shares one
        // Context, one map and one prior handler.
        return instance;    
    }    
    
    public void init(Context context) {  
        this.context=context;
        // The earlier handler is saved before this one replaces it, so a throwable that
        // handleException declines can still be passed on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();    
        Thread.setDefaultUncaughtExceptionHandler(this);    
    }  
       
    /** 
     * 当UncaughtException发生时会转入该重写的方法来处理 
     */  
    public void uncaughtException(Thread thread, Throwable ex) {
    	ex.printStackTrace();
    	// Collection must come before saving, because saveCrashInfoToFile only formats whatever is
    	// already in deviceInfo.
    	collectDeviceInfo(context);
    	saveCrashInfoToFile(ex);
        if (!handleException(ex) && defaultHandler != null) {    
            //如果自定义的没有处理则让系统默认的异常处理器来处理    
            defaultHandler.uncaughtException(thread, ex);    
        } else {    
            //如果处理了，等待3秒后回到桌面并结束进程  
            try {    
                // The pause gives the reporter started in handleException about three seconds to
                // run before the process is killed.
                Thread.sleep(3000);    
            } catch (InterruptedException e) {  
                LogUtils.Log2.debug(TAG, "error : " + e.getMessage());  
            }
            Intent intent = new Intent(Intent.ACTION_MAIN); 
            intent.addCategory(Intent.CATEGORY_HOME); 
            // NEW_TASK is needed because the stored Context may be the application context rather
            // than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            context.startActivity(intent); 
            android.os.Process.killProcess(android.os.Process.myPid());    
            System.exit(1);     
        }    
    }    
       
    /** 
     * 自定义错误处理,启动后台线程处理该异常
     *  
     * @param ex 
     * @return true 代表处理该异常，不再向上抛异常， false代表不处理该异常
     */  
    private boolean handleException(Throwable ex) {  
        if (ex == null ) {    
            return false;    
        }   
        
        // The reporter gets this handler and is started rather than run inline, so the crashing
        // thread only waits through the sleep above.
        new CrashReporter(this).start();
        
        return true;    
    }  
    
    /**
     * Shared by collectDeviceInfo and saveCrashInfoToFile; keys are field names, so collecting
     * again overwrites values instead of adding duplicates.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();  
    /**
     * Uses dashes instead of colons, so the formatted time can go straight into a file name.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");      
    
    public void collectDeviceInfo(Context context) {    
        try {    
            PackageManager pm = context.getPackageManager();    
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);    
            if (pi != null) {    
                // A missing versionName is stored as the text "null" so that the map never holds a
                // null value.
                String versionName = pi.versionName == null ? "null" : pi.versionName;    
                String versionCode = pi.versionCode + "";    
                deviceInfo.put("versionName", versionName);    
                deviceInfo.put("versionCode", versionCode);    
            }    
        } catch (PackageManager.NameNotFoundException e) {  
            LogUtils.Log2.debug(TAG, "an error occured when collect package info" + " : " + e);   
        }    
        Field[] fields = Build.class.getDeclaredFields();     
        for (Field field : fields) {     
            try {    
                field.setAccessible(true);    
                // Build's fields are static, so get(null) reads them; any field that throws, for
                // example a null value on toString, is logged and skipped.
                deviceInfo.put(field.getName(), field.get(null).toString());    
                LogUtils.Log2.info(TAG, field.getName() + " : " + field.get(null));   
            } catch (Exception e) {    
                LogUtils.Log2.debug(TAG, "an error occured when collect crash info " + e.getMessage());   
            }     
        }    
    }    
    
    private String saveCrashInfoToFile(Throwable ex) {   
        StringBuffer sb = new StringBuffer();    
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {    
            String key = entry.getKey();    
            String value = entry.getValue();    
            sb.append(key + "=" + value + "\n");    
        }    
            
        Writer writer = new StringWriter();    
        PrintWriter printWriter = new PrintWriter(writer);    
        ex.printStackTrace(printWriter);   
        // Each cause in the chain is also printed in turn, so nested exceptions appear after the
        // top-level trace.
        Throwable cause = ex.getCause();     
        while (cause != null) {     
            cause.printStackTrace(printWriter);     
            cause = cause.getCause();     
        }     
        printWriter.close();     
        String result = writer.toString();    
        sb.append(result);    
        try {    
            long timestamp = System.currentTimeMillis();      
            String time = dateFormat.format(new Date());    
            // The name joins the app version, the formatted time and the raw millisecond count, so
            // two crashes in the same second still get distinct files.
            String fileName = "LTLock-" + AppUtils.getAppVersionName() + "-" + time + "——"+ timestamp + ".txt";      
            // When external storage is not mounted, nothing is written, yet the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    
                File dir = new File(Environment.getExternalStorageDirectory(), "crashlog");    
                if (!dir.exists()) {    
                    dir.mkdirs();    
                }    
                FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);   
                // The finally block closes the stream even when the write fails; that failure then
                // reaches the catch below.
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }   
            return fileName;    
        } catch (Exception e) {   
            // Any failure while naming or writing the file is logged, and the method returns null.
            LogUtils.Log2.debug(TAG, "an error occured while writing file..." + e.getMessage());   
        }    
        return null;    
    }  
}
