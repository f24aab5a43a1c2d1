// Stand-in for the picker library's time picker: date (year, month, day) or time (hours, minutes)
// wheels; reports the picked Date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.view.WheelTime;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Type type;
    private final Calendar time = Calendar.getInstance();
    private WheelTime wheelTime;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
    }

    public void setTime(Date date) {
        time.setTime(date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createWheels() {
        LinearLayout wheels = new LinearLayout(context);
        wheelTime = new WheelTime(wheels, type);
        wheelTime.setPicker(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        return wheels;
    }

    @Override
    protected void onConfirm() {
        Date date = wheelTime.getDate();
        time.setTime(date);
        if (listener != null) listener.onTimeSelect(date);
    }
}
