package com.wq.runlibrary.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Steps from the accelerometer: the magnitude of the acceleration swings above the earth's
 * gravity and back below it once a step. A swing counts as a step when it peaks above PEAK after
 * dipping below VALLEY, and at least MIN_STEP_MS after the last step. Each step is reported as a
 * delta of 1.
 */
public class StepAccelerometer implements SensorEventListener {

    public interface StepInListener {
        void onChange(int stepdelta);
    }

    static final float PEAK = 11.0f;
    static final float VALLEY = 8.5f;
    static final long MIN_STEP_MS = 200;

    private StepInListener listener;
    private boolean belowValley = true;
    private long lastStepNs = Long.MIN_VALUE / 2;

    public void setStepInLister(StepInListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude < VALLEY) {
            belowValley = true;
        } else if (magnitude > PEAK && belowValley
                && event.timestamp - lastStepNs >= MIN_STEP_MS * 1000000L) {
            belowValley = false;
            lastStepNs = event.timestamp;
            if (listener != null) {
                listener.onChange(1);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
