/*
 * Tracks device tilt through the accelerometer and magnetic-field sensors and keeps a
 * portrait/landscape flag, while optional image buttons lock the activity to sensor-driven
 * landscape or portrait. enableSensorOrientation registers this listener for both sensors and
 * disableSensorOrientation unregisters them. The sensor array being non-null marks the enabled
 * state that both methods check. Each sensor event stores the newest reading and recomputes
 * orientation, using raw accelerometer thresholds when no magnetic sensor exists and pitch and
 * roll in degrees otherwise.
 */
package com.peldetro.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class MyOrientationListener implements
		SensorEventListener
{
	private static final String TAG = "MyOrientationListener";

	/**
	 * Activity whose requested orientation the calculations read and the button handlers set.
	 */
	private Activity mActivity;
	private SensorManager mSensorManager;
	private int mOrientation;

	/**
	 * Mode flag written both by the button handlers and by the sensor calculations.
	 */
	private boolean isPortraitMode;
	/**
	 * Zero vectors until the first event of each sensor type arrives.
	 */
	private float[] mAccelerometer = new float[3];
	private float[] mMagneticField = new float[3];
	/**
	 * Non-null only between enable and disable; index 0 is the accelerometer and index 1 the
	 * magnetic sensor, which is null on devices without one.
	 */
	private Sensor[] mSensors;

	private ImageView ivButton1;
	private ImageView ivButton2;

	/**
	 * Either button may be null, in which case it gets no click handler and its field stays null.
	 */
	public MyOrientationListener(Activity activity, ImageView ivButtonLand,
			ImageView ivButtonPort)
	{
		mActivity = activity;
		mSensorManager = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);

		if (ivButtonLand != null)
		{
			ivButton1 = ivButtonLand;
			ivButton1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onLandscape();
				}
			});
		}
		if (ivButtonPort != null)
		{
			ivButton2 = ivButtonPort;
			ivButton2.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onPortrait();
				}
			});
		}
	}

	public MyOrientationListener(Activity activity, ImageView ivButtonLand)
	{
		this(activity, ivButtonLand, null);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Each event replaces one reading with the event's own value array; other sensor types
		// change nothing but still trigger a recompute.
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				mAccelerometer = event.values;
				break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				mMagneticField = event.values;
				break;

			default:
				break;
		}

		calculateOrientation();
	}

	/**
	 * Locks to landscape but still lets the sensor choose between the two landscape directions.
	 */
	private void onLandscape()
	{
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		isPortraitMode = false;
	}

	private void onPortrait()
	{
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		isPortraitMode = true;
	}

	/**
	 * 激活方向感应
	 */
	public void enableSensorOrientation()
	{
		// Makes enabling idempotent, so a second call while enabled does not register the listener
		// twice.
		if (mSensors == null)
		{
			mOrientation = mActivity.getRequestedOrientation();

			mSensors = new Sensor[2];
			mSensors[0] = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensors[1] = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mSensorManager.registerListener(this, mSensors[0],
					SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(this, mSensors[1],
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 禁用方向感应
	 */
	public void disableSensorOrientation()
	{
		if (mSensors != null)
		{
			mSensorManager.unregisterListener(this, mSensors[0]);
			mSensorManager.unregisterListener(this, mSensors[1]);
			// Clearing the array allows re-enabling and makes calculateOrientation ignore events
			// that arrive late.
			mSensors = null;
		}
	}

	/**
	 * 计算屏幕方向
	 */
	private void calculateOrientation()
	{
		float[] values = new float[3];
		float[] R = new float[9];
		// Builds the rotation matrix from the gravity and geomagnetic vectors; getOrientation then
		// writes azimuth, pitch and roll in radians into values.
		SensorManager.getRotationMatrix(R, null, mAccelerometer, mMagneticField);
		SensorManager.getOrientation(R, values);

		if (mSensors != null)
		{
			// Without a magnetic sensor the matrix has no field data to work from, so the raw
			// accelerometer axes are used.
			if (mSensors[1] == null)
			{
				calculateByAccelerometer(mAccelerometer);
			} else
			{
				calculateByOrientation(values);
			}
		}
	}

	private void calculateByAccelerometer(float[] values)
	{
		int orientation = mActivity.getRequestedOrientation();

		// In m/s²: y in (−2, 2] with negative x counts as landscape, y in (4, 10) as upright
		// portrait, and y in (−10, −4) as upside-down portrait.
		if (-2 < values[1] && values[1] <= 2 && values[0] < 0)
		{// 横排
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& isPortraitMode)
			{
				isPortraitMode = false;
			}
		} else if (4 < values[1] && values[1] < 10)
		{// 正竖向上
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& !isPortraitMode)
			{
				isPortraitMode = true;
			}
		} else if (-10 < values[1] && values[1] < -4)
		{// 反竖向下
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& !isPortraitMode)
			{
				isPortraitMode = true;
			}
		}

		if (-2 < values[1] && values[1] <= 2 && values[0] > 0)
		{// 反横竖上
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& isPortraitMode)
			{
				isPortraitMode = true;
			}
		}
	}

	private void calculateByOrientation(float[] values)
	{
		// Angles are converted to degrees in place. Example: a roll of −1.2 rad becomes about
		// −68.8°, so with pitch 3° and the flag on portrait, the first test clears the flag.
		values[0] = (float) Math.toDegrees(values[0]);
		values[1] = (float) Math.toDegrees(values[1]);
		values[2] = (float) Math.toDegrees(values[2]);

		int orientation = mActivity.getRequestedOrientation();
		if (-10 < values[1] && values[1] <= 10 && values[2] < -40)
		{// 横排
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& isPortraitMode)
			{
				isPortraitMode = false;
				// Each branch returns after the first flag change, so the tests after it are
				// skipped.
				return;
			}
		}
		if (40 < values[1] && values[1] < 90)
		{// 正竖向上
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& !isPortraitMode)
			{
				isPortraitMode = true;
				return;
			}
		}
		if (-90 < values[1] && values[1] < -40)
		{// 反竖向下
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& !isPortraitMode)
			{
				isPortraitMode = true;
				return;
			}
		}

		if (-10 < values[1] && values[1] <= 10 && values[2] > 40)
		{// 反横竖上
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					&& isPortraitMode)
			{
				isPortraitMode = false;
				return;
			}
		}
	}
}
