/*
 * Dialog with a date picker that opens on today's date; the confirm button passes the picked year,
 * month and day to the registered callback and closes, and the cancel button just closes. Views
 * are bound in onCreate, so the picker exists only once the dialog is first shown.
 */
package com.peldetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.peldetro.R;

import java.util.Calendar;

public class MyDateDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private DatePicker mDatePicker;
    private OnDialogCallbackAction mDialogCallback;

    public MyDateDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyDateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_set_layout);
        init();
    }

    private void init() {
        findViewById(R.id.dateSetDialog_cancelBt).setOnClickListener(this);
        findViewById(R.id.dateSetDialog_confirmBt).setOnClickListener(this);
        mDatePicker = (DatePicker) findViewById(R.id.dateSetDialog_picker);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // A null change listener means nothing reacts while the user scrolls; the values are read
        // only when confirm is pressed.
        mDatePicker.init(year, month, day, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dateSetDialog_cancelBt:
                dismiss();
                break;
            case R.id.dateSetDialog_confirmBt:
                if (Build.VERSION.SDK_INT >= 23){
                    // DatePicker months are zero-based, so picking March passes month 2 to
                    // onDialogConfirm.
                    mDialogCallback.onDialogConfirm(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                } else {
                    mDialogCallback.onDialogConfirm(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                }
                dismiss();
                break;
        }
    }

    /**
     * Must be called before the confirm button is tapped, because onClick calls the callback with
     * no null check.
     */
    public void setDialogCallback(OnDialogCallbackAction dialogCallback) {
        mDialogCallback = dialogCallback;
    }

    /**
     * 选择时间对话框回调
     * */
    public interface OnDialogCallbackAction{
        void onDialogConfirm(int year, int month, int day);
    }
}
