/*
 * Shows one text row per remote-control item, holding the item's name. It uses the same row layout
 * and recycling scheme as the partition settings list. The inflater is created lazily the first
 * time a new row is needed.
 */
package com.peldetro.activity.lhd8006.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.Rfid;

import java.util.List;

//遥控器listview适配器
public class ListviewRfidAdapter extends BaseAdapter {
    private Context context;
    /**
     * Despite its name, this field holds Rfid items, not partitions.
     */
    private List<Rfid> partitionList;
    private Rfid rfid;
    private LayoutInflater layoutInflater;

    public ListviewRfidAdapter(Context context, List<Rfid> partitionList) {
        this.context = context;
        this.partitionList = partitionList;
    }

    @Override
    public int getCount() {
        return partitionList.size();
    }

    @Override
    public Object getItem(int position) {
        return partitionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        // If the list is null, convertView is returned unchanged with nothing bound.
        if (partitionList != null) {
            rfid = partitionList.get(position);
            if (convertView == null) {
                viewHold = new ViewHold();
                if (layoutInflater == null) {
                    layoutInflater = LayoutInflater.from(context);
                }
                // Uses the same row layout and titleName text view as the partition list, so both
                // lists look alike.
                convertView = layoutInflater.inflate(R.layout.module_activity_lhd8006_setting_list_item, null);
                viewHold.textView = (TextView) convertView.findViewById(R.id.titleName);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.textView.setText(rfid.getName());
        }
        return convertView;
    }

    public class ViewHold {
        private TextView textView;
    }
}
