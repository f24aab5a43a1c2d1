/*
 * Shows scheduled timers, one per row: the trigger time converted by T1Manage.getLocalTime, a
 * summary of the action and repeat days, and an on/off switch. The day summary comes from
 * TimingManage.selectServer2Local as a bit mask whose bits 0 to 6 index the Monday-to-Sunday
 * labels built in the constructor. Switch changes go to the ITiming callback with the row
 * position; the adapter itself never modifies the Timing.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.T1Manage;
import com.peldetro.control.TimingManage;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.SwitchView;
import com.ralsanix.Timing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimingAdapter extends CommonBaseAdapter<Timing> {

    private ITiming iTiming;
    /**
     * Weekday label ids in bit order: index i is the label for bit i of the day mask, from Monday
     * at 0 to Sunday at 6.
     */
    private ArrayList<Integer> list;
    private Device device;
    /**
     * HH:mm in the default locale; one formatter is shared by all rows.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    public TimingAdapter(Context context, List<Timing> datas, ITiming iTiming, int deviceId) {
        super(context, datas, R.layout.item_timing);
        this.iTiming = iTiming;
        list = new ArrayList<>();
        list.add(R.string.monday);
        list.add(R.string.tuesday);
        list.add(R.string.wednesday);
        list.add(R.string.thursday);
        list.add(R.string.friday);
        list.add(R.string.saturday);
        list.add(R.string.sunday);
        // The device is resolved once here; for f1, a type-1 timer gets a different action label.
        device = Device.getInstance(deviceId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        Timing timing = datas.get(position);
        TextView time = (TextView) viewHolder.getView(R.id.time);
        Date date = T1Manage.getLocalTime(timing.getRegularTime());
        time.setText(format.format(date));
        TextView date2 = (TextView) viewHolder.getView(R.id.date);
        StringBuffer stringBuffer = new StringBuffer();
        // Types 1, 2 and 3 add an action label; any other type adds none, so the text starts with
        // the separator.
        switch (timing.getType()) {
            case 1:
                switch (device) {
                    case f1:
                        stringBuffer.append(context.getString(R.string.player_alarm));
                        break;
                    default:
                        stringBuffer.append(context.getString(R.string.t1_away_alarm));
                        break;
                }
                break;
            case 2:
                stringBuffer.append(context.getString(R.string.t1_stay_alarm));
                break;
            case 3:
                stringBuffer.append(context.getString(R.string.player_disalarm));
                break;
        }
        stringBuffer.append("，");
        // Example: mask 0b1000101 sets bits 0, 2 and 6, giving Monday、Wednesday、Sunday.
        int select = TimingManage.selectServer2Local(timing);
        int start = 0;
        // All five weekdays selected: show the "working days" label instead of listing them
        if ((select & 0b11111) == 0b11111) {
            stringBuffer.append(context.getString(R.string.timing_working) + "、");
            start = 5;
        }
        // When the working-days label is used, the loop starts at 5, so only Saturday and Sunday
        // can follow it; for example, 0b1011111 gives the working label and then Sunday.
        for (int i = start; i < 7; i++) {
            if ((select >> i & 1) == 1) {
                stringBuffer.append(context.getString(list.get(i)) + "、");
            }
        }
        // Drops the last character: the trailing 、 after the last day, or the ， when no day bit is
        // set.
        date2.setText(stringBuffer.substring(0, stringBuffer.length() - 1));
        date2.setSelected(true);
        SwitchView switchView = (SwitchView) viewHolder.getView(R.id.time_switch);
        // The switch is preset from isActive before the new listener is attached.
        switchView.setOpened(timing.isActive());
        // position is captured as final for the callback. enable receives it first, and then the
        // switch is set to the new state.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                iTiming.enable(true, position);
                view.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                iTiming.enable(false, position);
                view.toggleSwitch(false);
            }
        });

        return viewHolder.getConvertView();
    }

    public interface ITiming {
        void enable(boolean enable, int position);
    }
}
