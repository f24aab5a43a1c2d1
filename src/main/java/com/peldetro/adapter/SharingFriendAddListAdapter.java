/*
 * Lists friends chosen as share targets, each a string map holding "username" and an optional
 * numeric "state". Every row except the last shows a delete button that removes its entry from the
 * caller's list and redraws. The last row is drawn as an add entry with no delete button, so the
 * caller keeps that entry at the end. A state of 1, 2 or 3 adds a status label.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;

import java.util.HashMap;
import java.util.List;

public class SharingFriendAddListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, String>> mFriends;

    public SharingFriendAddListAdapter(Context mContext,
                                       List<HashMap<String, String>> friends) {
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
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.my_sharing_addfriend_item, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.mySharingAddFriendItem_iv);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.mySharingAddFriendItem_tv);
            holder.ivDel = (ImageView) convertView
                    .findViewById(R.id.mySharingAddFriendItem_delBt);
            holder.state = (TextView) convertView
                    .findViewById(R.id.mySharingAddFriendItem_state);

            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        holder.iv.setImageResource(R.mipmap.share_friend);
        holder.ivDel.setVisibility(View.VISIBLE);
        // The click captures this call's position, and because a delete triggers a full redraw,
        // each remaining row rebinds with its new index. Example: removing position 1 of [a, b, c]
        // leaves [a, c], and c's button then removes index 1.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry from the list the caller passed in, since the adapter keeps
                // that same reference.
                mFriends.remove(position);
                notifyDataSetChanged();
            }
        });
        // Hidden by default so a reused view does not keep an earlier friend's label when this
        // entry has no state.
        holder.state.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(mFriends.get(position).get("state"))) {
            String stateText = "";
            // Parsed as an int, so a non-numeric state throws NumberFormatException. A number
            // outside 1 to 3 shows an empty grey label.
            int stateCode = Integer.parseInt(mFriends.get(position).get("state"));
            holder.state.setTextColor(mContext.getResources().getColor(R.color.main_disable));
            switch (stateCode) {
                case 1:
                    stateText = mContext.getString(R.string.Al_NotAccept);
                    break;
                case 2:
                    stateText = mContext.getString(R.string.Al_Accept);
                    holder.state.setTextColor(mContext.getResources().getColor(R.color.main_color));
                    break;
                case 3:
                    stateText = mContext.getString(R.string.Al_Refuse);
                    break;
            }
            holder.state.setText(stateText);
            holder.state.setVisibility(View.VISIBLE);
        }
        holder.tv.setText(mFriends.get(position).get("username"));
        holder.tv.setSelected(true);
        // Applied after the name and state, so it overrides only the icon and the delete button;
        // the add row still shows any name or state its map holds.
        if (position == getCount() - 1) {
            holder.iv.setImageResource(R.mipmap.add);
            holder.ivDel.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class InfoHolder {
        private ImageView iv;
        private ImageView ivDel;
        private TextView tv;
        private TextView state;

    }

}
