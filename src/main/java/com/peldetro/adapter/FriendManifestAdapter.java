/*
 * Shows friends as text rows, each being the username plus the full name in parentheses when one
 * exists. The adapter keeps the caller's list and changes it in place: append one, replace all
 * contents, or drop the last entry; each change then redraws.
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
import com.peldetro.data.FriendData;

import java.util.List;

public class FriendManifestAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendData> mFriends;

    public FriendManifestAdapter(Context context, List<FriendData> friends){
        // Held by reference, so the updates below also change the list the caller passed in.
        mFriends = friends;
        mContext = context;
    }

    public void updateAddData(FriendData friendData){
        mFriends.add(friendData);
        notifyDataSetChanged();
    }

    public void updateData(List<FriendData> friends){
        // Clears and copies into the existing list, so the adapter keeps the same list object.
        mFriends.clear();
        mFriends.addAll(friends);
        notifyDataSetChanged();
    }

    public void updateDelLast(){
        // On an empty list nothing is removed, but the list is still redrawn.
        if(mFriends.size() != 0){
            mFriends.remove(mFriends.size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public FriendData getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoHolder infoHolder = new InfoHolder();
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_item, null);
            infoHolder.tv = (TextView) convertView.findViewById(R.id.friendItem_tvText);
            convertView.setTag(infoHolder);
        }else{
            infoHolder = (InfoHolder) convertView.getTag();
        }

        // Username "u1" with full name "Full Name" gives "u1(Full Name)"; a null or empty full
        // name gives just "u1".
        String text = TextUtils.isEmpty(mFriends.get(position).getToFullname()) ? mFriends.get(position).getToUsername() :
                mFriends.get(position).getToUsername() + "(" + mFriends.get(position).getToFullname() + ")";

        infoHolder.tv.setText(text);

        return convertView;
    }

    private class InfoHolder{
        private ImageView iv;
        private TextView tv;
    }
}
