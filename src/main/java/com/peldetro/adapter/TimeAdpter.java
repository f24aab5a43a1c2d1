/*
 * Lists recording time ranges as start and end times in 24-hour HH:mm form, with at most one row
 * highlighted as playing. The adapter holds the caller's list by reference, and updateList and
 * clear both empty a list before redrawing, so the caller sees those changes.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.RecordTimer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TimeAdpter extends BaseAdapter {

    /**
     * Caches a row's two TextViews in the view's tag so reused rows skip findViewById.
     */
    private class Holder {
        TextView startTimer;
        TextView endTimer;
    }

    private Context context;
    private List<RecordTimer> dateList;
    /**
     * Index of the highlighted row; -1 matches no index, so no row is highlighted until
     * setPlayingTag is given a valid one.
     */
    private int playPosition = -1;

    public TimeAdpter(Context context, List<RecordTimer> dateList) {
        this.dateList = dateList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public RecordTimer getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateList(List<RecordTimer> dateList) {
        // The old list is cleared before the reference is replaced, unless the caller passes the
        // same list instance.
        if (this.dateList != dateList) {
            this.dateList.clear();
        }
        this.dateList = dateList;
        notifyDataSetChanged();
    }

    public void clear() {
        dateList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Holder holder = new Holder();
        if (view == null) {
            // Inflated without a parent, so the layout_ attributes on the item's root element are
            // not applied.
            view = LayoutInflater.from(context).inflate(R.layout.time_list_item, null);
            holder.startTimer = (TextView) view.findViewById(R.id.timeListItem_startTime);
            holder.endTimer = (TextView) view.findViewById(R.id.timeListItem_endTime);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }


        // HH gives 24-hour hours, so 2:05 pm shows as 14:05; Locale.US keeps the digits ASCII
        // whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",Locale.US);
        String timeString = simpleDateFormat.format(dateList.get(i).getStartTimer().getTime());
        holder.startTimer.setText(timeString);

        timeString = simpleDateFormat.format(dateList.get(i).getEndTimer().getTime());
        holder.endTimer.setText(timeString);

        // Both branches set a color, so a recycled view that was highlighted loses the highlight
        // when it shows another index.
        if (i == playPosition) {
            view.setBackgroundColor(context.getResources().getColor(R.color.main_disable));
        } else {
            view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        return view;
    }

    /**
     * Passing -1, or any index outside the list, clears the highlight.
     */
    public void setPlayingTag(int playPosition) {
        this.playPosition = playPosition;
        notifyDataSetChanged();
    }
}
