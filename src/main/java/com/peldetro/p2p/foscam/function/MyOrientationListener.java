/*
 * Keeps a portrait/landscape flag for an activity and lets two optional buttons force the screen
 * orientation. The buttons call setRequestedOrientation with the sensor-landscape or
 * sensor-portrait mode and set isPortraitMode to match. Between enableSensorOrientation and
 * disableSensorOrientation the listener receives accelerometer and magnetic readings. Each reading
 * stores the latest values, recomputes the rotation and updates isPortraitMode: from orientation
 * angles when a magnetic sensor exists, or from raw accelerometer values when it does not. The
 * sensor path only changes the flag and never calls setRequestedOrientation.
 */
package com.peldetro.p2p.foscam.function;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

public class MyOrientationListener implements SensorEventListener {
    private static final String TAG = "MyOrientationListener";

    private Activity mActivity;
    private SensorManager mSensorManager;

    /**
     * These start as zeros, so a rotation can be computed before both sensors have reported.
     */
    private float[] mAccelerometer = new float[3];
    private float[] mMagneticField = new float[3];
    private int mOrientation;
    private ImageView ivButton1,ivButton2;
    private Sensor[] mSensors;

    /**
     * Starts false; the buttons set it directly, and the sensor path flips it based on tilt.
     */
    private boolean isPortraitMode;   //是否是竖直向上状态

    public MyOrientationListener(Activity activity, ImageView ivButtonLand, ImageView ivButtonPort) {
        mActivity = activity;
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (ivButtonLand!=null) {
            this.ivButton1 = ivButtonLand;
            this.ivButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLandscape();
                }
            });
        }
        if (ivButtonPort!=null) {
            this.ivButton2 = ivButtonPort;
            this.ivButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPortrait();
                }
            });
        }
    }

    /**
     * Single-button form: the given view becomes the landscape button, and no portrait button is
     * wired.
     */
    public MyOrientationListener(Activity activity, ImageView ivButton1){
        this(activity,ivButton1,null);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Keeps a reference to the event's value array, not a copy, as plain assignment
                // does.
                mAccelerometer = sensorEvent.values;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticField = sensorEvent.values;
                break;
            default:
                break;
        }

        // Runs after either sensor reports and uses the most recent values from both.
        calculateOrientation();
    }

    /**
     * 横屏操作
     */
    private void onLandscape() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        isPortraitMode=false;
    }

    /**
     * 竖屏操作
     */
    private void onPortrait() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        isPortraitMode=true;
    }

    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        // Fills R from the gravity and geomagnetic vectors; getOrientation then writes azimuth,
        // pitch and roll, in radians, into values.
        SensorManager.getRotationMatrix(R, null, mAccelerometer, mMagneticField);
        // R为旋转矩阵
        SensorManager.getOrientation(R, values);

        // Nothing is evaluated unless the sensors are registered. mSensors[1] is null when the
        // device has no magnetic sensor, and that selects the accelerometer-only path.
        if (mSensors != null) {
            if (mSensors[1] == null) {
                calculateByAccelerometer(mAccelerometer);
            } else {
                calculateByOrientation(values);
            }
        }
    }

    /**
     * Reads values[0] and values[1] in m/s². Example: values[1] = 9.8 lies in (4, 10), so a false
     * flag becomes true. values[1] = 1 with values[0] = -3 turns a true flag false, unless the
     * requested orientation is already SCREEN_ORIENTATION_LANDSCAPE.
     */
    private void calculateByAccelerometer(float[] values) {
        final int currentOrientation = mActivity.getRequestedOrientation();

        // 屏幕竖直朝上状态且向左倾斜,标记为横屏
        if ((-2.0 < values[1] && values[1] <= 2.0) && values[0] < 0
                && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE&&isPortraitMode) {
            isPortraitMode=false;
        }else if ((4.0 < values[1] && values[1] <10.0)
                    && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT&&!isPortraitMode){
                isPortraitMode=true;
        }else if (-10.0< values[1]&&values[1]<-4.0 &&currentOrientation !=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT&&!isPortraitMode){
                isPortraitMode=true;
        }//屏幕竖直朝上状态且向右倾斜,保持竖屏标记
        else if ((-2.0 < values[1] && values[1] <= 2.0) && values[0] > 0
                && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE&&isPortraitMode) {
                isPortraitMode=true;
        }
    }

    /**
     * Angles are converted from radians to degrees first. Example: pitch 0° and roll -60° with the
     * flag true hit the first branch and set it false. Pitch 60° with the flag false sets it true.
     * Pitch 5° and roll 50° set a true flag false unless the requested orientation is reverse
     * landscape.
     */
    private void calculateByOrientation(float[] values) {
        float azimuth = (float) Math.toDegrees(values[0]);
        float pitch = (float) Math.toDegrees(values[1]);
        float roll = (float) Math.toDegrees(values[2]);

        final int currentOrientation = mActivity.getRequestedOrientation();

        // 屏幕竖直朝上状态且向左倾斜,标记为横屏
        if ((-10.0 < pitch && pitch <= 10.0) && roll < -40
                && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE&&isPortraitMode) {
            isPortraitMode=false;
        }else if ((40 < pitch && pitch < 90)
                && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT&&!isPortraitMode){
            isPortraitMode=true;
        }else if ((-90 < pitch && pitch < -40 )&&currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT&&!isPortraitMode){
            isPortraitMode=true;
        }//屏幕竖直朝上状态且向右倾斜,标记为横屏
        else if ((-10.0 < pitch && pitch <= 10.0) && roll > 40
                && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE&&isPortraitMode) {
            isPortraitMode=false;
        }
    }

    /**
     * getDefaultSensor returns null when the device lacks that sensor, and a null mSensors[1] is
     * what later switches calculations to the accelerometer path.
     */
    public void enableSensorOrientation() {
        // The guard prevents registering twice; the requested orientation is saved each time the
        // sensors are registered.
        if (mSensors == null) {
            mOrientation = mActivity.getRequestedOrientation();
            mSensors = new Sensor[2];
            mSensors[0] = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensors[1] = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            mSensorManager.registerListener(this, mSensors[0], SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mSensors[1], SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    public void disableSensorOrientation() {
        // mSensors is cleared after unregistering, so a later enableSensorOrientation call
        // registers again.
        if (mSensors != null) {
            mSensorManager.unregisterListener(this, mSensors[0]);
            mSensorManager.unregisterListener(this, mSensors[1]);
            mSensors = null;
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
