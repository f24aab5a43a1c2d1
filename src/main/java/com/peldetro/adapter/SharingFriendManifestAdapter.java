/*
 * Shows FriendData entries in horizontal rows with a checkbox per friend, labelled with the
 * username plus the full name in parentheses when one exists. The adapter edits the list it was
 * given in place. updateAddData appends an entry, updateAllData replaces the contents,
 * updateDelLast drops the final entry, and changeSelect or a checkbox tap flips a friend's select
 * flag. getAllData returns that same list so the caller can read the selections back.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.FriendData;

import java.util.List;

public class SharingFriendManifestAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendData> mFriends;

    public SharingFriendManifestAdapter(Context mContext, List<FriendData> friendsList) {
        this.mFriends = friendsList;
        this.mContext = mContext;
    }


    public void updateAddData(FriendData friendData) {
        mFriends.add(friendData);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the same list object, so the caller's reference sees the new contents. If
     * the list passed in is that same object, clear empties it before addAll and nothing remains.
     */
    public void updateAllData(List<FriendData> list) {
        mFriends.clear();
        mFriends.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * On an empty list nothing is removed, but the view is still redrawn.
     */
    public void updateDelLast() {
        if (mFriends.size() != 0) {
            mFriends.remove(mFriends.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void changeSelect(int position) {
        boolean b = mFriends.get(position).isSelect();
        mFriends.get(position).setSelect(!b);
        notifyDataSetChanged();
    }

    public List<FriendData> getAllData() {
        return mFriends;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        InfoHolder holder = new InfoHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.my_sharing_addfriend_item_horizontal, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.FriendManifest_ivImage);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.FriendManifest_tvText);

            holder.select = (CheckBox) convertView
                    .findViewById(R.id.FriendManifest_selectCBox);
            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        // Bound on every call so a recycled row toggles the friend it currently shows
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates only the model; the CheckBox already shows its new state, so no redraw
                // is needed.
                boolean b = mFriends.get(position).isSelect();
                mFriends.get(position).setSelect(!b);
            }
        });
        holder.select.setChecked(mFriends.get(position).isSelect());
        // Example: username "user1" with full name "Full" shows "user1(Full)", while an empty or
        // null full name shows just "user1".
        String showText = TextUtils.isEmpty(mFriends.get(position).getToFullname()) ?
                mFriends.get(position).getToUsername() :
                mFriends.get(position).getToUsername() + "(" + mFriends.get(position).getToFullname() + ")";
        holder.tv.setText(showText);
        return convertView;
    }

    private class InfoHolder {
        private ImageView iv;
        private TextView tv;
        private CheckBox select;

    }

}
