/*
 * Wraps SensorManager for the camera's accelerometer and gyroscope listeners, looking each sensor
 * up once, when the object is built. Each register call does nothing when the device lacks that
 * sensor. Every listener should be removed with the matching unregister call, which removes it
 * from that one sensor only.
 */
package com.jb.zcamera.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers the camera's listeners for the accelerometer (level and orientation) and the
 * gyroscope (steadiness). A device without a sensor simply gets no events.
 */
public class SensorTracker {

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor gyroscope;

    public SensorTracker(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no such sensor, which is why the
        // register methods check for null.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void registerAccelerometer(SensorEventListener listener) {
        if (accelerometer != null) {
            // SENSOR_DELAY_NORMAL delivers events less often than the SENSOR_DELAY_UI rate used
            // for the gyroscope.
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterAccelerometer(SensorEventListener listener) {
        // Removes the listener from the accelerometer only, so a listener also registered for the
        // gyroscope keeps getting gyroscope events.
        sensorManager.unregisterListener(listener, accelerometer);
    }

    public void registerGyroscope(SensorEventListener listener) {
        if (gyroscope != null) {
            sensorManager.registerListener(listener, gyroscope, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterGyroscope(SensorEventListener listener) {
        sensorManager.unregisterListener(listener, gyroscope);
    }
}
