/*
 * Lists history recording segments by their start time as HH:MM:SS and highlights the one marked
 * as playing. setPlayPosition moves the highlight and redraws all rows, and -1 means no row is
 * highlighted.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.evtebex.ipc.ipcam.HistoryStreamQueryResult;

import java.util.List;

public class LHT201HistoryAdapter extends CommonBaseAdapter<HistoryStreamQueryResult>{
	private int playPosition=-1;
	public LHT201HistoryAdapter(Context context, List<HistoryStreamQueryResult> datas) {
		super(context, datas, R.layout.foscam_alarmrecords_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		TextView timeText = (TextView) commonViewHolder.getView(R.id.foscam_alarmRecord_item_name);
		// Characters 8 to 13 of cBeginTime are the six time digits, so the string must be at least
		// 14 characters long. For "123456" in that range, inserting at index 4 first gives
		// "1234:56", and then at index 2 gives "12:34:56". Inserting at the later index first
		// keeps the earlier index valid.
		StringBuilder  sb=new StringBuilder(datas.get(position).cBeginTime.substring(8, 14));
		sb.insert(4, ":");
		sb.insert(2, ":");
		timeText.setText(sb.toString());
		// Both branches set the color, so a recycled row never keeps an old highlight.
		if(position==playPosition)
			commonViewHolder.getView(R.id.all).setBackgroundColor(context.getResources().getColor(R.color.main_disable));
		else
			commonViewHolder.getView(R.id.all).setBackgroundColor(context.getResources().getColor(android.R.color.white));
		return commonViewHolder.getConvertView();
	}
	
	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
		notifyDataSetChanged();
	}

}
