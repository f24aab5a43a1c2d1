/*
 * Shows each SingleDevice as an icon and its name. The icon comes from the device's type code,
 * whether it is virtual, which picks the shared icon set, and whether it is online. Type -1 is an
 * add-device tile with one fixed icon. update swaps in a new list reference and redraws.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.SingleDevice;

import java.util.List;

public class DevAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference; update replaces the reference rather than copying.
	 */
	private List<SingleDevice> devInfos;
	
	public DevAdapter(Context context, List<SingleDevice> devInfos) {
		this.devInfos = devInfos;
		this.context = context;
	}
	
	public void update(List<SingleDevice> devInfos){
		this.devInfos = devInfos;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SingleDevice.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call, but the else branch replaces it with the one
		// tagged on the reused view.
		InfoHolder infoHolder = new InfoHolder();
		
		if (convertView == null) {
			// Inflated with a null parent, so the row takes no layout params from the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.device, null);

			infoHolder.iv = (ImageView) convertView.findViewById(R.id.device_img);
			infoHolder.tv = (TextView) convertView.findViewById(R.id.device_tip);

			convertView.setTag(infoHolder);
		} else {
			infoHolder = (InfoHolder) convertView.getTag();
		}

		SingleDevice singleDevice=devInfos.get(position);
		// Type codes missing from both switches keep 0, and setImageResource(0) leaves the image
		// empty.
		int imgResId = 0;
		int type = devInfos.get(position).getType();

		// Both branches map the same type codes; only the icon set differs, with the virtual
		// branch using the shared variants.
		if (!singleDevice.getIsVirtual()) {
			switch (type) {
				case 1://温感仪
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device : R.mipmap.index_device_t1_offline;
				}
					break;
				case 4://温湿度传感器
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_lht201 : R.mipmap.index_device_lht201_offline;
				}
					break;
				case 3://环境质量监测仪
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_f1 : R.mipmap.index_device_f1_offline;
				}
					break;
				case 2://电子猫眼
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.device_cateye_online_logo : R.mipmap.device_cateye_offline_logo;
				}
					break;
				case 1002:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.ipc : R.mipmap.ipc_offline;
				}
					break;
				case 1001:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.ipc_ptz : R.mipmap.ipc_ptz_offline;
				}
					break;
				
				// Types 1101 and 1102 share one icon pair.
				case 1101:
				case 1102:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_foscamp2p : R.mipmap .index_device_foscamp2p_offline;
				}
					break;
				case 1103:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap. index_device_foscamptz : R.mipmap .index_device_foscamptz_offline;
				}
					break ;
				case 1104:
				{
					imgResId = singleDevice .getIsOnline() ? R.mipmap .index_device_foscamptz_2607 : R.mipmap .index_device_foscamptz_2607_offline;
				}
					break;
				// The add tile ignores online state.
				case -1://添加设备
					imgResId = R.mipmap.index_add;
					break;
			}
		} else {
			switch (type) {
				case 1://温感仪
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_share : R.mipmap.index_device_t1_offline_share;
				}
					break;
				case 4://温湿度传感器
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_lht201_share : R.mipmap.index_device_lht201_offline_share;
				}
					break;
				case 3://环境质量监测仪
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_f1_share : R.mipmap.index_device_f1_offline_share;
				}
					break;
				case 2://电子猫眼
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.device_cateye_shared_online_logo : R.mipmap.device_cateye_shared_offline_logo;
				}
					break;
				case 1002:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.ipc_share : R.mipmap.ipc_offline_share;
				}
					break;
				case 1001:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.ipc_ptz_share : R.mipmap.ipc_ptz_offline_share;
				}
				break;
				
				case 1101:
				case 1102:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_foscamp2p_share :R.mipmap.index_device_foscamp2p_share_offline;
				}
					break;
				case 1103:
				{
					imgResId = singleDevice.getIsOnline() ? R.mipmap.index_device_foscamptz_share : R.mipmap.index_device_foscamptz_share_offline;
				}
				break;
				case 1104:
				{
					imgResId = singleDevice .getIsOnline() ? R.mipmap .index_device_foscamptz_2607_share : R.mipmap .index_device_foscamptz_share_2607_offline;
				}
				
				break;
				case -1://添加设备
					imgResId = R.mipmap.index_add;
					break;
			}
		}
		
		infoHolder.iv.setImageResource(imgResId);
		// Every row, including the add tile, shows getName().
		infoHolder.tv.setText(singleDevice.getName());

		return convertView;
	}

	private class InfoHolder {
		private ImageView iv;
		private TextView tv;
	}

}
