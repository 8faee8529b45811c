package com.ixsatro.gameshow.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Detects a shake of the phone with the accelerometer. Readings closer together than
 * UPDATE_INTERVAL_TIME are skipped; for the others the change of acceleration since the last
 * reading, per time passed, is the shake speed, and a speed of SPEED_SHRESHOLD or more counts as a
 * shake: the phone vibrates and the listener is told.
 */
public class ShakeListener implements SensorEventListener {
    /** Smallest shake speed that counts, in (m/s²) per 10 s. */
    public static final int SPEED_SHRESHOLD = 3000;
    /** Smallest time between two readings that are compared, in ms. */
    public static final int UPDATE_INTERVAL_TIME = 70;
    /** Vibration on a shake, in ms; WobbleActivity cancels it when it handles the shake. */
    private static final long VIBRATE_TIME = 500;

    private final Context mContext;
    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;

    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    private boolean hasLast;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Starts listening to the accelerometer; with no accelerometer nothing is ever reported.
     */
    public void start() {
        // Reset so that after a stop and a restart the first reading is not compared with one
        // taken before the stop.
        hasLast = false;
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Unregisters this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // Before the first reading lastUpdateTime is 0, which makes this interval huge; hasLast
        // keeps that reading from being compared.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (hasLast && timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The first reading only sets the starting point.
        if (!hasLast) {
            hasLast = true;
            lastUpdateTime = currentUpdateTime;
            lastX = x;
            lastY = y;
            lastZ = z;
            return;
        }
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastUpdateTime = currentUpdateTime;
        lastX = x;
        lastY = y;
        lastZ = z;

        // Example: a change of 21 m/s² over 70 ms gives 21 / 70 * 10000 = 3000, just enough for a
        // shake.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_TIME);
            // The listener is called without a null check, so it must be set before start().
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
