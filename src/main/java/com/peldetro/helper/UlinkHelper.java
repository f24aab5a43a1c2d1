/*
 * Finds and opens ULINK devices through the native library, behind a context-bound singleton.
 * Construction starts the native layer with a server address and an ID built from the phone's
 * Wi-Fi MAC. onScanDevList posts a runnable that reads the native device list. A null read retries
 * two seconds later through the handler. A non-null read maps each PID to its MAC, adds new
 * devices to the list, notifies the scan listener and stops. onSelectDev then picks from that
 * list, onOpenDev opens the chosen device with the stored key, and getDevDataList exposes the list
 * as DevData entries.
 */
package com.peldetro.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.peldetro.DevBasicClass;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.DevData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 移动端ULINK设备 扫描配对 监听解析器
 * <p>
 * 使用：
 * <p>
 * 1.监听WIFI模块 2.调用onSetWifiInfo(ssid, password);注入WIFI 3.开始配对,
 * onScanDevList()
 */
public class UlinkHelper extends DevBasicClass
{
	private static String TAG = "UlinkHelper";
	private static UlinkHelper instance;

	/**
	 * Null until onSelectDev succeeds; onOpenDev returns −1 while it is null.
	 */
	private UlinkPidDev mDev;

	private Context mContext;

	private String SSid;
	private String SSidPassword;

	private String mKey = "0000000000000000";

	/**
	 * Devices found so far, unique by their four ID words; it grows across scans and is never
	 * cleared here.
	 */
	private ArrayList<UlinkPidDev> mDevList;

	/**
	 * Static so that the static ScanHandler can repost the same runnable.
	 */
	private static DevScanRunnable mDevListRunnable;
	private ScanHandler scanHandler;

	private DeviceScanListing deviceScanListing;

	/**
	 * Keyed by the PID string, so when two devices share a PID only the last MAC is kept.
	 */
	private HashMap<String, String> mDevMap;// 扫描到的设备列表

	private UlinkHelper(Context context)
	{
		super(context);
		mContext = context;
		mDevMap = new HashMap<>();
		initial();
	}

	/**
	 * 开始扫描配对设备
	 */
	@Override
	public void onScanDevList()
	{
		// Each call replaces the previous runnable and handler, and the first read runs after 1
		// ms.
		mDevListRunnable = new DevScanRunnable(this);
		scanHandler = new ScanHandler();
		scanHandler.postDelayed(mDevListRunnable, 1);
	}

	/**
	 * 停止扫描配对设备
	 */
	@Override
	public void onStopDevScan()
	{
		Lg.i(TAG, "停止对设备扫描述！");
		// Removes only the runnable currently stored; onScanDevList must have run first, otherwise
		// scanHandler is null.
		scanHandler.removeCallbacks(mDevListRunnable);
	}

	/**
	 * 注入wifi账号密码
	 */
	@Override
	public void onSetWifiInfo(String ssid, String ssidPassword)
	{
		SSid = ssid;
		SSidPassword = ssidPassword;
	}

	/**
	 * 打开设备
	 */
	@Override
	public int onOpenDev()
	{
		if (mDev == null)
			return -1;
		
		// The two 32-bit words become 16 lowercase hex digits; for example, 0x1a and 0xff give
		// "0000001a000000ff".
		String devId = String.format("%08x%08x", mDev.getDev0(),
				mDev.getDev1());
		Lg.i(TAG, "打开设备的keyType:" + mDev.getKeytype());
		Lg.i(TAG, "打开设备的ID:" + devId + "   key:" + mKey);

		int result = UlinkNative.ulinkOpen(devId, mKey);
		// A native result of 0 means the open failed; any other value is logged and returned
		// unchanged.
		if (result == 0)
		{
			Lg.e(TAG, "打开设备失败!");
		}
		else
		{
			Lg.i(TAG, "打开设备状态：" + result);
		}
		return result;
	}

	/**
	 * 定位当前设备
	 */
	@Override
	public void onSelectDev(int position)
	{
		// A position at or past the end leaves the current selection unchanged; a negative
		// position still throws.
		if (mDevList.size() == 0 || position >= mDevList.size())
			return;
		mDev = mDevList.get(position);
	}

	/**
	 * 设置监听 返回扫描设备列表
	 * 
	 * @param deviceScanListing
	 */
	public void setOnDeviceScanListing(DeviceScanListing deviceScanListing)
	{
		this.deviceScanListing = deviceScanListing;
	}

	/**
	 * 初始化
	 */
	public static UlinkHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new UlinkHelper(context);
		}

		return instance;
	}

	private void initial()
	{
		mDevList = new ArrayList<>();
		// ulink服务器的地址
		String addr = "p2p.vlinks.cn";

		// 取得手机的mac地址
		WifiManager wifiMan = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		String phoneMacAddress = wifiInfo.getMacAddress();
		Log.i(TAG, "移动端的mac:" + phoneMacAddress);
		String uuidHead = "0000";
		// Colons are stripped and four zeros prepended, so "aa:bb:cc:dd:ee:ff" becomes
		// "0000aabbccddeeff" before it is passed to ulinkInit.
		String phoneMac = uuidHead + phoneMacAddress.replace(":", "");

		// 初始化
		int rets = UlinkNative.ulinkInit(addr, phoneMac);
		Log.i(TAG, "ulinkInit:" + rets);
	}

	// 返回交互层
	@Override
	public ArrayList<DevData> getDevDataList()
	{
		ArrayList<DevData> list = new ArrayList<>();
		if (mDevList == null)
			return list;

		for (int i = 0; i < mDevList.size(); i++)
		{

			// Formats PID and device words the same way as onOpenDev, as 16 hex digits each.
			String DType = String.format("%08x%08x", mDevList.get(i).getPid0(),
					mDevList.get(i).getPid1());

			String mac = String.format("%08x%08x", mDevList.get(i).getDev0(),
					mDevList.get(i).getDev1());
			DevData data = new DevData();
			data.setPId(DType);
			data.setMacStr(mac);
			list.add(data);
		}
		return list;
	}

	// 只添加尚未在列表中的设备
	private void filterDev(ArrayList<UlinkPidDev> list)
	{
		// Reset after each candidate, so every device in the list is checked from scratch.
		int exists = 0;
		for (int i = 0; i < list.size(); i++)
		{
			UlinkPidDev dev = list.get(i);
			for (int j = 0; j < mDevList.size(); j++)
			{
				if (dev.getDev0() == mDevList.get(j).getDev0()
						&& dev.getDev1() == mDevList.get(j).getDev1()
						&& dev.getPid0() == mDevList.get(j).getPid0()
						&& dev.getPid1() == mDevList.get(j).getPid1())
				{
					exists = 1;
				}
			}
			if (exists == 0)
			{
				mDevList.add(dev);
				// The listener fires once for each newly added device, and again from the runnable
				// after filterDev returns.
				if (deviceScanListing != null)
					deviceScanListing.onSuccess(mDevMap);
			}
			exists = 0;
		}
	}

	private class DevScanRunnable implements Runnable
	{
		private WeakReference<UlinkHelper> reference;

		public DevScanRunnable(UlinkHelper ulinkHelper)
		{
			reference = new WeakReference<>(ulinkHelper);
		}

		@Override
		public void run()
		{
			if (reference.get() == null)
			{
				Log.e(TAG, "DevScanRunnable is exit");
				return;
			}

			// Reads up to 64 entries; a null result means nothing is available yet.
			ArrayList<UlinkPidDev> pidList = UlinkNative.readPidList(64);
			if (pidList != null)
			{
				Lg.i(TAG, "已扫描述到的设备数量:" + pidList.size());
				for (int i = 0; i < pidList.size(); i++)
				{
					String mac = String.format("%08x%08x",
							pidList.get(i).getDev0(), pidList.get(i).getDev1());
					String pid = String.format("%08x%08x",
							pidList.get(i).getPid0(), pidList.get(i).getPid1());

					Lg.i(TAG, "设备[" + i + "] MAC:" + mac);
					Lg.i(TAG, "设备[" + i + "] PID:" + pid);

					mDevMap.put(pid, mac);
				}
				filterDev(pidList);
				if (deviceScanListing != null)
					deviceScanListing.onSuccess(mDevMap);

				// A non-null read ends the scan; only a null read keeps the polling loop going.
				onStopDevScan();
			}
			else
			{
				// Message 1 makes ScanHandler repost the runnable after 2000 ms, which gives a
				// two-second poll.
				scanHandler.sendEmptyMessage(1);
			}
		}
	}

	private static class ScanHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				Lg.i(TAG, "Sequential scanning.....");
				postDelayed(mDevListRunnable, 2000);
			}
		}
	}

	public interface DeviceScanListing
	{
		public void onSuccess(HashMap<String, String> devMap);
	}
}
