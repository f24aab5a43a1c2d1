/*
 * Shows help entries as an accordion in which each row shows either its title bar or its message
 * panel, as chosen by the entry's show flag. Tapping a title opens that entry, and tapping an open
 * message closes it. Both paths go through showCurrentContent, which clears the flag on every
 * other entry and refreshes the list, so after any tap at most one entry is open.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.HelpMessage;

import java.util.List;

public class HelpMessageAdapter extends CommonBaseAdapter<HelpMessage> {

	public HelpMessageAdapter(Context context, List<HelpMessage> datas) {
		super(context, datas, R.layout.item_help_message);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommonViewHolder helper = CommonViewHolder.getInstance(context, convertView,
				parent, resourceId);
		final TextView title = (TextView) helper.getView(R.id.title);
		final LinearLayout message_layout = (LinearLayout) helper.getView(R.id.message_layout);
		TextView title_template=(TextView) helper.getView(R.id.title_template);
		TextView message = (TextView) helper.getView(R.id.message);
		title.setText(datas.get(position).getTitle());
		title_template.setText(datas.get(position).getTitle());
		message.setText(datas.get(position).getContent());
		if(position%2==1)
			title.setBackgroundColor(context.getResources().getColor(R.color.sbc_list_item));
		// One listener serves both views and tells them apart by identity: the title opens the
		// entry and the message panel closes it.
		View.OnClickListener ocListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == title)
					showCurrentContent(position,true);
				else if (v == message_layout){
					showCurrentContent(position,false);
				}
			}
		};
		title.setOnClickListener(ocListener);
		message_layout.setOnClickListener(ocListener);
		showContent(title, message_layout, position,
				datas.get(position).isShow());
		return helper.getConvertView();
	}

	/**
	 * Swaps which of the two views is visible and writes the same flag back to the entry.
	 */
	private void showContent(TextView title, LinearLayout message_layout,
			int position, boolean isShow) {
		if (isShow) {
			title.setVisibility(View.GONE);
			message_layout.setVisibility(View.VISIBLE);
			datas.get(position).setShow(isShow);
		} else {
			title.setVisibility(View.VISIBLE);
			message_layout.setVisibility(View.GONE);
			datas.get(position).setShow(isShow);
		}
	}
	/**
	 * Every other entry is closed before this one is set, and notifyDataSetChanged then rebinds
	 * all rows so that the visibility matches the flags.
	 */
	public void showCurrentContent(int position,boolean isShow)
	{
		for(int i=0;i<datas.size();i++)
		{
			if(i!=position)
				datas.get(i).setShow(false);
		}
		datas.get(position).setShow(isShow);
		notifyDataSetChanged();
	}
}
