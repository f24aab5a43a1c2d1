/*
 * Keeps the device list behind a lazily created singleton, fetches it over HTTP, filters it and
 * refreshes each camera's online status. reflashList asks the HTTP helper for one page. The
 * callbacks parse the JSON into the list and post Success or Fail to the caller's Handler.
 * updateDeviceList replaces the list, drops type-1999 entries and records each remaining device's
 * siren duration. scanUpdateIPC requests Ez info for every non-shared device with a camera serial
 * and notifies the listener at once. Each reply or failure lowers the pending count, and the
 * listener is notified again when that count reaches zero.
 */
package com.peldetro.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.peldetro.control.PushInfoManage;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.EzDevInfo;
import com.peldetro.data.SingleDevice;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 过滤显示的设备列表，<br>
 * 不显示 设备类型为：1999的设备 <br>
 * <br>
 * 获取Ez设备信息，通知上层业务：设备列表更新成功!
 */
public class PreDeviceHelper implements HttpUtil.OnHttpCallback
{
	/**
	 * Values used as the message what code posted to the refresh Handler.
	 */
	public static final int Success = 1;
	public static final int Fail = -1;

	private static String TAG = "PreDeviceHelper";
	private static PreDeviceHelper instance;
	private ArrayList<SingleDevice> mDeviceList;
	private Context mContext;
	private Handler mHandler;

	private OnPreDeviceHelperListener mPreDeviceHelperListener;

	/**
	 * Paging values sent as the start and limit query parameters; nothing in this class changes
	 * them.
	 */
	private int mStartRecord = 0;
	private int mLimit = 10;

	/**
	 * Ez info requests still pending from the latest scan; static, so it is shared by every
	 * handler the scan creates.
	 */
	private static int mDeviceCount;

	private PreDeviceHelper()
	{
	}

	public static PreDeviceHelper getI()
	{
		if (instance == null)
		{
			instance = new PreDeviceHelper();
		}
		return instance;
	}

	/**
	 * 更新设备列表
	 */
	public void updateDeviceList(ArrayList<SingleDevice> list)
	{
		if (mDeviceList == null)
			mDeviceList = new ArrayList<>();

		mDeviceList.clear();
		mDeviceList.addAll(list);
		mDeviceList = list;

		filterDevice();
	}

	/**
	 * 添加设备到设备列表
	 */
	public void addDeviceList(ArrayList<SingleDevice> list)
	{
		if (mDeviceList == null)
			mDeviceList = new ArrayList<>();

		mDeviceList.addAll(list);
		mDeviceList = list;
	}

	/**
	 * 获取设备列表
	 */
	public List<SingleDevice> getDeviceList()
	{
		if (mDeviceList == null)
		{
			mDeviceList = new ArrayList<>();
		}
		return mDeviceList;
	}

	/**
	 * 清除保存的所有设备信息
	 */
	public void clearAllDeviceInfo()
	{
		if (null != mDeviceList && 0 != mDeviceList.size())
			mDeviceList.clear();
	}

	/**
	 * 检查当前设备是否为Ez设备
	 */
	public void scanUpdateIPC()
	{
		// Reset so that the zero test in the handler counts only this scan's requests.
		mDeviceCount = 0;
		for (SingleDevice sd : mDeviceList)
		{
			String serial = sd.getIpcDeviceSerial();
			Lg.i(TAG, "检查当前设备是否为Ez设备");
			Lg.i(TAG, "Device Serial :" + serial);
			Lg.i(TAG, " 是否为分享设备：" + sd.getIsVirtual());

			// Devices without a serial, or shared ones, are skipped and not counted, so they never
			// delay the final notification.
			if (serial == null || serial.isEmpty() || sd.getIsVirtual())
				continue;

			mDeviceCount++;

			// Each request gets its own handler, which holds only a weak reference to this helper.
			EzDeviceHelper.getI().obtainEzDeviceInfo(serial,
					new PreDeviceHelperHandler<PreDeviceHelper>(this));
		}

		// 更新设备列表
		if (mPreDeviceHelperListener != null)
			mPreDeviceHelperListener.onDataEvent(
					EnumEvent.UpdateDeviceList.getEventCode(), mDeviceList);
	}

	/**
	 * An index at or past the end yields a new empty SingleDevice instead of an exception; a
	 * negative index still throws.
	 */
	public SingleDevice getSingleDevice(int index)
	{
		if (index < mDeviceList.size())
			return mDeviceList.get(index);
		return new SingleDevice();
	}

	/**
	 * Linear search by device id; returns null when no device matches.
	 */
	public SingleDevice getSingleDeviceForId(int id)
	{
		for (SingleDevice device : mDeviceList)
		{
			if (device.getDeviceId() == id)
				return device;
		}
		return null;
	}

	public boolean isVirtual(int index)
	{
		return mDeviceList.get(index).getIsVirtual();
	}

	/**
	 * 更新设备列表
	 */
	public void reflashList(final Handler handler)
	{
		// The Handler is kept for the later HTTP callbacks; with a null handler, results are
		// parsed but never posted.
		mHandler = handler;
		HashMap<String, String> map = new HashMap<>();
		map.put("start", mStartRecord + "");
		map.put("limit", mLimit + "");

		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		httpUtil.Get("devices", map, 704,
				MySampleDate.get().getStringValue("ToKen"));
	}

	@Override
	public void onSuccess(int type, String response, int HttpCode)
	{
		// A successful response replaces the whole list with the parsed page without running
		// filterDevice.
		mDeviceList = JsonHelper.parseList(response,
				SingleDevice.class);
		sendMsg(Success, mDeviceList);
	}

	@Override
	public void onError(int type, String response, int HttpCode)
	{
		sendMsg(Fail, response);
	}

	private void sendMsg(int status, Object obj)
	{
		if (mHandler == null)
			return;

		Message msg = Message.obtain();
		msg.what = status;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public void setPrDeviceHelperListener(OnPreDeviceHelperListener listener)
	{
		mPreDeviceHelperListener = listener;
	}

	/**
	 * 过滤显示的设备列表
	 */
	private void filterDevice()
	{
		if (mDeviceList == null || mDeviceList.size() == 0)
		{
			return;
		}
		// Walks backwards so that a removal does not shift entries that have not been visited yet.
		for (int i = mDeviceList.size() - 1; i >= 0; i--)
		{
			SingleDevice device = mDeviceList.get(i);
			if (device.getType() == 1999)
			{
				mDeviceList.remove(device);
			} else
			{
				// Each remaining device records its siren duration in the shared alarm-time map,
				// keyed by device id, overwriting any earlier value.
				PushInfoManage.DEVICE_ALARM_TIME.put(device.getDeviceId(),
						device.getSirenDuration());
			}
		}
	}

	/**
	 * 用以跟上层通信设备列表更新情况
	 */
	public interface OnPreDeviceHelperListener
	{
		public void onDataEvent(int eventType, List<SingleDevice> deviceList);
	}

	/**
	 * Non-static, so it reaches mDeviceList and the listener directly; the weak-reference check
	 * only stops handling once the helper is gone.
	 */
	private class PreDeviceHelperHandler<T> extends Handler
	{
		private WeakReference<T> reference;

		public PreDeviceHelperHandler(T value)
		{
			reference = new WeakReference<>(value);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (reference.get() == null)
			{
				return;
			}

			// GetEzDeviceInfo carries an EzDevInfo payload, and BaseException marks a failed
			// lookup.
			EnumEvent enumEvent = EnumEvent.intMapValue(msg.what);
			switch (enumEvent)
			{
				case GetEzDeviceInfo:
					Lg.i(TAG, "message :" + enumEvent);

					EzDevInfo ezDevInfo = (EzDevInfo) msg.obj;
					if (ezDevInfo == null)
						return;

					Lg.i(TAG, "EzDevInfo :" + ezDevInfo.toString());
					String serial = ezDevInfo.getDeviceSerial();
					
					// Every device with a matching camera serial gets the online flag; an isOnline
					// value of 1 means online.
					for (SingleDevice sd : mDeviceList)
					{
						if (sd.getIpcDeviceSerial() != null
								&& !sd.getIpcDeviceSerial().isEmpty()
								&& serial.equals(sd.getIpcDeviceSerial()))
						{
							sd.setIsOnline(ezDevInfo.getIsOnline() == 1);
						}
					}
					// Example: three qualifying devices set the count to 3, and after two
					// successes and one failure it reaches 0, so the listener gets the updated
					// list.
					mDeviceCount--;
					if (mPreDeviceHelperListener != null && mDeviceCount == 0)
						mPreDeviceHelperListener
								.onDataEvent(
										EnumEvent.UpdateDeviceList.getEventCode(),
										mDeviceList);
					break;

				case BaseException:
					mDeviceCount--;
					Lg.e(TAG, "获取Ez设备信息失败!");
					if (mPreDeviceHelperListener != null && mDeviceCount == 0)
						mPreDeviceHelperListener
								.onDataEvent(
										EnumEvent.UpdateDeviceList.getEventCode(),
										mDeviceList);
					break;

				default:
					break;
			}
		}
	}
}
