/*
 * Delivers device azimuth, pitch and roll in degrees to one listener while registered. start()
 * registers a listener on the orientation sensor at UI rate, and stop() unregisters it. Each
 * reading goes through isFiltered, which drops zero-azimuth and near-duplicate readings and
 * remembers the last reading that passed. A second listener builds the same three angles from
 * accelerometer and magnetometer readings through a rotation matrix and feeds them through the
 * same filter and notify steps.
 */
package com.tencent.qtcf.grabzone.models;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 智能手机的方向检测.
 */
public class OrientationDetector {

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * The last reading that got through the filter; every new reading is compared against it.
     */
    private float[] lastValues;
    private OnOrientationChangedListener listener;

    public interface OnOrientationChangedListener {
        /**
         * 方向变化事件.
         * @param azimuth 方位值, 0或360:正北,90:正东,180:正南;270:正西
         * @param pitch 俯仰值, -180~0~180
         * @param roll 滚转值, -90~0~90
         */
        void onOrientationChanged(float azimuth, float pitch, float roll);
    }

    public OrientationDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean start() {
        return registerSensor();
    }

    public void stop() {
        unregisterSensor();
    }

    public boolean registerSensor() {
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Reports whether registration succeeded; the sensor is re-fetched on every call.
        return sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterSensor() {
        sensorManager.unregisterListener(orientationListener);
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    private void notifyOrientation(float[] values) {
        if (listener != null) {
            // Values are in sensor order: azimuth, pitch, roll.
            listener.onOrientationChanged(values[0], values[1], values[2]);
        }
    }

    private boolean isFiltered(float[] values) {
        // A reading with azimuth exactly 0 is always dropped and does not become the new
        // reference.
        if (values[0] == 0) {
            return true;
        }

        // The first nonzero reading passes and becomes the reference.
        if (lastValues == null) {
            lastValues = values;
            return false;
        }

        // 通过精度测试才会更新.
        float deltaAzimuth = Math.abs(values[0] - lastValues[0]);
        float deltaPitch = Math.abs(values[1] - lastValues[1]);
        float deltaRoll = Math.abs(values[2] - lastValues[2]);

        // 异常值过滤
        if ((deltaAzimuth > 361 || deltaAzimuth < 1) && (deltaPitch > 361 || deltaPitch < 1) && (deltaRoll > 361 || deltaRoll < 1)) {
            return true;
        }

        // The reference moves only on a passing reading, so slow drift builds up until one axis
        // differs by at least 1 degree from the last reading that passed.
        lastValues = values;
        return false;
    }

    /**
     * 使用的是已废弃的方向传感器.
     */
    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Copying into a fresh array keeps the stored lastValues separate from the event's own
            // array.
            float[] values = new float[]{event.values[0], event.values[1], event.values[2]};
            if (!isFiltered(values)) {
                notifyOrientation(values);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Holds the latest accelerometer and magnetometer arrays and computes orientation only once
     * both have arrived.
     */
    private SensorEventListener fusedListener = new SensorEventListener() {

        private float[] gravity;
        private float[] geomagnetic;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;
            }

            if (geomagnetic == null || gravity == null) {
                return;
            }

            float[] orientation = computeOrientation();

            if (!isFiltered(orientation)) {
                notifyOrientation(orientation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private float[] computeOrientation() {
            float oz[] = new float[3];
            float R[] = new float[9];
            // getOrientation fills azimuth, pitch and roll in radians from the rotation matrix;
            // they are converted to degrees to match the values of the orientation-sensor path.
            SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
            SensorManager.getOrientation(R, oz);
            oz[0] = (float)Math.toDegrees(oz[0]);
            oz[1] = (float)Math.toDegrees(oz[1]);
            oz[2] = (float)Math.toDegrees(oz[2]);
            return oz;
        }
    };
}
