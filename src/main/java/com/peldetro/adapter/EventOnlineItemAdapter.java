/*
 * Lists strings as one TextView per row, using the context, data list and layout that
 * CommonBaseAdapter holds, and CommonViewHolder to reuse row views.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;

import java.util.ArrayList;

public class EventOnlineItemAdapter extends CommonBaseAdapter<String> {

	public EventOnlineItemAdapter(Context context, ArrayList<String> datas) {
		super(context, datas, R.layout.item_online);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With an empty list no row view is returned.
		if (getCount() == 0) {
			return null;
		}
		CommonViewHolder viewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		TextView tv = (TextView) viewHolder.getView(R.id.name);
		tv.setText(datas.get(position));
		return viewHolder.getConvertView();
	}
}
