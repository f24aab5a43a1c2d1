/*
 * Shows one camera's alarm-record entries for a single chosen day, a page at a time, and plays a
 * chosen entry on a SurfaceView through a playback presenter. onResume, pull-to-refresh, the date
 * picker and the adapter's next-page callback all ask the presenter for a page. The presenter
 * answers through the view callbacks, which update the shared record list and the paging flags.
 * Item clicks start playback, and the playback callbacks switch the surface, the loading animation
 * and a centre replay button. For virtual devices, weekday and time-of-day share windows gate the
 * list, and a timer ends playback when the window closes; losing the network also stops playback.
 */
package com.peldetro.p2p.foscam.alarmrecord;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.peephole.brivaro.OnLoadNextPageListener;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FoscamAlarmRecordPlaybackActivity extends MyBaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        FoscamPlaybackContract.IFoscamPlaybackView, AdapterView.OnItemClickListener, OnLoadNextPageListener {
    public static final String TAG = "FoscamAlarmRecordPlaybackActivity";

    private TextView mCurrentTimeTv;
    private SurfaceHolder surfaceHolder;

    private FoscamAlarmRecordAdapter mAlarmRecordAdapter = null;
    private ImageView mCenterPlayView;

    /**
     * 1-based page number sent to loadAlarmRecords; showAlarmRecords moves it forward only after a
     * page of 10 or more entries.
     */
    private int page = 1;
    private boolean hasNextPage = true;

    /**
     * Set before a page request and cleared by showAlarmRecords, showNoAlarmRecords,
     * showLastRecord and the error callback, so doQueryNext sends no second request while one is
     * open.
     */
    private boolean isLoadingVisitorRecord = false;
    private FoscamPlaybackContract.IFoscamPlaybackPresenter mFoscamPlaybackPresenter = null;

    private AnimationDrawable mLoadingRecordsAnimationDrawable;
    private ImageView mAlarmRecordLoadingAnimationIv;

    private AnimationDrawable mLoadingVideoAnimationDrawable;
    private ImageView mLoadingPlaybackLoadingAnimationIV;

    private PtrClassicFrameLayout ptrFrameLayout;

    /**
     * The selected day, set to 00:00:00 before each request; it is null until the first onResume
     * and is kept across later resumes.
     */
    private Calendar mCurrentTime;
    private SurfaceView surfaceView;

    /**
     * Non-null exactly while the receiver is registered, which lets register and unregister run
     * more than once without doubling up.
     */
    private RealPlayNetChangeReceiver netChangeReceiver = null;
    private final MyPtrHandler innerPtrHandler = new MyPtrHandler(this);
    private TimePickerView timePicker;

    /**
     * A static nested class holds no hidden reference to the activity, and the WeakReference does
     * not keep it alive, so the pull-to-refresh layout does not hold a finished activity in
     * memory.
     */
    private static class MyPtrHandler extends PtrDefaultHandler {
        private final WeakReference<FoscamAlarmRecordPlaybackActivity> weakReference;

        public MyPtrHandler(FoscamAlarmRecordPlaybackActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            final FoscamAlarmRecordPlaybackActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Resetting to page 1 makes showAlarmRecords clear the old list before adding the
            // refreshed entries.
            activity.page = 1;
            activity.hasNextPage = true;
            activity.doQueryNext();
        }
    }

    /**
     * The list handed to the adapter; callbacks clear it, append to it and pass it back through
     * updateData.
     */
    private ArrayList<String> mRecordData = null;

    public FoscamAlarmRecordPlaybackActivity() {
        this.layoutResID = R.layout.activity_foscam_alarmrecordplayback;
        this.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews below looks views up with findViewById, so it runs only after this base-class
        // setup.
        super.initActivity();

        initViews();
        // The presenter is created after the views exist because its callbacks touch them.
        mFoscamPlaybackPresenter = new FoscamAlarmRecordPlaybackPresenter(this);
        mFoscamPlaybackPresenter.attachView(this);
        // Only warns here; the first page request is made in onResume.
        if (!NetControl.isNetworkAvailable(FoscamAlarmRecordPlaybackActivity.this)) {
            Tt.show(FoscamAlarmRecordPlaybackActivity.this, getString(R.string.netException));
        }
    }


    private void initViews() {
        findViewById(R.id.foscamAlarmRecordPlayback_Titlebar_Upback).setOnClickListener(this);
        findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).setOnClickListener(this);

        // The picker offers year, month and day only, matching the one-day query.
        timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        surfaceView = (SurfaceView) findViewById(R.id.foscam_alarmRecordPlayBack_surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mCenterPlayView = (ImageView) findViewById(R.id.center_playControl);
        mCenterPlayView.setOnClickListener(this);

        ListView mListView = (ListView) findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        mRecordData = new ArrayList<>();
        this.mAlarmRecordAdapter = new FoscamAlarmRecordAdapter(FoscamAlarmRecordPlaybackActivity.this, mRecordData,
                this);
        mListView.setAdapter(mAlarmRecordAdapter);
        // onItemClick uses only the position, which lets onClick replay an entry with null parent
        // and view.
        mListView.setOnItemClickListener(this);

        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(innerPtrHandler);

        mAlarmRecordLoadingAnimationIv = (ImageView) findViewById(R.id.foscamLoadingAlarmRecordnimation);
        mLoadingPlaybackLoadingAnimationIV = (ImageView) findViewById(R.id.foscamLoadingPlayBacknimation);
        mCurrentTimeTv = (TextView) findViewById(R.id.playBack_tvTip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerRealPlayNetworkReceiver();
        if (this.mCurrentTime == null) {
            this.mCurrentTime = Calendar.getInstance();
        }
        // doQueryNext parses this text back with the same pattern and locale, so both must stay
        // the same or later page requests fail to parse.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.year_month_day),Locale.US);
        mCurrentTimeTv.setText(sdf.format(this.mCurrentTime.getTime()));
        mCenterPlayView.setVisibility(View.GONE);
        if (NetControl.isNetworkAvailable(FoscamAlarmRecordPlaybackActivity.this)) {
            startShareOverDueTimer();
            mRecordData.clear();
            this.mAlarmRecordAdapter.updateData(this.mRecordData);
            // Requests always start at midnight of the chosen day; milliseconds are not reset.
            mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
            mCurrentTime.set(Calendar.MINUTE, 0);
            mCurrentTime.set(Calendar.SECOND, 0);
            page = 1;
            hasNextPage = true;
            // Marked as loading so a pull or scroll during the first request does not start a
            // duplicate one.
            isLoadingVisitorRecord = true;
            this.mFoscamPlaybackPresenter.loadAlarmRecords(mCurrentTime, page);
        } else {
            Tt.show(FoscamAlarmRecordPlaybackActivity.this, getString(R.string.netException));
        }
    }

    @Override
    public void onClick(View v) {
        Lg.e(TAG, "onClick().");
        final int id = v.getId();
        switch (id) {
            case R.id.foscamAlarmRecordPlayback_Titlebar_Upback:
                goRealPlayUI();
                break;
            case R.id.fsocamAlarmRecordPlayback_Titlebar_filter:
                showTimePickerView();
                break;
            case R.id.center_playControl:
                mCenterPlayView.setVisibility(View.GONE);
                // The centre button is shown only when the adapter holds a playing position other
                // than -1, so this replays the last chosen entry.
                onItemClick(null, null, this.mAlarmRecordAdapter.getPlayingTag(), 0L);
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * surfaceCreated does nothing, so the presenter first gets a drawing surface here and gets the
     * new holder after every size or format change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Lg.e(TAG, "surfaceChanged");
        if (this.mFoscamPlaybackPresenter != null) {
            this.surfaceHolder = holder;
            mFoscamPlaybackPresenter.setSurfaceHolder(this.surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Lg.e(TAG, "surfaceDestroyed");
    }

    @Override
    public void setObtainAlarmRecordLoadingIndicator(boolean active) {
        // Turning the indicator off also ends any pull-to-refresh spinner.
        if (active) {
            this.showLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
        } else {
            this.dismissLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
            ptrFrameLayout.refreshComplete();
        }
    }

    @Override
    public void showAlarmRecords(List<String> records) {
        ptrFrameLayout.refreshComplete();
        isLoadingVisitorRecord = false;
        // PREVIEW always passes the control check, so only a virtual device outside its weekday or
        // time window fails here. In that case the list is left unchanged.
        if (!checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PREVIEW)) {
            return;
        }
        if (records != null && records.size() > 0) {
            // Example: page 1 returns 10 entries, so the list is cleared, filled, and page becomes
            // 2 with more pages expected. Page 2 then returns 4 entries, which are appended, and
            // hasNextPage turns false while page stays 2.
            if (page == 1) {
                mRecordData.clear();
            }
            if (records.size() >= 10) {
                hasNextPage = true;
                ++page;
            } else {
                hasNextPage = false;
            }
            findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.GONE);
            for (String s : records) {
                mRecordData.add(s);
            }
            this.mAlarmRecordAdapter.updateData(this.mRecordData);
        } else {
            // An empty page ends paging and shows the empty notice; the adapter is then given
            // mRecordData, which still holds entries from earlier pages.
            hasNextPage = false;
            this.showNoAlarmRecords();
            this.mAlarmRecordAdapter.updateData(this.mRecordData);
        }
    }

    @Override
    public void showLoadingAlarmRecordsError() {
        ptrFrameLayout.refreshComplete();
        isLoadingVisitorRecord = false;
        this.setObtainAlarmRecordLoadingIndicator(false);
        // The toast appears only if this activity is the top activity of the front task.
        if (isForeground(this, this.getComponentName().getClassName())) {
            Tt.show(this, getResources().getString(R.string.Foscam_GetRecords_Failed));
        }
    }

    @Override
    public void initButton() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListView() {
    }

    @Override
    public void showPlaybackLoadingSuccess() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            // A result is now showing, so the replay button is hidden.
            mCenterPlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingPlayRecordError(String error) {
        Lg.e(TAG, "showLoadingPlayRecordError = " + error);
        this.setPlaybackLoadingIndicator(false);
        mCenterPlayView.setVisibility(View.GONE);
        if (isForeground(this, this.getComponentName().getClassName())) {
            Tt.show(this, error);
        }
    }

    @Override
    public void showNoAlarmRecords() {
        ptrFrameLayout.refreshComplete();
        isLoadingVisitorRecord = false;
        findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.VISIBLE);
        ArrayList<String> records = new ArrayList<>();
        this.mAlarmRecordAdapter.updateData(records);
    }

    @Override
    public void showLastRecord() {

        // The presenter reports that no later page exists, so paging stops and the loading guard
        // is released.
        hasNextPage = false;
        isLoadingVisitorRecord = false;
        ptrFrameLayout.refreshComplete();
    }

    @Override
    public void showSnapShotWithoutVideoPreviewError() {
        Tt.show(this, getResources().getString(R.string.NeedStartPlayblack));
    }

    @Override
    public void showRecordingWithoutVideoPreviewError() {
        Tt.show(this, getResources().getString(R.string.NeedStartPlayblack_recode));
    }

    @Override
    public void showFilterTimeWidget() {
    }

    @Override
    public void setPlaybackLoadingIndicator(boolean active) {
        if (active) {
            showLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);
        } else {
            dismissLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);
        }
    }

    @Override
    public void showPlaybackFinish() {
        Lg.e(TAG, "showPlaybackFinish");
        if (this.surfaceView != null) {
            this.surfaceView.setVisibility(View.INVISIBLE);
        }
        this.setPlaybackLoadingIndicator(false);
        // -1 means no entry is selected (the date picker sets it); otherwise the replay button
        // offers that entry again.
        if (this.mAlarmRecordAdapter.getPlayingTag() == -1) {
            this.mCenterPlayView.setVisibility(View.GONE);

        } else {
            this.mCenterPlayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Lg.e(TAG, " playback onItemClick");
        if (!NetControl.isNetworkAvailable(FoscamAlarmRecordPlaybackActivity.this)) {
            Tt.show(this, getString(R.string.netException));
            return;
        }
        mCenterPlayView.setVisibility(View.GONE);
        this.setPlaybackLoadingIndicator(true);
        // The position is stored before playback starts, so showPlaybackFinish and the replay
        // button refer to this entry.
        mAlarmRecordAdapter.setPlayingTag(position);
        String recordData = mAlarmRecordAdapter.getItem(position);
        mFoscamPlaybackPresenter.startPlayRecord(recordData);
    }

    /**
     * Stops any running loading animation, then takes the ImageView's drawable, which must be an
     * AnimationDrawable or the cast throws ClassCastException.
     */
    private void showLoadingVideoAnimation(final ImageView imageView) {
        if (mLoadingVideoAnimationDrawable != null && mLoadingVideoAnimationDrawable.isRunning()) {
            mLoadingVideoAnimationDrawable.stop();
            mLoadingVideoAnimationDrawable = null;
        }
        imageView.setVisibility(View.VISIBLE);
        mLoadingVideoAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mLoadingVideoAnimationDrawable.start();

    }

    /**
     * Keeps the drawable reference; the next show call stops and replaces it.
     */
    public void dismissLoadingVideoAnimation(final ImageView imageView) {
        if (mLoadingVideoAnimationDrawable != null && mLoadingVideoAnimationDrawable.isRunning()) {
            mLoadingVideoAnimationDrawable.stop();
        }
        imageView.setVisibility(View.GONE);
    }

    private void showLoadingRecordsAnimation(final ImageView imageView) {
        if (mLoadingRecordsAnimationDrawable != null && mLoadingRecordsAnimationDrawable.isRunning()) {
            mLoadingRecordsAnimationDrawable.stop();
            mLoadingRecordsAnimationDrawable = null;
        }
        imageView.setVisibility(View.VISIBLE);
        mLoadingRecordsAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mLoadingRecordsAnimationDrawable.start();
    }

    /**
     * Same as the video version but for the list-loading drawable, so the two animations run
     * independently.
     */
    public void dismissLoadingRecordsAnimation(final ImageView imageView) {
        if (mLoadingRecordsAnimationDrawable != null && mLoadingRecordsAnimationDrawable.isRunning()) {
            mLoadingRecordsAnimationDrawable.stop();
        }
        imageView.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        Lg.e(TAG, "activity onPause()");
        // These steps undo onResume: the receiver and the share timer are started again on resume,
        // and playback is stopped so nothing plays in the background.
        unRegisterRealPlayNetworkReceiver();
        dismissLoadingRecordsAnimation(this.mAlarmRecordLoadingAnimationIv);
        dismissLoadingVideoAnimation(this.mLoadingPlaybackLoadingAnimationIV);
        ptrFrameLayout.refreshComplete();
        surfaceView.setVisibility(View.INVISIBLE);
        mFoscamPlaybackPresenter.stopPlayRecord();
        dismissShareOverDueTimer();
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }
        super.onPause();
    }

    /**
     * The surface callback is removed and the presenter detached last, so no presenter callback
     * reaches a destroyed view.
     */
    @Override
    protected void onDestroy() {
        if (this.surfaceHolder != null) {
            this.surfaceHolder.removeCallback(this);
        }
        if (this.surfaceView != null) {
            this.surfaceView = null;
        }
        this.mFoscamPlaybackPresenter.detachView();
        super.onDestroy();
    }


    /**
     * Called by the adapter, which was given this activity as its listener; doQueryNext checks
     * hasNextPage again and also the loading guard.
     */
    @Override
    public void onLoadNextPage() {
        if (hasNextPage) {
            doQueryNext();
        }
    }

    private void registerRealPlayNetworkReceiver() {
        Lg.e(TAG, "registerRealPlayNetworkReceiver.");
        if (netChangeReceiver == null) {
            netChangeReceiver = new RealPlayNetChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context; it must be unregistered there too, which
            // unRegisterRealPlayNetworkReceiver does in onPause.
            getApplicationContext().registerReceiver(netChangeReceiver, filter);
        }
    }

    private void unRegisterRealPlayNetworkReceiver() {
        Lg.e(TAG, "unRegisterRealPlayNetworkReceiver.");
        if (netChangeReceiver != null) {
            getApplicationContext().unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    /**
     * The day comes from the displayed text rather than mCurrentTime, so the label is what each
     * page request uses. Any parse or request exception is caught and only logged.
     */
    public void doQueryNext() {
        try {
            if (hasNextPage && !isLoadingVisitorRecord) {
                Lg.e(TAG, "doQueryNext().");
                isLoadingVisitorRecord = true;
                findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.GONE);
                String timetext = mCurrentTimeTv.getText().toString().trim();
                Date date = new SimpleDateFormat(getString(R.string.year_month_day),Locale.US).parse(timetext);
                mCurrentTime.setTime(date);
                mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
                mCurrentTime.set(Calendar.MINUTE, 0);
                mCurrentTime.set(Calendar.SECOND, 0);
                this.mFoscamPlaybackPresenter.loadAlarmRecords(mCurrentTime, page);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    private void goRealPlayUI() {
        this.finish();
    }


    /**
     * Back finishes the activity and closes any open picker; returning true stops the default back
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goRealPlayUI();
                if (timePicker.isShowing()) {
                    timePicker.dismiss();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showTimePickerView() {
        timePicker.setTitle(getString(R.string.Brivaro_Main_VisitorRecord_findTime));
        // The picker always opens on today, not on the day already selected.
        timePicker.setTime(Calendar.getInstance().getTime());
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.GONE);
                page = 1;
                hasNextPage = true;
                mCurrentTime = Calendar.getInstance();
                mCurrentTime.setTime(date);
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.year_month_day),Locale.US);
                // The label is written first, so later doQueryNext calls parse back this date.
                mCurrentTimeTv.setText(sdf.format(mCurrentTime.getTime()));
                mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
                mCurrentTime.set(Calendar.MINUTE, 0);
                mCurrentTime.set(Calendar.SECOND, 0);
                // Calls the presenter directly instead of through doQueryNext, so the loading
                // guard is not set for this request.
                mFoscamPlaybackPresenter.loadAlarmRecords(mCurrentTime, page);
                mRecordData.clear();
                // Clearing the playing position keeps the replay button from pointing at an entry
                // of the old day.
                mAlarmRecordAdapter.setPlayingTag(-1);
                mCenterPlayView.setVisibility(View.GONE);
                mAlarmRecordAdapter.updateData(mRecordData);
            }
        });
        timePicker.show();
    }

    /**
     * Reads ComBase.HAS_NET after SysApp.checkNet(). On loss it hides a visible surface, stops
     * both animations and stops a playing record; on return it only shows the surface again and
     * does not restart playback.
     */
    private class RealPlayNetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Lg.i("RealPlayNetChangeReceiver", action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                SysApp.checkNet();
                if (!ComBase.HAS_NET) {
                    Lg.e(TAG, " surfaceview = " + String.valueOf(surfaceView));
                    if (surfaceView.getVisibility() == View.VISIBLE) {
                        if (mFoscamPlaybackPresenter != null) {
                            surfaceView.setVisibility(View.INVISIBLE);
                            dismissLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
                            dismissLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);
                            // status 3: a record is currently playing
                            if (mFoscamPlaybackPresenter.getRecordPlayStatus() == 3) {
                                mFoscamPlaybackPresenter.stopPlayRecord();
                            }
                        }
                    }
                } else {
                    surfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Compares the class name with the top activity of the most recent task from
     * getRunningTasks(1); a null context, empty name or empty task list gives false.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }


    private Timer mShareOverDueTimer;

    private void startShareOverDueTimer() {

        Calendar calendar = Calendar.getInstance();
        // Seconds since midnight, e.g. 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);

        if (!FoscamDeviceManager.getInstance().getmFoscamDevice().getIsVirtual()) {
            return;
        }

        // A timer is set only while now lies within [shareStart, shareEnd] and the window does not
        // run to 86400 (end of day). A window crossing midnight (end below start) never matches,
        // so no timer is set.
        if (FoscamDeviceManager.getInstance().getmFoscamDevice().getShareStart() <= currentTime && currentTime <= FoscamDeviceManager
                .getInstance().getmFoscamDevice().getShareEnd()
                && FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() != 86400) {
            // Any older timer is cancelled first, so at most one is pending.
            this.dismissShareOverDueTimer();
            mShareOverDueTimer = new Timer();
            mShareOverDueTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread; playback is stopped there and the view work is
                    // posted to the UI thread.
                    mFoscamPlaybackPresenter.stopPlayRecord();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
                            dismissLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);
                            surfaceView.setVisibility(View.INVISIBLE);
                            AlertDialog dlg = new AlertDialog.Builder(FoscamAlarmRecordPlaybackActivity.this)
                                    .setTitle(R.string.Sys_Warning)
                                    .setMessage(R.string.NotTimeRange)
                                    .setPositiveButton(R.string.Sys_Yes, new DialogInterface
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int
                                                which) {
                                            goRealPlayUI();
                                        }
                                    })
                                    .create();
                            // The dialog cannot be dismissed by back or an outside touch; only the
                            // positive button closes it, and that finishes the activity.
                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                    });
                }
            }, 1000 * (FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() - currentTime));
        }
    }

    /**
     * Cancels the pending task, purges the cancelled task from the queue and drops the reference
     * so a new Timer can be made.
     */
    private void dismissShareOverDueTimer() {
        if (mShareOverDueTimer != null) {
            mShareOverDueTimer.cancel();
            mShareOverDueTimer.purge();
            mShareOverDueTimer = null;
        }
    }

    public enum Permission {
        PTZ,
        TALK,
        PLAYBACK,
        PREVIEW;
    }

    /**
     * PREVIEW is always allowed; the other kinds read the device's matching authorisation flag.
     */
    private boolean isHasControlPermission(SingleDevice device, Permission permission) {
        boolean isPermission = false;

        switch (permission) {
            case PTZ:
                isPermission = device.isAuthIpcCloud();
                break;
            case TALK:
                isPermission = device.isAuthIpcTalk();
                break;
            case PLAYBACK:
                isPermission = device.isAuthIpcPlayback();
                break;
            case PREVIEW:
                isPermission = true;
                break;
            default:
                break;
        }
        return isPermission;
    }

    /**
     * A non-virtual device always passes. A virtual device is checked in order: control
     * permission, weekday, then time of day. The first failure shows its toast and skips the later
     * checks. PREVIEW has no toast case, but it never fails the first check.
     */
    private boolean checkPermission(SingleDevice foscamDevice, Permission permission) {
        boolean hasPermission = true;
        if (foscamDevice.getIsVirtual()) {
            if (!isHasControlPermission(foscamDevice, permission)) {
                hasPermission = false;
                switch (permission) {
                    case PTZ:
                        Tt.show(this, getString(R.string.NotPtzPression));
                        break;
                    case TALK:
                        Tt.show(this, getString(R.string.NotTalkPression));
                        break;
                    case PLAYBACK:
                        Tt.show(this, getString(R.string.NotPlaybackPression));
                        break;
                    default:
                        break;
                }
            }
            if (hasPermission) {
                if (!inWeekRange(foscamDevice)) {
                    hasPermission = false;
                    // Calendar counts Sunday=1 to Saturday=7, so subtracting 1 and mapping 0 to 7
                    // gives Monday=1 to Sunday=7.
                    int weekdays = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                    if (weekdays == 0) {
                        weekdays = 7;
                    }
                    Tt.show(this, String.format(getString(R.string.inWeekNOtPression),
                            String.valueOf(weekdays)));
                    Lg.i(TAG, String.format(getString(R.string.inWeekNOtPression),
                            String.valueOf(weekdays)));
                }
            }

            if (hasPermission) {
                if (!inTimeRange(foscamDevice)) {
                    hasPermission = false;
                    Tt.show(this, getString(R.string.NotTimeRange));
                    Lg.i(TAG, getString(R.string.NotTimeRange));
                }
            }
        }
        return hasPermission;
    }

    private boolean inWeekRange(SingleDevice foscamDevice) {
        boolean inWeekPression;

        int weekdays = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (weekdays == 0) {
            weekdays = 7;
        }
        // Tests bit (weekday - 1) of the repeat mask: Monday is bit 0 (1) and Sunday bit 6 (64).
        // Example: mask 31 covers Monday to Friday; Saturday tests 2^5 = 32, 31 & 32 = 0, so
        // false.
        inWeekPression = (foscamDevice.getShareStartRepeat() & (int) Math.pow(2.0, (weekdays - 1))) != 0;

        Lg.i(TAG, "is at week range :" + inWeekPression);
        return inWeekPression;
    }

    private boolean inTimeRange(SingleDevice foscamDevice) {
        boolean isAtTimeRange;

        Calendar calendar = Calendar.getInstance();
        // Seconds are left out, so the time has minute resolution.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;

        // There are three accepted cases. The first is a full day (start 0, end 86400). The second
        // is a same-day window with now strictly between start and end. The third is an overnight
        // window with now after start or before end. Example: start 79200 (22:00) and end 21600
        // (06:00) accepts 23:00 (82800) but not 12:00 (43200). If start equals end outside the
        // full-day case, the result is always false.
        isAtTimeRange = foscamDevice.getShareStart() == 0 && foscamDevice
                .getShareEnd() ==
                86400 ||
                foscamDevice.getShareEnd() > foscamDevice.getShareStart()
                        && (currentTime > foscamDevice.getShareStart()
                        && (currentTime < foscamDevice.getShareEnd())) ||
                (foscamDevice.getShareEnd() < foscamDevice.getShareStart()
                        && (currentTime < foscamDevice.getShareEnd() ||
                        currentTime > foscamDevice.getShareStart()));

        return isAtTimeRange;
    }
}
