/*
 * Shows a list of SubDevice entries, one row each with title and state text, inflating the row
 * layout only when no recycled view is offered and otherwise reusing the child lookups stored in
 * the view's tag.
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
import com.ralsanix.SubDevice;

import java.util.ArrayList;

public class SubDeviceAdapter extends BaseAdapter{
	private ArrayList<SubDevice> subDevices;
	private Context context;
	/**
	 * Keeps a reference to the caller's list rather than a copy, so the rows follow whatever that
	 * list holds when the view next redraws.
	 */
	public SubDeviceAdapter(Context context,ArrayList<SubDevice> subDevices){
		this.context =context;
		this.subDevices=subDevices;
	}
	@Override
	public int getCount() {
		return subDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return subDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id moves to a different device after an insertion or
		// removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubHolder holder = new SubHolder();
		// A newly inflated row caches its child views in a holder set as the tag, and a recycled
		// row fetches that holder instead, so the findViewById lookups run once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_activity_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.subDevice_iv);
			holder.tv_title = (TextView) convertView.findViewById(R.id.subDevice_tv_tip);
			holder.tv_state = (TextView) convertView.findViewById(R.id.subDevice_tv_state);
			convertView.setTag(holder);
		}else{
			holder = (SubHolder)convertView.getTag();
		}
		holder.tv_title.setText(subDevices.get(position).getDeviceTitle());
		holder.tv_state.setText(subDevices.get(position).getDeviceState());
		return convertView;
	}
	private class SubHolder {
		ImageView iv;
		TextView tv_state;
		TextView tv_title;
	}
}
