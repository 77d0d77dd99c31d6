/*
 * Reports device orientation from the rotation-vector sensor at a set interval. startPolling reads
 * the interval in seconds from the init result and schedules PollTask on a Timer; each run
 * installs a report callback and registers the sensor listener. The first sensor event after
 * registration updates azimuth, pitch and roll in degrees and fires the callback once; the
 * callback sends the report and unregisters the sensor on success or failure. The singleton keeps
 * the Activity it was first created with.
 */
package com.alrerix.uc.sensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.uc.common.AppSession;
import com.alrerix.uc.common.Logger;
import com.alrerix.uc.data.InitResult;
import com.alrerix.uc.report.RemoteReporter;

import java.util.Timer;
import java.util.TimerTask;

public class SensorPollingHelper {
    @SuppressLint("StaticFieldLeak")
    private static SensorPollingHelper instance;
    private final String tag = "SwPilingHelper";
    /**
     * The angles are stored as strings starting at "0"; when no sensor is available, the report is
     * sent with these last known or initial values.
     */
    private String azimuth = "0";
    private String pitch = "0";
    private String roll = "0"; //滚动角度

    private Timer timer;
    private PollTask pollTask;
    private final Activity activity;
    private SensorManager sensorManager;
    private Runnable changeCallback;
    /**
     * listening tracks whether the listener is registered; callbackFired lets the callback run at
     * most once per registration, and unregisterSensor resets both; they are accessed from both
     * the timer thread and the listener callback.
     */
    private volatile boolean listening, callbackFired;
    private SensorEventListener sensorListener;

    private SensorPollingHelper(Activity activity) {
        this.activity = activity;
        callbackFired = false;
    }
    /**
     * Double-checked creation; only the activity from the first call is kept, and later arguments
     * are ignored.
     */
    public static SensorPollingHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (SensorPollingHelper.class) {
                if (instance == null) {
                    instance = new SensorPollingHelper(activity);
                }
            }
        }
        return instance;
    }

    public void startPolling() {
        Log.i(tag, "startPolling: ........");
        //判断初始化接口是否配置了轮询时间，如果有则取出循环
        final InitResult initReturnData = AppSession.getInstance().getInitResult();
        if (initReturnData == null) {
            return;
        }
        String interval = initReturnData.getInterval(); //单位：秒
        if (TextUtils.isEmpty(interval)) {
            return;
        }
        if ("0".equals(interval)) {
            return;
        }
        // Interval "5" gives a period of 5 * 1000L = 5000 ms, and the long multiply keeps large
        // values from overflowing int; parseInt on a non-numeric string throws here, outside the
        // try.
        int intervalSeconds = Integer.parseInt(interval);
        // Stopping first leaves at most one timer running and unregisters any earlier listener.
        stopPolling();

        try {
            // 注册传感器监听器
            registerSensor(activity);
            // stopPolling has just set both fields to null, so a new Timer and PollTask are made
            // here; a cancelled TimerTask cannot be scheduled again.
            if (timer == null) {
                timer = new Timer();
            }
            if (pollTask == null) {
                pollTask = new PollTask();
            }
            // The first run starts at once (delay 0).
            timer.schedule(pollTask, 0, intervalSeconds * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPolling() {
        Log.i(tag, "stopPolling: ........");
        unregisterSensor(activity); //停止陀螺仪
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void reportPoint() {
        // Each call replaces the callback; if the listener is already registered and the callback
        // has not fired yet, the new callback runs on the next event.
        if (activity == null) return;
        setCallback(new Runnable() {
            @Override
            public void run() {
                Logger.log("listenSensorValue  run ... ");
                // Takes the angle strings as they are when the callback runs.
                final SensorReport online = new SensorReport(activity, "online", azimuth,
                        pitch, roll);
                RemoteReporter.report(online, new ICallback<String>() {

                    @Override
                    public void onPositive(String result) {
                        Log.i(tag, "onPositive: 打点成功");
                        Log.i(tag, "onPositive: 打点数据 = " +  online.toString());
                        Logger.log("onPositive: 打点成功");
                        unregisterSensor(activity); //停止陀螺仪
                    }

                    @Override
                    public void onNegative(Bundle result) {
                        Log.i(tag, "onPositive: 打点失败");
                        Logger.log("onPositive: 打点失败");
                        unregisterSensor(activity); //停止陀螺仪
                    }
                }, false);
            }
        });
        if(!listening) {
            registerSensor(activity);
        }
    }

    /**
     * 设置传感器数据回调
     */
    private void setCallback(Runnable callback) {
        Logger.log("listenSensorValue ========== ");
        changeCallback = callback;
    }

    /**
     * 卸载传感器
     */
    private void unregisterSensor(Activity activity) {
        // Resetting callbackFired lets the next registration fire the callback again.
        callbackFired = false;
        listening = false;
        if(sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * 注册传感器
     */
    private void registerSensor(Activity activity) {
        if(sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        // With no sensor service or no rotation-vector sensor, the callback runs at once with the
        // stored angles, no listener is registered and listening stays false.
        if(sensorManager == null) {
            if(changeCallback != null) {
                changeCallback.run();
            }
            return;
        }
        final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if(sensor == null) {
            if(changeCallback != null) {
                changeCallback.run();
            }
            return;
        }
        // A single listener instance is reused, so unregisterListener removes exactly the one that
        // was registered.
        if(this.sensorListener == null) {
            this.sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                        final float[] rotMat = new float[9];
                        // Rotation vector becomes a 3x3 matrix and then orientation in radians
                        // [azimuth, pitch, roll], which is turned into degrees; for example,
                        // orientation[1] of -π/2 gives pitch "-90.0".
                        SensorManager.getRotationMatrixFromVector(rotMat, event.values);
                        final float[] orientation = new float[3];
                        SensorManager.getOrientation(rotMat, orientation);
                        azimuth = String.valueOf(Math.toDegrees(orientation[0])); //偏航角
                        pitch = String.valueOf(Math.toDegrees(orientation[1]));   //俯仰角
                        roll = String.valueOf(Math.toDegrees(orientation[2]));    //滚动角度
                    }
                    // Fires once per registration; the callback reports without waiting and
                    // unregisters in its result handlers.
                    if(changeCallback != null && !callbackFired) {
                        callbackFired = true;
                        changeCallback.run();
                    }
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
        }
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        listening = true;
    }

    /**
     * Runs on the Timer thread; exceptions are caught because one that escaped would stop the
     * Timer and all later runs.
     */
    private class PollTask extends TimerTask {
        @Override
        public void run() {
            try {
                reportPoint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
