// Stand-in for the picker library's time wheels: NumberPickers added to the given ViewGroup,
// year/month/day or hours/minutes by type; the hidden fields keep the values set.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final NumberPicker year, month, day, hour, minute;

    public WheelTime(View view, TimePickerView.Type type) {
        ViewGroup group = (ViewGroup) view;
        boolean date = type == TimePickerView.Type.YEAR_MONTH_DAY;
        year = wheel(group, 1900, 2100, date);
        month = wheel(group, 1, 12, date);
        day = wheel(group, 1, 31, date);
        hour = wheel(group, 0, 23, !date);
        minute = wheel(group, 0, 59, !date);
        NumberPicker.OnValueChangeListener days = (p, o, n) -> fitDays();
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
    }

    private static NumberPicker wheel(ViewGroup group, int from, int to, boolean shown) {
        NumberPicker picker = new NumberPicker(group.getContext());
        picker.setMinValue(from);
        picker.setMaxValue(to);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (shown) group.addView(picker);
        return picker;
    }

    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** month counts from 0, as in Calendar. */
    public void setPicker(int y, int m, int d, int h, int min) {
        year.setValue(y);
        month.setValue(m + 1);
        fitDays();
        day.setValue(d);
        hour.setValue(h);
        minute.setValue(min);
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker p : new NumberPicker[]{year, month, day, hour, minute}) p.setWrapSelectorWheel(cyclic);
    }

    public Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
        return c.getTime();
    }

    public String getTime() {
        return dateFormat.format(getDate());
    }
}
