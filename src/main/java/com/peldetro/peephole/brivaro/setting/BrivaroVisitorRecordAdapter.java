/*
 * Fills the visitor record list, one row per event, showing the alarm time as HH:mm:ss and a
 * picture icon that is hidden when the event has no image. The read or unread state of the icon
 * comes from locally stored records for the day of the first event in the list, which updateData
 * loads when it replaces the list. Binding the last row of a list with at least 10 entries asks
 * the listener to load the next page.
 */
package com.peldetro.peephole.brivaro.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.OnLoadNextPageListener;
import com.ralsanix.T1Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BrivaroVisitorRecordAdapter extends BaseAdapter {
    private static final String TAG = "BrivaroVisitorRecordAdapter";
    private Context mContext;
    private List<T1Event> mRecordInfoList;
    private List<T1Event> mLocalRecords;
    private OnLoadNextPageListener mLoadNetPageListener;

    public BrivaroVisitorRecordAdapter(Context context, List<T1Event> eventList,
                                    OnLoadNextPageListener loadNetPageListener) {
        this.mContext = context;
        this.mRecordInfoList = eventList;
        this.mLoadNetPageListener = loadNetPageListener;
    }

    @Override
    public int getCount() {
        return mRecordInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, but for a recycled view it is replaced by the one
        // stored in that view's tag.
        Holder mHolder = new Holder();
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_brivaro_visitorrecord, null);

            mHolder.mRecordTimeTv = (TextView) view.findViewById(R.id.brivaro_VisitorRecord_ItemTimeIv);
            mHolder.mRecordImage = (ImageView) view.findViewById(R.id.brivaro_VisitorRecord_ItemImage);
            view.setTag(mHolder);
        } else {
            view = convertView;
            mHolder = (Holder) view.getTag();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // The alarm time is in seconds and Date needs milliseconds, for example 1000 becomes
        // 1000000 ms.
        Date recordTime = new Date(mRecordInfoList.get(position).getAlarmTime() * 1000L);
        mHolder.mRecordTimeTv.setText(sdf.format(recordTime));

        if (!mRecordInfoList.get(position).isHasImage()) {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the event
            // has an image.
            mHolder.mRecordImage.setVisibility(View.INVISIBLE);
        } else {
            mHolder.mRecordImage.setVisibility(View.VISIBLE);
        }

        // The icon is reset to unread first because a recycled view still holds the icon of its
        // previous row.
        mHolder.mRecordImage.setImageResource(R.mipmap.message_pic);
        if (mLocalRecords != null && mLocalRecords.size() > 0) {
            for (T1Event event : mLocalRecords) {
                // The read or unread icon is set from the local record when one exists. Other
                // items show the unread icon.
                if (mRecordInfoList.get(position).getEventRecordId() == event.getEventRecordId()) {
                    mHolder.mRecordImage.setImageResource(event.isHasRead()? R.mipmap.message_pic_checked : R.mipmap.message_pic);
                }
            }
        }

        // This runs each time the last row is bound, so scrolling back to the end can ask for
        // another page again; lists shorter than 10 never ask.
        if (position == getCount() - 1 && getCount() >= 10) {
            mLoadNetPageListener.onLoadNextPage();
        }

        return view;
    }

    private class Holder {
        TextView mRecordTimeTv;
        ImageView mRecordImage;
    }

    /**
     * A null or empty list skips the local query and keeps the earlier local records, but the list
     * is still replaced.
     */
    public void updateData(List<T1Event> recordInfoList) {
        if (recordInfoList != null && recordInfoList.size() > 0) {
            // 获取本地设备对应的数据库中的访问记录
            Date date = new Date(recordInfoList.get(0).getAlarmTime() * 1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.HOUR is the 12-hour field, so this clears the hour within AM or PM, not the
            // hour of the day; only the date matters, since queryVisitRecordByCalender sets the
            // day's bounds with HOUR_OF_DAY itself.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            mLocalRecords = BrivaroManager.getInstance().queryLocalVisitRecords(
                    Integer.toString(recordInfoList.get(0).getUserId()),
                    Integer.toString(recordInfoList.get(0).getDeviceId()),
                    calendar);
        }

        setList(recordInfoList);
        notifyDataSetChanged();
    }

    private void setList(List<T1Event> recordInfoList) {
        this.mRecordInfoList = recordInfoList;
    }
}
