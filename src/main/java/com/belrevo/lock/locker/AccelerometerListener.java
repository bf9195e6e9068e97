/*
 * Detects shakes from the accelerometer and, while the screen is on and shaking is enabled, flips
 * the application's light option. It can also vibrate and notify a shared static handler. The
 * constructor registers the listener, and unregister stops delivery. Accepted samples are spaced
 * at least 70 ms apart; each one is compared with the previous sample, and the change rate is
 * checked against a threshold set by the shake adjustment.
 */
package com.belrevo.lock.locker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.util.LogUtils;

public class AccelerometerListener implements SensorEventListener {
	private static final String TAG = "AccelerometerSensorEventListener";
	
	private Context context;
	private Sensor sensor;
	private SensorManager sensorManager;
	private LTApplication app;
	
	/**
	 * Static, so one handler set through setHandler is shared by every instance; when it is null,
	 * no notification is sent.
	 */
	private static Handler sHandler;
	
	public static void setHandler(Handler handler) {
		sHandler = handler;
	}
	
	private float lastX, lastY, lastZ;
    private long lastSampleTime;
    private long lastShakeTime;
    private long lastTriggerTime;

    private final long SAMPLE_INTERVAL_MS = 70;

    // 晃动冷却时间 (毫秒)
    private static final int MIN_INTERVAL_MS = 1000;
	
    private final int BASE_THRESHOLD = 1250;
    
    public AccelerometerListener(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.app = LTApplication.getInstance();
        sensorManager = (SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
        
        LogUtils.Log2.debug(TAG, " - - 取消注册加速传感器 accuracy: - - - " );
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    	
     	long now = System.currentTimeMillis();

        // 每 3 秒刷新一次时间戳
        if (now - lastShakeTime > 3000) {
            lastShakeTime = now;
        }
       
        // 采样频率控制
        long delta = now - lastSampleTime;
        // Keeps delta at 70 ms or more, so the division below never sees zero.
        if (delta < SAMPLE_INTERVAL_MS) {
            return;
        }
        lastSampleTime = now;

        float curX = event.values[0];
        float curY = event.values[1];
        float curZ = event.values[2];

        // The first sample is compared with zeros, and because lastSampleTime starts at 0 its
        // delta is the whole epoch time, so its rate comes out near zero.
        float dx = curX - lastX;
        float dy = curY - lastY;
        float dz = curZ - lastZ;

        lastX = curX;
        lastY = curY;
        lastZ = curZ;

        // 获取调节参数
        int  level  = LTApplication.getInstance().getShakeAdjust();
        // Adjustment 50 gives 1250, and each step adds 5, so 0 gives 1000 and 100 gives 1500.
        // Against this, a change of 15 on one axis over 100 ms rates 15 / 100 * 10000 = 1500.
        int  limit  = (int)(BASE_THRESHOLD + (level - 50) / 100.0 * 500);
        
        // 加速度计算（归一化）
        double accelerationMagnitude =
                Math.sqrt(dx * dx + dy * dy + dz * dz) / delta * 10000;
        
        if(!LockUtils.isScreenOn())
		{
        	limit = limit/20;
		}

        LogUtils.Log2.error(TAG, level + "    ===log===   " + limit + "  ====  " + accelerationMagnitude);
        
        // 加速度阈值判断
        if (LockUtils.isScreenOn() && accelerationMagnitude >= limit) {
        	// 防误操作检查
        	long nowDetect = System.currentTimeMillis();
        	if (nowDetect - lastTriggerTime < MIN_INTERVAL_MS) {
        		LogUtils.Log2.debug(TAG, "防止误操作"  );
        		return;
        	}else
            {
            	// The cooldown starts before the enabled check, so a shake with the option off
            	// still blocks the next second.
            	lastTriggerTime = nowDetect;
            	
            	 // 状态变更：light 开关
                if (app.isShakeEnabled() && LockUtils.isScreenOn())
                {
                	 //切换 light 状态
                	 app.setLightEnabled(!app.isLightOn());
                     
                	 if (app.isShockEnabled()) {
                     	LockUtils.vibrate(context);
                     }
                	 
                	 // 通知 Handler
                	 if(sHandler!=null)
                		 sHandler.sendEmptyMessage(AppConstants.MSG_LIGHT_CHANGED);
                }
			}
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogUtils.Log2.debug(TAG, "注册加速传感器 accuracy:" + accuracy );
    }
}
