/*
 * Shows one peephole device's status (title, battery value, battery icon, alarm image) above a
 * day-filtered, paged list of visitor records, and reacts to taps, pull-to-refresh and EventBus
 * events. Queries go out through BrivaroManager.getVisitorRecords. The day comes from the shown
 * "MM-dd" text and the year from mCurrentTime. Replies come back as VisitorRecordEvent on the main
 * thread. The fields page, hasNextPage and isLoadingVisitorRecord are shared by every query path:
 * they gate repeated requests, and each non-empty reply either advances the page or ends paging.
 * EventBus is registered in onResume and unregistered in onPause, and onDestroy logs out on a
 * background thread once the live-play screen is gone.
 */
package com.peldetro.peephole.brivaro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.event.PushRefreshEvent;
import com.peldetro.peephole.brivaro.event.garrotia.VisitorRecordEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.peldetro.peephole.brivaro.setting.BrivaroSettingActivity;
import com.peldetro.peephole.brivaro.setting.BrivaroVisitorRecordAdapter;
import com.peldetro.peephole.brivaro.video.BrivaroRealPlayActivity;
import com.peldetro.sub_activity.t1.EventDetailedActivity;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrivaroMainActivity
        extends MyBaseActivity
        implements AdapterView.OnItemClickListener, OnLoadNextPageListener {

    private static final String TAG = "BrivaroMainActivity";

    /**
     * Month-day only, used both to show the filter day and to read it back, so the year has to be
     * kept separately in mCurrentTime.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd");

    /**
     * The records on screen; the same list object is handed to the adapter, emptied when a new day
     * is picked or page 1 arrives, and appended to for later pages.
     */
    private ArrayList<T1Event> mRecordData = null;

    //设备电量图标
    private ImageView mDeviceBatteryLogo;
    //设备顶部名字
    private TextView mTopTitle;
    //设备电量
    private TextView mDeviceBatteryValue;
    //设备电量图标
    private CircleArcView mBatteryProgressView;
    //滚动控件
    private PtrClassicFrameLayout ptrFrameLayout;
    //时间轴
    private TimePickerView timePicker;
    //当前查询时间
    private Calendar mCurrentTime;

    //时间查询控件
    private TextView mVisitorRecordFilterTimeTv;

    //没有呼叫记录时显示的控件
    private TextView mNoVisitorRecordsTV;

    //当前页码
    private int page = 1;
    //是否还有下一页
    private boolean hasNextPage = true;

    /**
     * Set when a query is sent and cleared by a VisitorRecordEvent reply (including a null one);
     * while it is true, doQueryNext sends nothing.
     */
    private boolean isLoadingVisitorRecord = false;

    //定时获取缩略图定时器
    private Timer updateDoorbellImageTimer;

    //呼叫记录的适配器
    private BrivaroVisitorRecordAdapter mVisitorAdapter;

    /**
     * Fills the layout id and creation flag inherited from MyBaseActivity before onCreate runs.
     */
    public BrivaroMainActivity() {
        layoutResID = R.layout.activity_brivaro_main;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        initViews();
    }

    //初始化控件等
    private void initViews() {
        // Logs in only while BrivaroManager.isLogin is false; OnMessageListener sets that flag on
        // a login reply with code 4000.
        if (!BrivaroManager.isLogin) {
            Lg.e(TAG,"userLogin***************");
            BrivaroManager.getInstance().userLogin();
        } else {
            Lg.e(TAG,"userLogin erroooooooooooor.");
        }

        // Shared by the back, settings, play and search views. Without network only back and
        // settings go on. With the device offline, search and play are refused with a toast.
        // Everything else reaches the action switch below.
        OnClickNoDoubleListener doubleClickListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!NetControl.isNetworkAvailable(BrivaroMainActivity.this)
                        && v.getId() != R.id.brivaro_MainTop_upBack
                        && v.getId() != R.id.brivaro_MainTopSettingIv) {
                    Tt.show(BrivaroMainActivity.this,
                            BrivaroMainActivity.this.getResources().getString(R.string.netException));
                    return;
                } else {
                    if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                        switch (v.getId()) {
                            case R.id.brivaroVisitorRecordsSearch://查询
                            case R.id.brivaro_Main_PlayIv: {
                                Tt.show(BrivaroMainActivity.this,
                                        BrivaroMainActivity.this.getResources().getString(R.string.t1_operation_failed_offline));
                                return;
                            }
                        }
                    }
                }
                switch (v.getId()) {
                    case R.id.brivaro_MainTop_upBack: {//返回
                        finish();
                        break;
                    }
                    case R.id.brivaro_MainTopSettingIv: {//设置
                        goSettingUI();
                        break;
                    }
                    case R.id.brivaro_Main_PlayIv: {//播放
                        // Live play opens only when juggPlayShare allows preview for this device;
                        // otherwise a permission toast is shown.
                        if (juggPlayShare()) {
                            goBrivaroRealPlayUI();
                        } else {
                            Tt.show(BrivaroMainActivity.this,
                                    getString(R.string.t1_fail_competence));
                        }
                        break;
                    }
                    case R.id.brivaroVisitorRecordsSearch: {//查询
                        showTimePickerView();
                        break;
                    }

                }

            }
        };

        findViewById(R.id.brivaro_MainTop_upBack).setOnClickListener(doubleClickListener);

        mTopTitle = (TextView) findViewById(R.id.brivaro_MainTop_title);
        // A device with no name shows the generic peephole title instead.
        if (BrivaroManager.getInstance().getBrivaroDevice().getName() == null) {
            mTopTitle.setText(getResources().getString(R.string.brivaro_peephole));
        } else {
            mTopTitle.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
        }

        findViewById(R.id.brivaro_MainTopSettingIv).setOnClickListener(doubleClickListener);

        findViewById(R.id.brivaro_Main_PlayIv).setOnClickListener(doubleClickListener);

        int batteryLevel = BrivaroManager.getInstance().getBrivaroDevice().getBatteryLevel();
        Lg.e(TAG,"batteryLevel = " + batteryLevel);
        /*图标*/
        mBatteryProgressView = (CircleArcView) findViewById(R.id.brivaroRemainingCapacityBattery);
        /*图标是否打开*/
        mBatteryProgressView.setImageResource(BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1 ? R.mipmap.brivaro_pir_open : R.mipmap.brivaro_pir_close);
        /*设置图标显示百分比*/
        mBatteryProgressView.setPercent(batteryLevel);

        mDeviceBatteryLogo = (ImageView) findViewById(R.id.brivaro_MainBatteryLogoIv);

        // The same battery level drives the icon (via calcBatteryIcon), the text and the arc, and
        // setBatteryUI later redraws all three together.
        mDeviceBatteryLogo.setImageResource(calcBatteryIcon(batteryLevel));

        mDeviceBatteryValue = (TextView) findViewById(R.id.brivaro_MainBatteryValueTv);
        mDeviceBatteryValue.setText(batteryLevel+"%");

        findViewById(R.id.brivaroVisitorRecordsSearch).setOnClickListener(doubleClickListener);

        // Picks year, month and day; its select listener is set again on every showTimePickerView
        // call.
        timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        mVisitorRecordFilterTimeTv = (TextView) findViewById(R.id.brivaro_Main_VistorRecordFilterTimer);

        // Starts at today; after this only its year is taken from picks, while month and day are
        // always read back from the shown text.
        mCurrentTime = Calendar.getInstance();

        String currentTime = format.format(mCurrentTime.getTime());

        mVisitorRecordFilterTimeTv.setText(currentTime);

        ListView mVisitorRecordListViwe = (ListView) findViewById(R.id.brivaro_Main_VisitorRecordListView);

        mVisitorRecordListViwe.setOnItemClickListener(this);

        mRecordData = new ArrayList<T1Event>();
        // The activity is passed as the OnLoadNextPageListener, so the adapter can ask for the
        // next page through onLoadNextPage.
        mVisitorAdapter = new BrivaroVisitorRecordAdapter(this, mRecordData,this);

        mVisitorRecordListViwe.setAdapter(mVisitorAdapter);

        mNoVisitorRecordsTV = (TextView) findViewById(R.id.noAlarmRecords);

        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // When there is no network or the device is offline, refreshComplete is still
                // called so the pull header leaves its refreshing state.
                if (!NetControl.isNetworkAvailable(BrivaroMainActivity.this)){
                    // 网络不可用，刷新收尾
                    Tt.show(BrivaroMainActivity.this,
                            BrivaroMainActivity.this.getResources().getString(R.string.netException));
                    ptrFrameLayout.refreshComplete();
                    return;
                }else if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()){
                    Tt.show(BrivaroMainActivity.this,
                            BrivaroMainActivity.this.getResources().getString(R.string.t1_operation_failed_offline));
                    ptrFrameLayout.refreshComplete();
                    return;
                }else {
                    Lg.e(TAG,"onRefreshBegin");
                    //下拉刷新必然得回到第一页
                    page = 1;
                    // hasNextPage is forced true so the query goes out even after paging ended;
                    // doQueryNext still sends nothing if a query is already in flight.
                    hasNextPage = true;
                    doQueryNext();
                }
            }
        });

        // Virtual devices get no settings entry; the other devices show it.
        if (BrivaroManager.getInstance().getBrivaroDevice().getIsVirtual()) {
            findViewById(R.id.brivaro_MainTopSettingIv).setVisibility(View.GONE);
        } else {
            findViewById(R.id.brivaro_MainTopSettingIv).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so replies and pushes are handled only while this
        // screen is in the foreground.
        EventBus.getDefault().register(this);  //--注册EventBus
        //设备离线时提示，否则同步
        if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
            showWarningMessage(R.string.device_offline);
        } else {
            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsVirtual()) { //如果是直连设备
                sync();
            }
        }
        //要求网络连接的操作
        if (NetControl.isNetworkAvailable(BrivaroMainActivity.this)) {
            // The header is redrawn from the manager's current device each time the screen resumes
            // with network.
            setBatteryUI();
            //开始显示用户记录--------------------------------------------------------------
            isLoadingVisitorRecord = true;
            // Rebuilds the query day from the shown "MM-dd" text, e.g. "03-07" sets month index 2
            // and day 7 at 00:00:00; the year stays the one last chosen.
            String currentTime = mVisitorRecordFilterTimeTv.getText().toString().trim();
            String[] dateC = currentTime.split("-");
            mCurrentTime.set(Calendar.MONTH, Integer.parseInt(dateC[0]) - 1);
            mCurrentTime.set(Calendar.DATE, Integer.parseInt(dateC[1]));
            mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
            mCurrentTime.set(Calendar.MINUTE, 0);
            mCurrentTime.set(Calendar.SECOND, 0);

            BrivaroManager.getInstance().getVisitorRecords(mCurrentTime, page);
        }
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this); //--注销EventBus
        // The delayed re-query is cancelled here because its results could not be received while
        // EventBus is unregistered.
        closeUpdateDoorbellImageTimer();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Polls every 500 ms on a background thread until BrivaroRealPlayActivity is no longer
        // living. Only then does it clear dynamicUid and log out, so logout waits for live play
        // started from here to end.
        ComBase.runInThead(() -> {
            while (SysApp.isActivityLiving(BrivaroRealPlayActivity.class.getName())){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the wait loop keeps going.
                    e.printStackTrace();
                }
            }

            BrivaroManager.dynamicUid = null;

            BrivaroManager.getInstance().userLogout();
        });
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open time picker first instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && timePicker.isShowing()) {
            timePicker.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 设备离线时的提示或操作
     */
    private void deviceOfflineWarning() {
        // Shows the offline toast only when the current device reports offline.
        if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
            Tt.show(BrivaroMainActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
        }
    }

    /**
     * 前往设置页面
     */
    private void goSettingUI() {
        startActivity(new Intent(this, BrivaroSettingActivity.class));
    }

    /**
     * 前往直播页面
     */
    private void goBrivaroRealPlayUI() {
        startActivity(new Intent(this, BrivaroRealPlayActivity.class));
    }

    /**
     * Picking a day shows it as "MM-dd", resets paging, empties the list and asks for page 1 of
     * that day. Only the year is copied into mCurrentTime, since later queries read month and day
     * from the text.
     */
    private void showTimePickerView() {
        timePicker.setTitle(getString(R.string.Brivaro_Main_VisitorRecord_findTime));
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String currentTime = format.format(date);
                Lg.e(TAG,"currentTime = " + currentTime);
                mVisitorRecordFilterTimeTv.setText(currentTime);
                page = 1;
                hasNextPage = true;
                mRecordData.clear();
                mVisitorAdapter.updateData(mRecordData);

                Calendar mCurrentDate = Calendar.getInstance();
                // The first query for the picked day is built from the picked Date itself, not
                // from mCurrentTime.
                mCurrentDate.setTime(date);
                mCurrentTime.set(Calendar.YEAR, mCurrentDate.get(Calendar.YEAR));

                BrivaroManager.getInstance().getVisitorRecords(mCurrentDate,page);
            }

        });
        timePicker.show();
    }


    /**
     * Called from pull-to-refresh, push and device-state events, the adapter, and the delayed
     * timer. The timer calls it from its own thread, not the main thread. The query day is rebuilt
     * from the text: a shown "12-31" becomes month index 11, day 31, 00:00:00, in mCurrentTime's
     * year.
     */
    public void doQueryNext() {
        //如果还存在下一页且当前未进行下一页数据请求,避免同时重复请求第二页
        if (hasNextPage && !isLoadingVisitorRecord) {
            Lg.e(TAG,"doQueryNext().");
            isLoadingVisitorRecord = true;
            String currentTime = mVisitorRecordFilterTimeTv.getText().toString().trim();
            String[] dateC = currentTime.split("-");
            mCurrentTime.set(Calendar.MONTH, Integer.parseInt(dateC[0]) - 1);
            mCurrentTime.set(Calendar.DATE, Integer.parseInt(dateC[1]));
            mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
            mCurrentTime.set(Calendar.MINUTE, 0);
            mCurrentTime.set(Calendar.SECOND, 0);

            BrivaroManager.getInstance().getVisitorRecords(mCurrentTime, page);
        }
    }

    /**
     * 开始选择事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records with an image open the detail page, and the record is marked read in the
        // database before the page opens.
        if (mRecordData.get(position).isHasImage()) {
            //更新数据库事件
            BrivaroManager.getInstance().uptadeVisitRecordRead(mRecordData.get(position).getEventRecordId(), true);
            goVisitorEventDetailUI(position);
        }
    }

    /**
     * 呼叫记录的查看
     */
    private void goVisitorEventDetailUI(int position) {
        Intent intent = new Intent(BrivaroMainActivity.this, EventDetailedActivity.class);
        // The whole T1Event goes in as an extra, so it has to be a Serializable or Parcelable type
        // for putExtra.
        intent.putExtra("event", mRecordData.get(position));
        startActivity(intent);
    }

    /**
     * Redraws title, battery text, battery icon, arc percentage and alarm image from the manager's
     * current device. It runs on resume with network and after a SingleDevice update for this
     * device.
     */
    private void setBatteryUI() {
        mTopTitle = (TextView) findViewById(R.id.brivaro_MainTop_title);
        if (BrivaroManager.getInstance().getBrivaroDevice().getName() == null) {
            mTopTitle.setText(getResources().getString(R.string.brivaro_peephole));
        } else {
            mTopTitle.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
        }

        int batteryLevel = BrivaroManager.getInstance().getBrivaroDevice().getBatteryLevel();
        mDeviceBatteryValue.setText(batteryLevel + "%");//更新电量显示
        mDeviceBatteryLogo.setImageResource(calcBatteryIcon(batteryLevel));//更新电量图标
        mBatteryProgressView.setPercent(batteryLevel);//更新进度显示
        /*图标是否打开*/
        mBatteryProgressView.setImageResource(BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1 ? R.mipmap.brivaro_pir_open : R.mipmap.brivaro_pir_close);
    }

    /**
     * 查询呼叫记录事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainVisitorRecordsEvent(VisitorRecordEvent event) {
        // A null event or record list still clears the loading flag and ends the refresh, so later
        // queries are not blocked.
        if (event == null || event.getRecords() == null) {
            isLoadingVisitorRecord = false;
            ptrFrameLayout.refreshComplete();
            return;
        }
        List<T1Event> mEvent = event.getRecords();

        if (mEvent.size() > 0) {
            String currentTime = mVisitorRecordFilterTimeTv.getText().toString().trim();
            String[] dateC = currentTime.split("-");

            // Rebuilds the shown day with mCurrentTime's year; for example, "03-07" gives month
            // index 2, day 7 at 00:00:00.
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, mCurrentTime.get(Calendar.YEAR));
            date.set(Calendar.MONTH, Integer.parseInt(dateC[0]) - 1);
            date.set(Calendar.DATE, Integer.parseInt(dateC[1]));
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);

            // A late reply for a day the user has since picked away from is dropped, so it is
            // neither shown nor stored under the day now shown.
            Calendar first = Calendar.getInstance();
            // Alarm time is in seconds; the 1000L factor makes the product a long, so milliseconds
            // do not overflow int. Only the first record's day is checked.
            first.setTimeInMillis(mEvent.get(0).getAlarmTime() * 1000L);
            if (first.get(Calendar.YEAR) != date.get(Calendar.YEAR)
                    || first.get(Calendar.DAY_OF_YEAR) != date.get(Calendar.DAY_OF_YEAR)) {
                return;
            }

            // The page is stored under the shown day before it is displayed.
            BrivaroManager.getInstance().insertVisitRecords(mEvent, date);

            mNoVisitorRecordsTV.setVisibility(View.GONE);
            // Page 1 replaces what is shown (a refresh); later pages append.
            if (page == 1) {
                mRecordData.clear();
            }
            //当一页拉取 大于等于10条数据的时候，有下一页
            if (mEvent.size() >= 10) {
                // A page of 10 or more moves page on by one. For example, 10 records on page 1
                // leave page at 2 and paging open, while 7 records end paging with page still 1.
                hasNextPage = true;
                page++;         //有下一页,则页数++
            } else {
                hasNextPage = false;//没有下一页
            }
            for (T1Event record : mEvent) {
                // contains uses T1Event equality, so records already shown, whether from an
                // earlier page or a repeated refresh, are not added twice.
                if (!mRecordData.contains(record)) {
                    mRecordData.add(record);
                }
            }

            mVisitorAdapter.updateData(mRecordData);

        }else{
            hasNextPage = false;//刷新为0，更改状态
            // The empty-state text appears only when nothing is on screen, so an empty later page
            // keeps the earlier records visible.
            if (mRecordData.size() <= 0) {
                mNoVisitorRecordsTV.setVisibility(View.VISIBLE);
            }
        }

        isLoadingVisitorRecord = false;
        ptrFrameLayout.refreshComplete();
    }

    /**
     * 刷新呼叫记录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVisitorRecordsEvent(PushRefreshEvent event) {
        // A push restarts from page 1 now and schedules a second page-1 query five seconds later.
        page = 1;
        hasNextPage = true;
        doQueryNext();
        //5秒后，再次获取缩略图
        updateDoorbellImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangeEvent(DeviceStateChangeEvent event) {
        //设备状态变化事件
        if (event == null || event.getDevId() != BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            return;
        }
        // Reloads page 1 and asks the manager for fresh device details; onObtainDeviceInfoEvent
        // applies SingleDevice events for this device.
        page = 1;
        hasNextPage = true;
        doQueryNext();
        BrivaroManager.getInstance().obtainDeviceDetailInfo();
        Log.e(TAG,"DeviceStateChangeEvent");
    }

    /**
     * 更新当前设备信息事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice event) {
        if (event == null || event.getDeviceId() != BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            return;
        }
        // The manager's device is replaced before redrawing, so later online, virtual and share
        // checks see the new state.
        BrivaroManager.getInstance().setBrivaroDevice(event);
        setBatteryUI();
    }

    @Override
    public void onLoadNextPage() {
        // Forces hasNextPage so a request from the adapter goes out, unless a query is already
        // pending.
        hasNextPage = true;
        doQueryNext();

    }

    //5秒后，再次获取缩略图
    private void updateDoorbellImage() {
        Log.e(TAG, "updateDoorbellImage()");
        // Any pending timer is cancelled first, so a burst of pushes leaves one delayed query,
        // five seconds after the latest push.
        closeUpdateDoorbellImageTimer();
        long mReflashEventDelayTime = 5000l;//延迟5秒，再次刷新查询最新数据事件
        updateDoorbellImageTimer = new Timer();
        // The TimerTask runs on the Timer's thread, not the main thread. It resets the paging
        // fields and calls doQueryNext from there.
        updateDoorbellImageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                page = 1;
                hasNextPage = true;
                doQueryNext();
            }
        }, mReflashEventDelayTime);
    }

    /**
     * 取消再次获取缩略图定时器
     */
    private void closeUpdateDoorbellImageTimer() {
        // A cancelled Timer cannot schedule again, so it is dropped and updateDoorbellImage
        // creates a new one.
        if (updateDoorbellImageTimer != null) {
            updateDoorbellImageTimer.cancel();
            updateDoorbellImageTimer.purge();
            updateDoorbellImageTimer = null;
        }
    }

    /**
     * Left empty; all view setup happens in initViews.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    private void sync() {
        BrivaroManager.getInstance().sync();
    }

    /**
     * Play is allowed when there is no device or the device is not virtual. A virtual device also
     * needs preview permission and a share window that is open now.
     */
    private boolean juggPlayShare() {
        SingleDevice brivaroDevice = BrivaroManager.getInstance().getBrivaroDevice();
        if (brivaroDevice == null) {
            return true;
        }
        if (!brivaroDevice.getIsVirtual()) {
            return true;
        }
        if (brivaroDevice.isAuthIpcPreview() && shareEffective(brivaroDevice)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否在分享有效期内
     */
    private boolean shareEffective(SingleDevice brivaroDevice) {
        Date now = new Date();
        // Date.getDay gives 0 for Sunday, which is mapped to 7 so Monday to Sunday become 1 to 7.
        // Bit (day - 1) of getShareStartRepeat marks that day; Wednesday is 3 and reads bit 2, so
        // a repeat value of 4 allows it.
        int newDayOfWeek = now.getDay() == 0 ? 7 : now.getDay();
        int curShareDayBit = brivaroDevice.getShareStartRepeat();
        curShareDayBit = (curShareDayBit >> (newDayOfWeek - 1)) & 1;
        if (curShareDayBit == 0) {//今天无分享
            return false;
        }
        int startTime = brivaroDevice.getShareStart();
        int endTime = brivaroDevice.getShareEnd();
        //为00:00-00:00时，表示分享全天有效
        if (startTime == 0 && endTime == (24 * 60 * 60)) {
            return true;
        } else {
            // Any other window is converted by T1Manage.getLocalTime to local clock times and
            // compared as minutes of the day.
            Date localTime = T1Manage.getLocalTime(startTime);
            Date localET = T1Manage.getLocalTime(endTime);
            //判断当前有效期
            int newHourM = (now.getHours() * 60 + now.getMinutes());
            int startTM = localTime.getHours() * 60 + localTime.getMinutes();
            int endTM = localET.getHours() * 60 + localET.getMinutes();
            //在有效期范围内
            if (endTM > startTM && newHourM > startTM && newHourM < endTM) {
                return true;
            }
            // A window that crosses midnight, such as 22:00 to 06:00 (1320 to 360), accepts
            // minutes after 1320 or before 360. Equal start and end, other than the whole day,
            // falls through to false.
            if (endTM < startTM && (newHourM < endTM || newHourM > startTM)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a percentage to an icon in 5-point bands, each band including its upper bound. So 0 to
     * 5 gives the 05 icon, 6 to 10 the 10 icon, 96 to 99 the 99 icon, and 100 or more the full
     * icon; negative values also get 05.
     */
    private int calcBatteryIcon(int batteryLevel){
        int batteryIcon = 0;
        // 05 is an octal literal, but its value is still 5.
        if (batteryLevel<=05){
            batteryIcon= R.mipmap.brivaro_main_battery05;
        }else if (batteryLevel<=10){
            batteryIcon=R.mipmap.brivaro_main_battery10;
        }else if (batteryLevel<=15){
            batteryIcon = R.mipmap.brivaro_main_battery15;
        }else if (batteryLevel<=20){
            batteryIcon = R.mipmap.brivaro_main_battery20;
        }else if (batteryLevel<=25){
            batteryIcon = R.mipmap.brivaro_main_battery25;
        }else if (batteryLevel<=30){
            batteryIcon = R.mipmap.brivaro_main_battery30;
        }else if (batteryLevel<=35){
            batteryIcon = R.mipmap.brivaro_main_battery35;
        }else if (batteryLevel<=40){
            batteryIcon = R.mipmap.brivaro_main_battery40;
        }else if (batteryLevel<=45){
            batteryIcon = R.mipmap.brivaro_main_battery45;
        }else if (batteryLevel<=50){
            batteryIcon = R.mipmap.brivaro_main_battery50;
        }else if (batteryLevel<=55){
            batteryIcon = R.mipmap.brivaro_main_battery55;
        }else if (batteryLevel<=60){
            batteryIcon = R.mipmap.brivaro_main_battery60;
        }else if (batteryLevel<=65){
            batteryIcon = R.mipmap.brivaro_main_battery65;
        }else if (batteryLevel<=70){
            batteryIcon = R.mipmap.brivaro_main_battery70;
        }else if (batteryLevel<=75){
            batteryIcon = R.mipmap.brivaro_main_battery75;
        }else if (batteryLevel<=80){
            batteryIcon = R.mipmap.brivaro_main_battery80;
        }else if (batteryLevel<=85){
            batteryIcon = R.mipmap.brivaro_main_battery85;
        }else if (batteryLevel<=90){
            batteryIcon = R.mipmap.brivaro_main_battery90;
        }else if (batteryLevel<=95){
            batteryIcon = R.mipmap.brivaro_main_battery95;
        }else if (batteryLevel<100){
            batteryIcon = R.mipmap.brivaro_main_battery99;
        }else{
            batteryIcon = R.mipmap.brivaro_main_battery100;
        }
        return batteryIcon;
    }
}
