/*
 * Edits the daily time window and the weekdays of a share and returns them as an activity result.
 * onCreate reads the start and end seconds of day (GMT+8) and the repeat masks from a nested
 * bundle. initial() then binds the buttons, and updateActivity() fills in the weekday marks and
 * time labels. Weekday taps flip bits in mWeek. The start and end rows open a MyTimerDialog whose
 * callback writes to whichever end setTimeState names, and the all-day and effective buttons
 * switch modes and redraw through updateTimeRange. Confirm validates with checkData, derives an
 * end-day mask that may move one day, and returns the values under the keys they were read from.
 */
package com.peldetro.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.EnumEvent;
import com.peldetro.dialog.MyTimerDialog;
import com.peldetro.helper.DateHelper;
import com.peldetro.helper.Lg;
import com.ralsanix.Tt;

import java.util.Calendar;
import java.util.Date;

public class SharingTimeSetActivity extends Activity implements View.OnClickListener , MyTimerDialog.DialogCallback{
    private static String TAG="SharingTimeSetActivity";

    private TextView tvEffectiveBt;
    private TextView tvTimeRangeAllBt;

    /**
     * Bit i (0 to 6) marks weekday row i. The 0x7F mask in ogConfirm keeps the rotated copy within
     * these seven bits.
     */
    private int mWeek         = 0x00;

    private int mStartSeconds = 0;     //gmt8
    private int mEndSeconds   = 0;     //gmt8

    /**
     * mShareStartRepeat seeds mWeek in updateActivity, and the end mask is always recomputed from
     * mWeek on confirm.
     */
    private int mShareStartRepeat = 0;
    private int mShareEndRepeat = 0;

    /**
     * True means the window covers the whole day and the range editor is hidden.
     */
    private boolean isAllTimeRange = false;

    /**
     * Parallel to mWeekImage: index i is a weekday row, its check image and bit 1<<i of mWeek.
     */
    private int[] mWeekLayout={
            R.id.myShareTimeRangeSet_1Layout,
            R.id.myShareTimeRangeSet_2Layout,
            R.id.myShareTimeRangeSet_3Layout,
            R.id.myShareTimeRangeSet_4Layout,
            R.id.myShareTimeRangeSet_5Layout,
            R.id.myShareTimeRangeSet_6Layout,
            R.id.myShareTimeRangeSet_7Layout
    };

    private int[] mWeekImage={
            R.id.myShareTimeRangeSet_iv1,
            R.id.myShareTimeRangeSet_iv2,
            R.id.myShareTimeRangeSet_iv3,
            R.id.myShareTimeRangeSet_iv4,
            R.id.myShareTimeRangeSet_iv5,
            R.id.myShareTimeRangeSet_iv6,
            R.id.myShareTimeRangeSet_iv7
    };

    /**
     * Records which end the next dialog result belongs to. It is set just before each dialog
     * opens.
     */
    private enum SetTimeState{
        Start,
        End
    }

    private SetTimeState setTimeState = SetTimeState.Start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_timeset);

        // Order matters: updateActivity needs the values from the intent and the TextViews found
        // in initial().
        obtainIntentData();
        initial();
        updateActivity();
    }

    private void initial() {
        tvEffectiveBt      =(TextView)findViewById(R.id.myShareTimeRangeSet_effectiveBt);
        tvTimeRangeAllBt   =(TextView)findViewById(R.id.myShareTimeRangeSet_timeRangeAllBt);

        findViewById(R.id.myShareTimeRangeSet_backBt).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_confirmBt).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_startTimeRangeSetLayout).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_endTimeRangeSetLayout).setOnClickListener(this);

        findViewById(R.id.myShareTimeRangeSet_startTimeBt).setOnClickListener(this);

        tvEffectiveBt.setOnClickListener(this);
        tvTimeRangeAllBt.setOnClickListener(this);
    }


    /**
     * The extras must hold a bundle under "SharingTimeSetBundle". Any inner key that is missing
     * reads as 0.
     */
    private void obtainIntentData() {
        Intent intent=this.getIntent();
        Bundle budle = intent.getBundleExtra("SharingTimeSetBundle");

          mStartSeconds       = budle.getInt("StartSeconds",0);
          mEndSeconds         = budle.getInt("EndSeconds",  0);
          mShareStartRepeat   = budle.getInt("ShareStartRepeat",0);
          mShareEndRepeat     = budle.getInt("ShareEndRepeat",0);

        mWeek=0;

        // All-day means start 0 with end at either 86400 (24:00) or 0. For example, 0/0 counts as
        // all-day, while 0/3600 does not.
        if ((mStartSeconds == 0)
                &&(mEndSeconds == (60*60*24)||mEndSeconds==0) ){
            isAllTimeRange = true;
        }else{
            isAllTimeRange = false;
        }
    }

    /**
     * The weekday rows get their listeners here rather than in initial(). For example, mWeek
     * 0b0000101 shows the marks for rows 0 and 2.
     */
    private void updateActivity(){
        updateTimeRange();
        mWeek = mShareStartRepeat;
        for(int i=0;i<7;i++){
            findViewById(mWeekLayout[i]).setOnClickListener(this);

            if( ((1<<i)&mWeek)==0){//未被选择
                findViewById(mWeekImage[i]).setVisibility(View.GONE);
            }else{
                findViewById(mWeekImage[i]).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The two mode buttons take opposite backgrounds and text colours, swapped between the modes.
     * In all-day mode the range editor is hidden.
     */
    private void updateTimeRange(){
        if (isAllTimeRange){
            findViewById(R.id.myShareTimeRangeSet_TimeRangeSetLayout)
                    .setVisibility(View.GONE);
            tvEffectiveBt.setBackgroundResource(R.drawable.time_range_off_button);
            tvTimeRangeAllBt.setBackgroundResource(R.drawable. time_range_no_button);
            // getColor(int, Theme) exists from API 23 (M), so older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.viewfinder_mask,null));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.white_text,null));
            }else{
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.viewfinder_mask));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.white_text));
            }
        }else{
            findViewById(R.id.myShareTimeRangeSet_TimeRangeSetLayout)
                    .setVisibility(View.VISIBLE);
            tvEffectiveBt.setBackgroundResource(R.drawable.time_range_no_button);
            tvTimeRangeAllBt.setBackgroundResource(R.drawable. time_range_off_button);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.white_text,null));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.viewfinder_mask,null));
            }else{
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.white_text));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.viewfinder_mask));
            }
        }

        // The stored values are GMT+8 seconds of day. They are converted to local Dates here for
        // the labels.
        Date startDate = DateHelper.transferGMT8TOLocalTime(mStartSeconds);
        Date endDate   = DateHelper.transferGMT8TOLocalTime(mEndSeconds);

        Lg.i(TAG, "<------------");
        Lg.i(TAG, " GMT8 : start time hour:"   + mStartSeconds/(60*60));
        Lg.i(TAG, " GMT8 : start time Minute:" + mStartSeconds%(60*60)/60);
        Lg.i(TAG, " GMT8 : end   time hour:"   + mEndSeconds/(60*60));
        Lg.i(TAG, " GMT8 : end   time Minute:" + mEndSeconds%(60*60)/60);
        Lg.i(TAG, "------------");
        Lg.i(TAG, " Local : start time hour:"  + startDate.getHours());
        Lg.i(TAG, " Local : start time Minute:"+ startDate.getMinutes());
        Lg.i(TAG, " Local : end   time hour:"  + endDate.getHours());
        Lg.i(TAG, " Local : end   time Minute:"+ endDate.getMinutes());
        Lg.i(TAG, "------------>");

        ((TextView) findViewById(R.id.myShareTimeRangeSet_startTimeBt))
                .setText(DateHelper.LocalHmTranStrin(startDate));

        ((TextView) findViewById(R.id.myShareTimeRangeSet_endTimeBt))
                .setText(DateHelper.LocalHmTranStrin(endDate));

        // Rebuilds mStartTime and mEndTime from the local hour and minute, converted back to
        // GMT+8. This gives ogConfirm calendars to compare even when no dialog was opened.
        mStartTime = DateHelper.transferLocalTimeToGMT8(startDate.getHours(), startDate.getMinutes());
        mEndTime   = DateHelper.transferLocalTimeToGMT8(endDate.getHours(),   endDate.getMinutes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myShareTimeRangeSet_1Layout:
                toggleWeekSelect(0);
                break;
            case R.id.myShareTimeRangeSet_2Layout:
                toggleWeekSelect(1);
                break;
            case R.id.myShareTimeRangeSet_3Layout:
                toggleWeekSelect(2);
                break;
            case R.id.myShareTimeRangeSet_4Layout:
                toggleWeekSelect(3);
                break;
            case R.id.myShareTimeRangeSet_5Layout:
                toggleWeekSelect(4);
                break;
            case R.id.myShareTimeRangeSet_6Layout:
                toggleWeekSelect(5);
                break;
            case R.id.myShareTimeRangeSet_7Layout:
                toggleWeekSelect(6);
                break;

            case R.id.myShareTimeRangeSet_startTimeBt:
            case R.id.myShareTimeRangeSet_startTimeRangeSetLayout:
                ogSetStartTime();
                break;
            case R.id.myShareTimeRangeSet_endTimeBt:
            case R.id.myShareTimeRangeSet_endTimeRangeSetLayout:
                ogSetEndTime();
                break;

            case R.id.myShareTimeRangeSet_backBt:
                ogBack();
                break;
            case R.id.myShareTimeRangeSet_confirmBt:
                ogConfirm();
                break;
            // Each mode button changes the state first, then updateTimeRange redraws the view and
            // rebuilds both calendars from the new seconds.
            case R.id.myShareTimeRangeSet_effectiveBt:
                handlerEffectiveTimerSet();
                updateTimeRange();
                break;
            case R.id.myShareTimeRangeSet_timeRangeAllBt:
                handlerAllTimeRangeSet();
                updateTimeRange();
                break;
        }
    }

    private void ogBack(){
        finish();
    }

    private void ogConfirm() {

        // All-day is forced to 0..86400 before validation, so checkData sees two different values.
        if (isAllTimeRange){
            mStartSeconds = 0;
            mEndSeconds = 60*60*24;
        }

        // checkData returns true when something is invalid. The toast has already been shown, and
        // the screen stays open.
        if (checkData()) {
            return;
        }

        int startRepeat=mWeek;
        int endRepeat=mWeek;

        // the end repeat mask moves one day on when the GMT8 end time falls later than the start
        if (mEndTime.get(Calendar.YEAR)==mStartTime.get(Calendar.YEAR)
                && mEndTime.get(Calendar.MONTH)==mStartTime.get(Calendar.MONTH)){
            // Example: start on day 10 and end on day 11 of the same month moves the end mask.
            // Equal dates leave it unchanged.
            if (mEndTime.get(Calendar.DATE)>mStartTime.get(Calendar.DATE)) {
                // A left rotation within seven bits. For mWeek 0b1000001 (rows 0 and 6): 130 | 1 =
                // 131, and 131 & 0x7F gives 0b0000011, so row 6 wraps to row 0 and row 0 moves to
                // row 1.
                endRepeat = ((endRepeat << 1) | (endRepeat >> 6)) & 0x7F;
            }
        }else if (mEndTime.after(mStartTime)) {
            endRepeat = ((endRepeat << 1) | (endRepeat >> 6)) & 0x7F;
        }

        // The intent only carries the result data. The caller has to match the EnumEvent code.
        Intent intent = new Intent(this, SharingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("StartSeconds",mStartSeconds);
        bundle.putInt("EndSeconds",mEndSeconds);
        bundle.putInt("ShareStartRepeat", startRepeat);
        bundle.putInt("ShareEndRepeat", endRepeat);

        intent.putExtra("SharingTimeSetBundle", bundle);

        setResult(EnumEvent.TimeRangeSetActivity.getEventCode(), intent);
        finish();
    }


    private void toggleWeekSelect(int intWeek){

        // For example, intWeek 2 gives bit 4. If the bit is set, it is cleared and the mark is
        // hidden; otherwise it is set and the mark is shown.
        int iWeek=1<<intWeek;

        if((mWeek & iWeek)!=0){
            findViewById(mWeekImage[intWeek]).setVisibility(View.GONE);
            mWeek=mWeek & (~iWeek);
        }else{
            findViewById(mWeekImage[intWeek]).setVisibility(View.VISIBLE);
            mWeek = mWeek | iWeek;
        }

    }

    /**
     * GMT+8 calendars set by updateTimeRange and by the dialog callback. ogConfirm compares only
     * their year, month and date.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;

    private void ogSetStartTime(){
        // The state must be set before show, because onHmDialogConfirm reads it to pick the
        // target.
        setTimeState = SetTimeState.Start;
        MyTimerDialog dialog=new MyTimerDialog(this);
        dialog.setDialogCallback(this);
        dialog.setTitle(getString(R.string.setTime));
        dialog.show();
    }

    private void ogSetEndTime() {
        setTimeState = SetTimeState.End;
        MyTimerDialog dialog=new MyTimerDialog(this);
        dialog.setDialogCallback(this);
        dialog.setTitle(getString(R.string.setTime));
        dialog.show();
    }

    private void handlerAllTimeRangeSet(){
        isAllTimeRange = true;
        // End is stored as 86400, the 24:00 form that obtainIntentData also treats as all-day.
        mStartSeconds = 0;
        mEndSeconds = 60*60*24;
    }


    private void handlerEffectiveTimerSet(){

        isAllTimeRange=false;
        // Turning all-day off moves a 24:00 end back one minute: 86400 - 60 = 86340. Start 0 and
        // end then differ and the end stays within the same day.
        if (mEndSeconds == 60*60*24){//24:00
            mEndSeconds-=60;//23:59
        }
    }

    /**
     * Returns true when the data is invalid and shows the last message chosen. Example: start 0
     * and end 0 pass the first check and then the equality check, so the equality message is the
     * one shown.
     */
    private boolean checkData() {

        boolean isExistInvaildData = false;
        String strMessage="";

        if (mStartSeconds == 0
                && mEndSeconds ==  0){
            strMessage=getString(R.string.noSetTimeRange);
            isExistInvaildData = true;
        }

        if (mStartSeconds == mEndSeconds) {
            strMessage=getString(R.string.interconnected_fail_time);
            isExistInvaildData = true;
        }


        // The weekday check runs only when no time error was found, so at most one problem is
        // reported at a time.
        if (!isExistInvaildData
                && mWeek == 0){
            strMessage=getString(R.string.noSetWeek);
            isExistInvaildData = true;
        }

        if (isExistInvaildData) {
            Tt.show(this,strMessage);
        }
        return isExistInvaildData;
    }

    @Override
    public void onHmDialogConfirm(int hour, int minute) {
        Lg.i(TAG,"hour :"+hour+"   minute:"+minute);

        // The dialog gives local hour and minute. They are turned into a GMT+8 calendar, and the
        // value taken from it is kept as seconds of day (the logs divide it by 3600 for hours).
        Calendar calendar = DateHelper.transferLocalTimeToGMT8(hour,minute);

        int gmt8Second = DateHelper.getMillFromHm(calendar);
        Lg.i(TAG, "GMT8 hour   :"+ gmt8Second/(60*60));
        Lg.i(TAG, "GMT8 minute :"+ gmt8Second%(60*60)/60);
        Lg.i(TAG, "-----");

        // setTimeState decides whether the start or the end label, calendar and seconds are
        // replaced. The other end is left untouched.
        switch (setTimeState) {
            case Start:
                ((TextView) findViewById(R.id.myShareTimeRangeSet_startTimeBt))
                        .setText(DateHelper.calanderToHHmmStr(calendar));
                mStartTime = calendar;
                mStartSeconds = gmt8Second;
                Lg.i(TAG, "start time seconds :"+ mStartSeconds);
                break;
            case End:
                ((TextView) findViewById(R.id.myShareTimeRangeSet_endTimeBt))
                        .setText(DateHelper.calanderToHHmmStr(calendar));
                mEndTime = calendar;
                mEndSeconds = gmt8Second;

                Lg.i(TAG, "end time seconds :"+ mEndSeconds);
                break;
        }
    }
}
