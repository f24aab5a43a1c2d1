/*
 * Lists friends held as string maps, showing each entry's "Name" value under an icon. The final
 * entry is styled as an add action with its own icon and text color, so callers put that entry
 * last. Rows are recycled through a tagged InfoHolder that keeps the icon and text views found at
 * inflation.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;

import java.util.HashMap;
import java.util.List;

public class ShaingFriendListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, String>> mFriends;

    public ShaingFriendListAdapter(Context mContext, List<HashMap<String, String>> friends) {
        this.mFriends = friends;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InfoHolder holder = new InfoHolder();
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.my_sharing_addfriend_item, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.mySharingAddFriendItem_iv);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.mySharingAddFriendItem_tv);
            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        // Both branches set the icon and the color because a reused view may come from either the
        // add row or a normal row. For example, with 5 entries only position 4 gets the add icon.
        if (position == getCount()-1) {
            holder.iv.setImageResource(R.mipmap.add);
            holder.tv.setTextColor(Color.parseColor("#EB5115"));
        }else {
            holder.iv.setImageResource(R.mipmap.user_default);
            holder.tv.setTextColor(Color.parseColor("#ff000000"));
        }
        holder.tv.setText(mFriends.get(position).get("Name"));
        return convertView;
    }

    private class InfoHolder {
        private ImageView iv;
        private TextView tv;

    }

}
