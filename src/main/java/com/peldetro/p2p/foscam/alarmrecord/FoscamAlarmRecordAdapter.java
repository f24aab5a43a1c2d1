/*
 * Backs a list view of alarm-recording file names, showing each one as a time label taken from its
 * name. It shades the row marked as playing and asks the listener for the next page when the last
 * row of a list of ten or more is drawn. The list is held by reference and replaced through
 * updateData, and setPlayingTag moves the shade; both redraw through notifyDataSetChanged.
 */
package com.peldetro.p2p.foscam.alarmrecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.peephole.brivaro.OnLoadNextPageListener;

import java.util.List;

/**
 * RecordAdapter
 */
public class FoscamAlarmRecordAdapter extends BaseAdapter {
    private static final String TAG = "FoscamAlarmRecordAdapter";
    private Context mContext;
    private List<String> mRecordInfoList;
    /**
     * Row index drawn with the playing shade; -1 matches no row, so nothing is shaded until
     * setPlayingTag is called.
     */
    private int playPosition = -1;
    private OnLoadNextPageListener mLoadNextPageListener;

    public FoscamAlarmRecordAdapter(Context context, List<String> list, OnLoadNextPageListener loadNextPage) {
        mContext = context;
        this.mRecordInfoList = list;
        mLoadNextPageListener = loadNextPage;
    }

    @Override
    public int getCount() {
        return mRecordInfoList.size();
    }

    @Override
    public String getItem(int position) {
        return mRecordInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // A new row is inflated and its label cached in a Holder tag only when no recycled view is
        // passed; a recycled row reuses the Holder already tagged on it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.foscam_alarmrecords_item, null);
            holder.mRecordNameTv = (TextView) convertView.findViewById(R.id.foscam_alarmRecord_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.mRecordNameTv.setText(mapAlarmRecordName(mRecordInfoList.get(position).trim()));

        if (position == playPosition)
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.main_disable));
        else
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));

        // The next page is requested each time the last row is bound and the list holds at least
        // ten names, so a list of nine or fewer never pages, and redrawing that last row calls the
        // listener again.
        if (position == getCount() - 1 && getCount() >= 10) {
            mLoadNextPageListener.onLoadNextPage();
        }

        return convertView;
    }

    /**
     * 更新数据
     */
    public void updateData(List<String> recordInfolist) {
        setList(recordInfolist);
        notifyDataSetChanged();
    }

    private void setList(List<String> recordInfoList) {
        this.mRecordInfoList = recordInfoList;
    }

    /**
     * 设置播放标记
     */
    public void setPlayingTag(int position) {
        playPosition = position;
        notifyDataSetChanged();
    }

    public int getPlayingTag() {
        return playPosition;
    }

    /**
     * Keeps the text after the last underscore; if it ends in .avi that is removed and a
     * six-character rest is split into pairs, e.g. "cam_143005.avi" gives "14:30:05". A null or
     * empty name, no underscore, or an underscore at index 0 gives an empty string.
     */
    private String mapAlarmRecordName(String realRecordName) {
        String timeStr = "";
        if (!TextUtils.isEmpty(realRecordName)) {
            int index = realRecordName.lastIndexOf("_");
            if (index > 0) {
                timeStr = realRecordName.substring((index + 1));
                if (timeStr.endsWith(".avi")) {
                    timeStr = timeStr.replaceAll(".avi", "");
                    if (timeStr.length() == 6) {
                        timeStr = timeStr.substring(0, 2) + ":" + timeStr.substring(2, 4) + ":" + timeStr.substring(4);
                    }
                }
            }
        }
        return timeStr;
    }
    private class Holder {
        TextView mRecordNameTv;
    }
}
