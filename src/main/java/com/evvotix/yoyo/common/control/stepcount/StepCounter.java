package com.evvotix.yoyo.common.control.stepcount;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts steps from the accelerometer: a step is a rise of the acceleration's magnitude above
 * HIGH after it fell below LOW, at most one every MIN_INTERVAL_MS.
 */
public class StepCounter implements SensorEventListener {

    /** Told the running total after each step. */
    public interface StepListener {
        void onStep(int steps);
    }

    static final float HIGH = 11.5f;
    static final float LOW = 9.0f;
    static final long MIN_INTERVAL_MS = 250;

    /** While false (paused), swings are not counted. */
    public boolean flag = true;

    private StepListener listener;
    private boolean armed = true;
    private long lastStepAt;
    private int steps;

    public void setStepListener(StepListener listener) {
        this.listener = listener;
    }

    /** Continues counting from a total kept elsewhere, e.g. a restored run's. */
    public void setStepCount(int steps) {
        this.steps = steps;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        onAcceleration((float) Math.sqrt(x * x + y * y + z * z), event.timestamp / 1000000L);
    }

    void onAcceleration(float magnitude, long timeMs) {
        if (magnitude < LOW) {
            armed = true;
        } else if (flag && magnitude > HIGH && armed && timeMs - lastStepAt >= MIN_INTERVAL_MS) {
            armed = false;
            lastStepAt = timeMs;
            steps++;
            if (listener != null) {
                listener.onStep(steps);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
