/*
 * Shows each whitelist entry's phone number in a row and forwards taps on the row's image to the
 * onImageClick listener as a position. The adapter keeps the caller's list by reference, so
 * changes the caller makes show up after notifyDataSetChanged.
 */
package com.peldetro.activity.lhd8006.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.Gsm;

import java.util.List;

//白名单适配器
public class ListWhiteAdapter extends BaseAdapter {
    private List<Gsm> gsmList;
    private Context context;
    private Gsm gsm;
    private LayoutInflater layoutInflater;
    private onImageClick onImageClick;
    /**
     * Must be set before any row image is tapped, because the click handler calls it directly.
     */
    public void setOnImageClick(ListWhiteAdapter.onImageClick onImageClick) {
        this.onImageClick = onImageClick;
    }
    public ListWhiteAdapter(List<Gsm> gsmList, Context context) {
        this.gsmList = gsmList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return gsmList.size();
    }
    @Override
    public Object getItem(int position) {
        return gsmList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        // The shared gsm field is reassigned on every bind, so it only means something inside this
        // call.
        gsm = gsmList.get(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.module_activity_lhd8006_whitelist_item, null);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.tel);
            viewHold.textView = (TextView) convertView.findViewById(R.id.setting);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.textView.setText(gsm.getTel());
        viewHold.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final position parameter captured here reports the row index at the time of
                // binding.
                onImageClick.onClick(position);
            }
        });

        return convertView;
    }

    public class ViewHold {
        private ImageView imageView;
        private TextView textView;
    }
    public interface onImageClick {
        void onClick(int position);
    }

}
