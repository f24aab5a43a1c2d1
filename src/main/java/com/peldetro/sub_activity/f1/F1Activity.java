/*
 * Shows the detail page for one F1 device. It reads a device id from the launching intent and
 * fetches that device's info through F1Manage, then paints the arm/disarm state, the online and
 * low-power indicators, and a paged list of past events. Results arrive in f1CallBack: device info
 * is stored in f1 and restarts event paging through doQueryNext, and each event page is appended
 * and advances page. Arm and disarm requests run through a BlockRefreshUnit whose execCheck
 * refetches device info and whose refreshUI calls refreshInfo. Other pages can make this page
 * refetch or close through RefreshBroadcastReceiver broadcasts that carry a device id.
 */
package com.peldetro.sub_activity.f1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.adapter.T1FittingHistoryItemAdapter;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.control.F1Manage;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.sub_activity.DiagnosisActivity;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.F1;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

//   F1设备的详细页面
public class F1Activity extends MyBaseActivity {

    /**
     * Result code a child activity returns to make onActivityResult finish this page.
     */
    public static int DELETE =2;

    private ListView mF1EventListView;
    private PtrClassicFrameLayout mF1EventListFrame;
    /**
     * Next event-history page to request. It is reset to 1 on each reload and incremented after
     * every non-empty page.
     */
    private int page=1;
    /**
     * Set false once a page comes back empty or with fewer than 10 events, which stops doQueryNext
     * from requesting more.
     */
    private boolean hasNextPage =true;
    /**
     * True from the moment doQueryNext sends a request until the GetEvent result clears it.
     * doQueryNext also synchronizes on it.
     */
    private Boolean loading =false;
    /**
     * Backing list of fittingItemAdapter. It is cleared and filled in place, so
     * notifyDataSetChanged is enough for the list to see changes.
     */
    private List<T1Event> controlDatas;
    private T1FittingHistoryItemAdapter  fittingItemAdapter;


    private F1Manage manage;
    private boolean init =true;  // 是否首次刷新
    /**
     * Last device snapshot accepted from F1Manage.f1. It is null until the first successful
     * GetDeviceInfo, and the click, resume and broadcast handlers treat null as not loaded.
     */
    private F1 f1;
    private T1Manage t1Manage;
    private SimpleChange simpleChange;
    /**
     * Device id from the intent extra "id". A value of 0 means the extra was absent, and the page
     * finishes without fetching.
     */
    private int mID;
    private Timer timer;
    private BlockRefreshUnit unit;
    private RefreshBroadcastReceiver receiver;
    private boolean goAutoUpdate = false;


    /**
     * Sets the layout id and onCreateFlag, fields inherited from MyBaseActivity, before onCreate
     * runs.
     */
    public F1Activity() {
        layoutResID=R.layout.activity_f1;
        onCreateFlag =true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // The dialog stays up through the device-info fetch, because f1CallBack does not dismiss
        // it for GetDeviceInfo. doQueryNext shows it again for the event request.
        showProgressDialog(getString(R.string.t1_info_obtaining),true);
        mID = getIntent().getIntExtra("id", 0);
        // finish() does not end onCreate, so the title lookup and receiver registration below
        // still run. manage stays null in that case.
        if (mID != 0) {
            initDatas();
        } else {
            finish();
        }

        // Initial title comes from the locally stored device list and stays empty if the id is not
        // found there. refreshInfo later replaces it with f1.getName().
        String title = "";
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice singleDevice : deviceList) {
            if (mID == singleDevice.getDeviceId()) {
                title = singleDevice.getName();
                break;
            }
        }
        TextView  mTitle = (TextView) findViewById(R.id.title_string);
        mTitle.setText(title);

        // 刷新广播
        receiver =new RefreshBroadcastReceiver();
        // One receiver handles both actions. It is registered here and unregistered in onDestroy.
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction(RefreshBroadcastReceiver.REFRESH_F1_PAGE);
        intentFilter.addAction(RefreshBroadcastReceiver.CLOSE);
        registerReceiver(receiver,intentFilter);


        // execCheck refetches device info, so the answer comes back into the GetDeviceInfo branch
        // of f1CallBack. fail shows the network-failure text.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                F1Activity.this.refreshInfo();
            }

            @Override
            protected void fail() {
                F1Activity.this.run(() -> Tt.show(F1Activity.this,getString(ComBase.NET_FAIL_REMIND_RES)));
            }

            @Override
            protected void execCheck() {
                manage.getDeviceInfo(String.valueOf(mID));
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume, because init stays true until refreshInfo has run once. Later
        // resumes repaint from the cached f1.
        if (!init && f1 != null) {
            refreshInfo();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        // manage is null when the page finished for a missing id, because initDatas never ran.
        if (manage != null) {
            manage.clearListener();
        }
    }

    @Override
    public void initView() {
        // The four lists are index-aligned: index 0 is arm and index 1 is disarm. SimpleChange
        // receives them together with the disabled and normal colors.
        List<TextView> alarmButtons =new ArrayList<>();
        alarmButtons.add((TextView) findViewById(R.id.f1_mode_arm_string));
        alarmButtons.add((TextView) findViewById(R.id.f1_mode_disalarm_string));

        List<ImageView> alarmIcons =new ArrayList<>();
        alarmIcons.add((ImageView) findViewById(R.id.f1_mode_arm_img));
        alarmIcons.add((ImageView) findViewById(R.id.f1_mode_disalarm_img));

        List<Integer> disableIcon =new ArrayList<>();
        disableIcon.add(R.mipmap.t1_btn_arm_dis);
        disableIcon.add(R.mipmap.t1_btn_disalarm_dis);

        List<Integer> normalIcon =new ArrayList<>();
        normalIcon.add(R.mipmap.t1_btn_arm);
        normalIcon.add(R.mipmap.t1_btn_disalarm);

        RelativeLayout deviceImg = (RelativeLayout) findViewById(R.id.device_img);

        simpleChange =new SimpleChange(
                this,
                alarmButtons,
                R.color.main_disable,
                R.color.main_color,
                alarmIcons,
                disableIcon,
                normalIcon
        ) {
            @Override
            public void changeOther(int index) {
                // Index 0 (armed) shows the "on" device background, and any other index shows the
                // "off" one.
                if (index == 0) {
                    deviceImg.setBackgroundResource(R.mipmap.f1_bg_on);
                } else {
                    deviceImg.setBackgroundResource(R.mipmap.f1_bg_off);
                }
            }
        };

        // The low-power animations start immediately. refreshInfo only toggles the visibility of
        // their containers.
        AnimationDrawable receiverDra = (AnimationDrawable) ((ImageView) findViewById(R.id.low_power_receiver_anim)).getDrawable();
        AnimationDrawable projectorDra = (AnimationDrawable) ((ImageView) findViewById(R.id.low_power_projector_anim)).getDrawable();
        receiverDra.start();
        projectorDra.start();

    }

    @Override
    public void initButton() {
        View.OnClickListener click=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a device that is not loaded or is offline gets a toast. A
                // shared (virtual) device also needs defend-control authorization and the current
                // time inside its share window. Only then is the click dispatched by view id.
                if (f1 == null || (f1 != null && !f1.isOnline())) {
                    Tt.show(F1Activity.this, getString(R.string.t1_operation_failed_offline));
                } else if (f1.isVirtual() && (!f1.isAuthDefendControl() || !canControlShare())) {
                    showWarningMessage(getString(R.string.t1_fail_competence));
                } else {
                    if (v.getId() == R.id.f1_mode_arm) {
                        doAlarm();
                    } else if (v.getId() == R.id.f1_mode_disalarm) {
                        doDisalarm();
                    }
                }
            }
        };
        findViewById(R.id.f1_mode_arm).setOnClickListener(click);
        findViewById(R.id.f1_mode_disalarm).setOnClickListener(click);

    }

    /**
     * getDay returns 0 for Sunday through 6 for Saturday and is remapped to 1 (Monday) through 7
     * (Sunday), so bit 0 of the repeat mask is Monday. Example: on a Wednesday getDay is 3, bit 2
     * is tested, and a mask of 4 passes. A window from 0 to 86400 seconds is the whole day.
     * Otherwise times are compared in minutes of the day with exclusive bounds. Example: start
     * 22:00 (1320) and end 06:00 (360) wraps midnight, so 23:30 (1410) passes and 12:00 (720)
     * fails.
     */
    private boolean canControlShare(){
        Date local = new Date();
        int dayOfWeek = local.getDay();
        dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
        if (((f1.getShareStartRepeat() >> (dayOfWeek - 1)) & 1) == 0) {
            return false;
        }
        if (f1.getShareStart() == 0 && f1.getShareEnd() == 86400) {
            return true;
        }
        Date sharStrat = T1Manage.getLocalTime(this.f1.getShareStart());
        Date sharEnd = T1Manage.getLocalTime(this.f1.getShareEnd());
        int nowTime = local.getHours() * 60 + local.getMinutes();
        int startTime = sharStrat.getHours() * 60 + sharStrat.getMinutes();
        int endTime = sharEnd.getHours() * 60 + sharEnd.getMinutes();
        if ((endTime > startTime && nowTime > startTime && nowTime < endTime ||
                (endTime < startTime && (nowTime < endTime || nowTime > startTime)))) {
            return true;
        }
        return false;
    }

    @Override
    public void initListView() {
        // The adapter calls doQueryNext through its OnLastListener, which is how further pages
        // load as the list is scrolled.
        mF1EventListView=(ListView) findViewById(R.id.f1_event_list);
        controlDatas =new ArrayList<T1Event>();
        fittingItemAdapter =new T1FittingHistoryItemAdapter(this,
                controlDatas, new CommonBaseAdapter.OnLastListener() {
            @Override
            public void doQueryNext() {
                F1Activity.this.doQueryNext();
            }
        }, T1FittingHistoryItemAdapter.Type.F1);
        mF1EventListView.setAdapter(fittingItemAdapter);

        mF1EventListFrame = (PtrClassicFrameLayout) findViewById(R.id.f1_event_list_ptr_layout);
        mF1EventListFrame.setLastUpdateTimeRelateObject(this);
        mF1EventListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                F1Activity.this.showProgressDialog(getString(R.string.t1_info_obtaining),true);
                // If device info has not arrived yet, the page refetches it directly, because the
                // receiver only acts once f1 is set.
                if (manage.f1 != null) {
                    // Pull-to-refresh with the device loaded reloads history from page 1 and
                    // clears the old rows first, so contains-based deduplication starts fresh.
                    page = 1;
                    hasNextPage = true;
                    controlDatas.clear();
                    doQueryNext();
                }else{
                    manage.getDeviceInfo(String.valueOf(mID));
                    Intent intent = new Intent(RefreshBroadcastReceiver.REFRESH_F1_PAGE);
                    sendBroadcast(intent);
                }
            }
        });
    }

    //    载入下一页设备历史消息
    private void doQueryNext() {
        // Only one history request is in flight at a time. A pull or last-item callback that
        // arrives while loading only ends the pull indicator.
        synchronized (loading) {
            if (hasNextPage && !loading) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                loading = true;
                manage.getEventHistory(f1, page);
            } else {
                // The "no next page" toast appears only after at least two pages have loaded and
                // the adapter reports completion. refreshComplete runs on every non-requesting
                // path.
                if (fittingItemAdapter.isLoadComplete() && page > 2) {
                    Tt.show(this, getString(R.string.t1_fitting_no_next_page));
                }
                mF1EventListFrame.refreshComplete();
            }
        }
    }


    /**
     * T1Manage is obtained through getInstance, and its callback is pointed at this page here and
     * again in refreshInfo.
     */
    private void initDatas() {
        manage =new F1Manage(f1CallBack);
        manage.getDeviceInfo(String.valueOf(mID));
        t1Manage =T1Manage.getInstance(this);
        t1Manage.setmCallBack(t1CallBack);
    }

    /**
     * Dispatches every F1Manage result. Error codes are handled before the action switch.
     */
    HttpUtil.OnManageCallBack f1CallBack =new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCode, int actionCode, Object d) {
            F1Manage.Action action = F1Manage.Action.getInstance(actionCode);
            // GetDeviceInfo keeps the dialog, because a successful fetch leads into doQueryNext.
            // The dialog is dismissed when the event page returns.
            if(action !=F1Manage.Action.GetDeviceInfo){
                dismissProgressDialog();
            }
            mF1EventListFrame.refreshComplete();
            // resultCode -4 is reported as a network failure, while actionCode -4 or -1 carries a
            // message in d. Both call unit.cutDown before returning.
            if (resultCode == -4) {
                Tt.show(F1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                unit.cutDown();
                return;
            }
            if(actionCode == -4 || actionCode == -1){
                Tt.show(F1Activity.this, d.toString());
                unit.cutDown();
                return;
            }


            switch (action) {
                case GetEvent:
                    // Events already in the list (by equals) are skipped. Example: a page of 10
                    // moves page from 1 to 2 and keeps hasNextPage true, while a page of 7 sets it
                    // false.
                    List<T1Event> eventList = (List<T1Event>) d;
                    if (eventList.size() != 0) {
                        for (T1Event event : eventList) {
                            if (!controlDatas.contains(event)) {
                                controlDatas.add(event);
                            }
                        }
                        fittingItemAdapter.notifyDataSetChanged();
                        page++;
                        hasNextPage = eventList.size() < 10 ? false : true;
                    } else {
                        hasNextPage = false;
                    }
                    loading = false;
                    break;
                case GetDeviceInfo:
                    // Only a non-zero resultCode with an F1 payload is accepted. The first load
                    // and a refetch with no pending operation adopt the snapshot directly. While
                    // an arm or disarm is pending, the snapshot is adopted only if juggToRefreshUI
                    // accepts it; otherwise nothing changes. refreshInfo is not called here; it is
                    // reached only through the unit's refreshUI and onResume.
                    if (resultCode != 0&& d instanceof F1) {
                        if (f1 == null) {
                            f1 =F1Manage.f1;
                            page = 1;
                            hasNextPage = true;
                            controlDatas.clear();
                            doQueryNext();
                            unit.finish();
                        } else {
                            if (unit.executeListener == null) {
                                f1 =F1Manage.f1;
                                page = 1;
                                hasNextPage = true;
                                controlDatas.clear();
                                doQueryNext();
                                unit.finish();
                            } else if (unit.executeListener.juggToRefreshUI(F1Manage.f1)) {
                                // State 1 is the armed state and 3 is the disarmed state, matching
                                // refreshInfo. Other states show no toast.
                                switch (F1Manage.f1.getDefendState()) {
                                    case 1:
                                        Tt.show(F1Activity.this, getString(R.string.f1_set_alarm));
                                        break;
                                    case 3:
                                        Tt.show(F1Activity.this, getString(R.string.t1_disalarm_success));
                                        break;
                                }
                                f1 =F1Manage.f1;
                                page = 1;
                                hasNextPage = true;
                                controlDatas.clear();
                                doQueryNext();
                                unit.finish();
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Only actionCode 18 is handled. Its payload is read as a Boolean, and only true leads to a
     * version comparison.
     */
    HttpUtil.OnManageCallBack t1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int responseCode, int actionCode, Object object) {
            if (actionCode == 18) {
                Boolean netWork = (Boolean) object;
                if (netWork) {
                    // The update-info map is keyed by the four barcode characters at indices 3 to
                    // 6, the same key refreshInfo passes to checkUpdateInfo.
                    DeviceUpdateInfo deviceUpdateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getBarcode().substring(3, 7));
                    if (f1 != null && UpdateVersions.hasNewVersions(f1.getProductVersion(), deviceUpdateInfo.getProductVersion())) {
                        F1Activity.this.findViewById(R.id.update).setVisibility(View.VISIBLE);
                    } else {
                        F1Activity.this.findViewById(R.id.update).setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Requires f1 to be non-null. Defend state 1 selects index 0 and state 3 selects index 1; any
     * other state leaves the previous selection.
     */
    private void refreshInfo() {

        TextView title_text=(TextView) findViewById(R.id.title_string);
        title_text.setText(f1.getName());
        title_text.setSelected(true);
        switch (f1.getDefendState()) {
            case 1:
                simpleChange.executeChange(0);
                break;
            case 3:
                simpleChange.executeChange(1);
                break;
        }
        findViewById(R.id.f1_status).setVisibility(f1.isOnline() ? View.GONE : View.VISIBLE);
        if (f1.isVirtual()) {////////////////  分享的设备隐藏设置按钮
            findViewById(R.id.f1_set).setVisibility(View.GONE);
            mF1EventListView.setOnItemClickListener(null);
        }
        // A receptor or projector state of 1 hides its low-power warning, and any other value
        // shows it.
        findViewById(R.id.low_power_receiver).setVisibility(f1.getReceptorState() == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.low_power_projector).setVisibility(f1.getProjectorState() == 1 ? View.GONE : View.VISIBLE);
        // The offline dialog is offered on every refresh while the device is offline, including
        // refreshes from onResume.
        if (!this.f1.isOnline()) {/////  设备离线时
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int which) {
                    Intent intent = new Intent(F1Activity.this, DiagnosisActivity.class);
                    intent.putExtra("type", "F1");
                    startActivityForResult(intent, 0);
                }
            };
            showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel, listener);
        }
        // The update check runs once per page, on the first refresh and only for devices that are
        // not shared.
        if (init) {
            init = false;
            if (!f1.isVirtual()) {
                t1Manage.setmCallBack(t1CallBack);
                t1Manage.checkUpdateInfo(f1.getBarcode().substring(3, 7));
            }
        }
    }


    //    按下布防
    private void doAlarm(){
        // Does nothing if the device is already armed. Otherwise the unit sends the arm request,
        // and its listener's jugg reports success once a fetched device shows state 1.
        if(f1 !=null && f1.getDefendState() == 1){
            return;
        }
        unit.exec(
                () -> F1Activity.this.manage.doArmOperating(mID,F1Manage.Action.OperatingAlarm),
                Objects.requireNonNull(unit).new OnExecuteListener<F1>(){
                    @Override
                    public boolean jugg(F1 f1){
                        return f1.getDefendState() == 1;
                    }
                }
        );
    }
    //    按下撤防
    private void doDisalarm(){
        // Mirror of doAlarm: skipped when the device is already disarmed, and jugg waits for state
        // 3.
        if(f1 !=null && f1.getDefendState() == 3){
            return;
        }
        unit.exec(
                ()->F1Activity.this.manage.doArmOperating(mID,F1Manage.Action.OperatingDisarm),
                Objects.requireNonNull(unit).new OnExecuteListener<F1>(){
                    @Override
                    public boolean jugg(F1 f1l){
                        return f1l.getDefendState()== 3;
                    }
                }
        );
    }
    //      按下设置键
    public void goDeviceSet(View v){
        // Settings open only once device info has loaded. Request code 1 is used, and that
        // activity can return DELETE.
        if(f1 ==null){
            showWarningMessage(getString(R.string.t1_set_jump_fail));
            return;
        }

        Intent intent =new Intent(this,F1SetActivity.class);
        startActivityForResult(intent,1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any child returning DELETE closes this page. That covers
        // diagnosis (request 0) and settings (request 1).
        if (resultCode == DELETE) {
            finish();
        }
    }

    //    刷新或关闭本页面的广播
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        /**
         * Both actions read the int extra "deviceId" to pick the target page.
         */
        public static final String REFRESH_F1_PAGE =
                "com.peldetro.sub_activity.f1.RefreshBroadcastReceiver.refresh";
        public static final String CLOSE =
                "com.peldetro.sub_activity.f1.RefreshBroadcastReceiver.close";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REFRESH_F1_PAGE.equals(action)) {
                int id = intent.getIntExtra("deviceId", -1);
                // Refresh applies only after this page has loaded and only for its own device. The
                // refetch uses mID, and its result arrives in f1CallBack.
                if (f1 != null && id == f1.getDeviceId()) {
                    manage.getDeviceInfo(String.valueOf(mID));
                }
            } else if (CLOSE.equals(action)) {
                // Closes when the page has not loaded, when the device id is 0, or when the ids
                // match. A CLOSE intent with no deviceId extra reads 0, so it closes a loaded page
                // only if that device's id is also 0.
                if (f1 == null || f1.getDeviceId() == 0 || f1.getDeviceId() == intent.getIntExtra("deviceId",0)) {
                    finish();
                }
            }
        }


    }









}
