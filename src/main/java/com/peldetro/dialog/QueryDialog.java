/*
 * Builds an event-query dialog pinned near the top of the screen, with start and end date fields
 * and pickers for event type and device type. Builder keeps the chosen dates and codes; tapping a
 * field hides the dialog and shows a shared date or options picker whose dismiss brings the dialog
 * back. Confirm normalizes the range to whole days, reports a reversed range or a span past 30
 * days through showWaring, and otherwise calls onConfirm and then onClick with BUTTON_POSITIVE.
 * create() must run before any tap, and setPositiveButton before confirm.
 */
package com.peldetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.peldetro.R;
import com.ralsanix.ComBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class QueryDialog extends Dialog {
    public QueryDialog(Context context) {
        super(context);
    }

    public QueryDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected QueryDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * One Builder owns the dialog made by create() and the selection state that lasts between
     * picker openings; calling create() again replaces the dialog and resets the dates to the
     * default range.
     */
    public static class Builder {

        private OnClickListener positiveButtonClickListener;

        private QueryDialog dialog;

        private TextView mStartTimeText;
        private TextView mEndTimeText;
        private TextView mTypeText;
        private TextView mDeviceTypeText;
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        private Date startTime;
        private Date endTime;
        /**
         * 0 is the code of the "all" entry in both maps below, so an untouched dialog queries
         * every type and device.
         */
        private int type = 0;
        private int deviceType =0;

        private Context context;
        private TimePickerView pickerView;
        private OptionsPickerView optionsPickerView;

        private LinkedHashMap<String, Integer> typeDate;
        private LinkedHashMap<String,Integer> deviceDate;

        /**
         * Both pickers are built once per Builder and reused; each tap re-registers their title,
         * items and listeners, replacing those from the previous tap.
         */
        public Builder(Context context) {
            pickerView = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
            optionsPickerView = new OptionsPickerView(context);
            this.context = context;
            initData();
        }

        /**
         * LinkedHashMap keeps insertion order, so the pickers list labels in the order put here,
         * while the values are the codes sent to onConfirm; device codes do not follow label
         * order, e.g. the fourth label maps to 2.
         */
        private void initData(){
            deviceDate = new LinkedHashMap<String, Integer>();
            deviceDate.put(context.getString(R.string.Sys_all),0);
            deviceDate.put(context.getString(R.string.t1_info_type_t1),1);
            deviceDate.put(context.getString(R.string.f1_info_type_t1),3);
            deviceDate.put(context.getString(R.string.brivaro_peephole),2);
            deviceDate.put(context.getString(R.string.lht201_info_type),4);
            typeDate = new LinkedHashMap<String, Integer>();
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_all), 0);
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_alarm), 1);
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_operating), 2);
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_picture), 3);
            typeDate.put(context.getString(R.string.videos),4);
        }

        /**
         * confirmCheck calls this listener without a null check, so it must be set before confirm
         * is tapped.
         */
        public Builder setPositiveButton(OnClickListener _listener) {
            this.positiveButtonClickListener = _listener;
            return this;
        }

        public QueryDialog create() {

            dialog = new QueryDialog(context, R.style.dialog_ban);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_event_query, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Button confirmButton = (Button) layout.findViewById(R.id.confirm);
            confirmButton.setOnClickListener(v -> confirmCheck());

            mStartTimeText = (TextView) layout.findViewById(R.id.start_time);
            mEndTimeText = (TextView) layout.findViewById(R.id.end_time);
            Calendar calendar = Calendar.getInstance();
            // The default range runs from 29 days back to today, 30 days counting both ends;
            // ending on day 40 of the year it starts on day 11, which passes the span check in
            // confirmCheck.
            endTime = calendar.getTime();
            String endTimes = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, -29);
            startTime = calendar.getTime();
            String startTimes = format.format(calendar.getTime());
            mStartTimeText.setText(startTimes);
            mEndTimeText.setText(endTimes);
            mTypeText = (TextView) layout.findViewById(R.id.type);
            mDeviceTypeText = (TextView) layout.findViewById(R.id.device_type);

            View.OnClickListener listener = v -> showTimePick(v);
            mStartTimeText.setOnClickListener(listener);
            mEndTimeText.setOnClickListener(listener);
            mTypeText.setOnClickListener(listener);
            mDeviceTypeText.setOnClickListener(listener);

            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Width is 98% of the stored screen width; with TOP gravity, y pushes the dialog 50dp
            // down from the top.
            lp.width = (int) (ComBase.SCREEN_WIDTH * 0.98); // 宽度
            lp.y = ComBase.dip2px(context, 50);
            dialogWindow.setAttributes(lp);

            return dialog;
        }

        /**
         *<显示时间选择控件>
         *@param view
         */
        private void showTimePick(View view) {
            if(view == mStartTimeText || view == mEndTimeText){
                if (view == mStartTimeText) {
                    pickerView.setTitle(context.getString(R.string.timing_start_time));
                } else {
                    pickerView.setTitle(context.getString(R.string.timing_end_time));
                }
                // The chosen date goes to whichever field was tapped, then both texts are redrawn
                // from the fields; no ordering check happens here, that waits for confirmCheck.
                pickerView.setOnTimeSelectListener(date -> {
                    if (view == mStartTimeText) {
                        startTime = date;
                    } else if (view == mEndTimeText) {
                        endTime = date;
                    }
                    mStartTimeText.setText(format.format(startTime));
                    mEndTimeText.setText(format.format(endTime));
                });
                // The lambda's dialog parameter is the picker's own; this.dialog is the query
                // dialog hidden below, shown again once the picker closes.
                pickerView.setOnDismissListener(dialog -> this.dialog.show());
                pickerView.setCancelable(true);
                pickerView.show();
                dialog.hide();
            }
            else if (view == mTypeText) {
                optionsPickerView.setTitle(context.getString(R.string.t1_event_query_dialog_select));
                // The list is rebuilt from the labels on each tap and a pick is resolved by label
                // through list.get, so removed entries never shift the codes: with device code 2
                // chosen the list is all, alarm, picture, and index 2 gives code 3.
                ArrayList list = new ArrayList<String>();
                list.addAll(typeDate.keySet());
                if (deviceType==2){
                    list.remove(context.getString(R.string.t1_event_query_dialog_select_operating));
                    list.remove(context.getString(R.string.videos));
                }
                optionsPickerView.setPicker(list);
                optionsPickerView.setOnoptionsSelectListener((options1, option2, options3) -> {
                    String text = (String) list.get(options1);
                    type = typeDate.get(text);
                    mTypeText.setText(text);
                });
                optionsPickerView.setOnDismissListener(dialog -> this.dialog.show());
                optionsPickerView.setCancelable(true);
                optionsPickerView.setCyclic(false);
                optionsPickerView.show();
                dialog.hide();
            }
            else if (view == mDeviceTypeText) {
                optionsPickerView.setTitle(context.getString(R.string.t1_event_query_dialog_select_device_type));
                ArrayList list = new ArrayList<String>();
                list.addAll(deviceDate.keySet());
                // Mirror of the filter above: with type 2 or 4 the device for code 2 is hidden,
                // and with device 2 types 2 and 4 are hidden, so the pickers never produce device
                // 2 together with type 2 or 4.
                if (type==2||type==4){
                    list.remove(context.getString(R.string.brivaro_peephole));
                }
                optionsPickerView.setPicker(list);
                optionsPickerView.setOnoptionsSelectListener((options1, option2, options3) -> {
                    String text = (String) list.get(options1);
                    deviceType = deviceDate.get(text);
                    mDeviceTypeText.setText(text);
                });
                optionsPickerView.setOnDismissListener(dialog -> this.dialog.show());
                optionsPickerView.setCancelable(true);
                optionsPickerView.setCyclic(false);
                optionsPickerView.show();
                dialog.hide();
            }
        }

        /**
         * <检查手动选择的时间是否在最大时间跨度内>
         * @param view
         * @param date
         */
        private void checkTime(View view, Date date) {
            if (view == mStartTimeText) {
                startTime = date;
            } else if (view == mEndTimeText) {
                endTime = date;
            }
            Calendar start = Calendar.getInstance();
            start.setTime(startTime);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            startTime = start.getTime();

            Calendar end = Calendar.getInstance();
            end.setTime(endTime);
            if (start.after(end)) {
                endTime = startTime;
            } else {
                start.add(Calendar.MONTH, 1);
                if (end.after(start)) {
                    endTime = start.getTime();
                }
            }
            end.setTime(endTime);
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            endTime = end.getTime();
        }

        /**
         *<修改时间>
         */
        private void changeTime() {
            Calendar start = Calendar.getInstance();
            start.setTime(startTime);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            startTime = start.getTime();

            Calendar end = Calendar.getInstance();
            end.setTime(endTime);
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            endTime = end.getTime();

            mStartTimeText.setText(format.format(startTime));
            mEndTimeText.setText(format.format(endTime));
            dialog.show();
        }

        /**
         * <检查输入时间>
         */
        private void confirmCheck() {
            // changeTime moves the start to 00:00:00 and the end to 23:59:59 of their days,
            // leaving milliseconds as they were, redraws both texts and shows the dialog before
            // the checks below run.
            changeTime();
            // A start day after the end day warns and keeps the dialog open for another choice.
            if (startTime.getTime() > endTime.getTime()) {
                positiveButtonClickListener.showWaring(R.string.t1_event_query_start_time_waring);
                return;
            }
            if (endTime.getTime() < startTime.getTime()) {
                positiveButtonClickListener.showWaring(R.string.t1_event_query_end_time_waring);
                return;
            }

            // min is the start plus 30 days, and the range fails only when the end falls after it.
            // Starting at day 1 00:00:00, min is day 31 00:00:00, so an end of day 30 23:59:59
            // passes (30 days inclusive) and day 31 23:59:59 warns.
            Calendar min = Calendar.getInstance();
            min.setTime(startTime);
            min.add(Calendar.DAY_OF_YEAR, 30);
            Calendar max = Calendar.getInstance();
            max.setTime(endTime);
            if (min.before(max)) {
                positiveButtonClickListener.showWaring(R.string.t1_event_query_dialog_remind);
            } else {
                // onConfirm gets the normalized dates and codes first, then onClick gets the
                // dialog; nothing here dismisses it, so closing it is left to the listener.
                positiveButtonClickListener.onConfirm(startTime, endTime, type, deviceType);
                positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }

        /**
         * <隐藏时间选择控件>
         */
        public void hidePickView() {
            // Each picker is checked for null and for being open before dismiss, so this can be
            // called at any time.
            if (pickerView != null && pickerView.isShowing()) {
                pickerView.dismiss();
            }
            if (optionsPickerView != null && optionsPickerView.isShowing()) {
                optionsPickerView.dismiss();
            }
        }
    }

    /**
     * Confirm callbacks for the builder: showWaring gets a string resource ID for the warning
     * text, and onConfirm gets the validated range and codes.
     */
    public interface OnClickListener extends DialogInterface.OnClickListener {
        void onConfirm(Date startTime, Date endTime, int type,int deviceType);

        void showWaring(int id);
    }
}
