/*
 * Dialog with a 24-hour time picker; confirm hands the chosen hour and minute to the registered
 * callback and closes, and cancel just closes. The picker is bound in onCreate, and
 * setDialogCallback must run before confirm is tapped since the callback is used without a null
 * check.
 */
package com.peldetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.peldetro.R;

public class MyTimerDialog extends Dialog implements View.OnClickListener{

    private TimePicker tpTime;
    private DialogCallback mDialogCallback;

    public MyTimerDialog(Context context) {
        super(context);
    }

    public MyTimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_set_layout);
        init();
    }

    private void init() {
        findViewById(R.id.timeSetDialog_cancelBt).setOnClickListener(this);
        findViewById(R.id.timeSetDialog_confirmBt).setOnClickListener(this);
        tpTime = (TimePicker) findViewById(R.id.timeSetDialog_picker);
        // In 24-hour mode the hour arrives as 0 to 23, e.g. 3:30 in the afternoon gives 15 and 30.
        tpTime.setIs24HourView(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.timeSetDialog_cancelBt:
                dismiss();
                break;
            case R.id.timeSetDialog_confirmBt:
                // getHour and getMinute exist from API 23; older devices use getCurrentHour and
                // getCurrentMinute, whose Integer results are unboxed into the int parameters.
                if (Build.VERSION.SDK_INT >= 23){
                    mDialogCallback.onHmDialogConfirm(tpTime.getHour(), tpTime.getMinute());
                } else {
                    mDialogCallback.onHmDialogConfirm(tpTime.getCurrentHour(), tpTime.getCurrentMinute());
                }
                dismiss();
                break;
        }
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        mDialogCallback = dialogCallback;
    }

    /**
     * 时间选择对话框回调
     * */
    public interface DialogCallback{
        void onHmDialogConfirm(int hour, int minute);
    }
}
