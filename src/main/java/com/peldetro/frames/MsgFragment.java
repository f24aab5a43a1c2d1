/*
 * Shows alarm events as a paged list, fetched page by page through the shared T1Manage and
 * returned to onManageListener. doQueryNext asks for the current page, and the adapter receives
 * this fragment as its OnLastListener. Pull-to-refresh, showing the hidden tab and the refresh
 * broadcast all go through reloadFromFirstPage. The loading and reloadPending flags keep at most
 * one fetch running: a reload asked for mid-fetch drops that fetch's reply and then starts page 1.
 * Tapping an event opens its detail screen, long-pressing copies its record id, and the query
 * dialog opens MessageActivity with a time range in seconds.
 */
package com.peldetro.frames;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.activity.MessageActivity;
import com.peldetro.activity.lht201.LHT201VideoActivity;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.adapter.T1AlarmEventItemAdapter;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.PushInfoManage;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.dialog.QueryDialog;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SecretClick;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;
import com.peldetro.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.ComBase;
import com.ralsanix.LHT201;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MsgFragment extends Fragment implements HttpUtil.OnManageCallBack, CommonBaseAdapter.OnLastListener {
    /**
     * Cast from the attached activity in onAttach, so this fragment works only inside an
     * HnActivity; its progress dialog and warning methods are used throughout.
     */
    private HnActivity activity;
    private View view;
    private ImageView mQueryImageView;
    private ListView messageListView;
    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * adapter.notifyDataSetChanged to show up.
     */
    private ArrayList<T1Event> datas;
    private T1AlarmEventItemAdapter adapter;
    private T1Manage t1Manage;
    private Button mSilenceBtn;
    private Timer timer;
    /**
     * Next page number to request; reset to 1 for a reload and advanced only after a non-empty
     * reply.
     */
    private int page = 1;
    /**
     * Cleared once a reply holds fewer than 10 events or none; while false, doQueryNext sends no
     * request.
     */
    private boolean hasNextPage = true;
    /**
     * True from the moment a request is sent until onManageListener runs, which keeps a second
     * fetch from starting.
     */
    private Boolean loading = false;
    /**
     * Set when a reload from page 1 is asked for while a fetch is running; that fetch's reply is
     * then dropped and page 1 is fetched in its place.
     */
    private boolean reloadPending = false;
    /**
     * Kept so hidePickView can close the open query dialog's picker; replaced each time the dialog
     * is shown.
     */
    private QueryDialog.Builder builder;
    private RefreshBroadcastReceiver receiver;

    @Override
    public void onAttach(Activity activity) {
        this.activity = (HnActivity) activity;
        // T1Manage is shared, so the callback is set again before each request in doQueryNext
        // rather than once here.
        t1Manage = T1Manage.getInstance(activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        initList();
        initBtn();
        // The receiver is registered on the activity here and unregistered in onDestroy.
        registerBroadcast();
        return view;
    }

    private void initBtn() {
        mQueryImageView = (ImageView) view.findViewById(R.id.query);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mQueryImageView) {
                    showQuerySelect();
                }
            }
        };
        mQueryImageView.setOnClickListener(listener);
    }

    private void initList() {
        messageListView = (ListView) view.findViewById(R.id.all_message);
        datas = new ArrayList<>();
        adapter = new T1AlarmEventItemAdapter(activity, datas, this);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToCheckImage(datas.get(position));
            }
        });

        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (SecretClick.ENABLE_SECRET) {
                    Tt.show(activity, getString(R.string.app_name));
                }

                // Copies the event's record id to the clipboard; returning true consumes the long
                // press so the item click does not also fire.
                ComBase.setSysClipboardText(String.valueOf(datas.get(position).getEventRecordId()));
                return true;
            }
        });

        // On a fresh fragment this first call takes the fetch branch, which does not touch
        // ptrFrameLayout, so it can run before the frame is looked up below.
        doQueryNext();
        ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.all_message_ptr_frame);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down reloads from page 1. While an earlier request has not returned yet,
                // the pull just ends and the reload follows that request's reply.
                reloadFromFirstPage();
            }
        });
    }

    private void registerBroadcast() {
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_PAGE);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            messageListView.setSelectionAfterHeaderView();
            // Showing the tab again scrolls the list to the top and reloads from page 1; a fetch
            // still in flight is left to finish first.
            reloadFromFirstPage();
        }
    }

    /**
     * Reloads from page 1. While a fetch is still running, the reload waits for its reply and
     * replaces it, so the two never overlap.
     */
    private void reloadFromFirstPage() {
        // Only marks the reload as pending; the pull animation ends now because the reload itself
        // will start from onManageListener, not from this pull.
        if (loading) {
            reloadPending = true;
            ptrFrameLayout.refreshComplete();
            return;
        }
        // Resetting hasNextPage too lets doQueryNext fetch again even after the last page was
        // reached; the page 1 reply then clears the list in onManageListener.
        page = 1;
        hasNextPage = true;
        doQueryNext();
    }

    @Override
    public void onManageListener(int resultCode, int msgType, Object data) {
        // The flag and both spinners are reset first, so every reply, failures included, frees the
        // next request.
        loading = false;
        activity.dismissProgressDialog();
        ptrFrameLayout.refreshComplete();
        // This reply belongs to a fetch that a reload overtook, so it is dropped without touching
        // the list; with loading already false, reloadFromFirstPage now fetches page 1 right away.
        if (reloadPending) {
            reloadPending = false;
            reloadFromFirstPage();
            return;
        }

        // A -4 result with no network only shows the offline message; the list and page number
        // stay as they were, so the same page is asked for again next time.
        if (resultCode == -4 && !ComBase.HAS_NET) {
            Tt.show(activity, getString(ComBase.NET_FAIL_REMIND_RES));
            return;
        }

        // Only replies of message type 12 are read as event pages; others just end the loading
        // state above.
        if (msgType == 12) {

            // A page 1 reply replaces the list instead of adding to it.
            if (page == 1) {
                datas.clear();
                adapter.notifyDataSetChanged();
            }

            ArrayList<T1Event> eventList = (ArrayList<T1Event>) data;

            if (eventList.size() != 0) {
                for (T1Event event : eventList) {
                    // contains relies on T1Event equality, so events already shown from an earlier
                    // page are not added twice.
                    if (!datas.contains(event)) {
                        datas.add(event);
                    }
                }

                adapter.notifyDataSetChanged();
                // Example: page 1 brings 10 events, so page becomes 2 and hasNextPage stays true;
                // page 2 brings 4, so page becomes 3 and hasNextPage turns false.
                page++;
                // a full page of 10 means there may be more
                hasNextPage = eventList.size() >= 10;
            } else {
                // An empty reply stops paging without advancing page.
                hasNextPage = false;
            }
        }
    }

    @Override
    public void doQueryNext() {
        // Skips the request when paging has ended or a fetch is running.
        if (hasNextPage && !loading) {
            activity.showProgressDialog(getString(R.string.t1_info_obtaining), true);
            loading = true;
            t1Manage.setmCallBack(this);
            t1Manage.getAllT1AlarmEvent(page);
        } else {
            // The no-more-pages toast needs at least two pages loaded as well as the adapter's
            // load-complete state: page is 3 after pages 1 and 2 arrived, so a single short first
            // page stays silent.
            if (adapter.isLoadComplete() && page > 2) {
                Tt.show(getActivity(), getString(R.string.t1_fitting_no_next_page));
            }
            // Ends any pull-to-refresh animation when no request is sent, since no reply will come
            // to end it.
            ptrFrameLayout.refreshComplete();
        }
    }

    private void showQuerySelect() {
        builder = new QueryDialog.Builder(getActivity());
        builder.setPositiveButton(new QueryDialog.OnClickListener() {
            @Override
            public void onConfirm(final Date startDate, final Date endDate, final int which, final int deviceType) {
                doQueryByCondition(startDate, endDate, which, deviceType);
            }

            @Override
            public void showWaring(int msg) {
                activity.showWarningMessage(getString(msg));
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void doQueryByCondition(Date startDate, Date endDate, int which, int deviceType) {
        Intent intent = new Intent(activity, MessageActivity.class);
        // Missing dates are sent as 0; each given date is turned from milliseconds into whole
        // seconds and cast to int, so 5,500 ms becomes 5.
        int start = 0;
        int end = 0;
        if (startDate != null) {
            start = (int) (startDate.getTime() / 1000);
        }

        if (endDate != null) {
            end = (int) (endDate.getTime() / 1000);
        }

        // The range, the dialog's selected option and the device type go to MessageActivity as
        // extras.
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("type", which);
        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
    }

    public boolean hidePickView() {
        // Returns true when a query dialog was open; its picker is hidden and the builder dropped,
        // so a second call returns false.
        if (builder != null) {
            builder.hidePickView();
            builder = null;
            return true;
        } else {
            return loading = false;
        }
    }

    private void checkAlarm() {
        // Runs only when a push alarm is recorded; ALARM_TIME and the per-device DEVICE_ALARM_TIME
        // value are multiplied by 1000 to compare with the millisecond clock.
        if (PushInfoManage.ALARM_DEVICE_ID != 0 && PushInfoManage.ALARM_TIME != 0) {
            try {
                long currentTime = System.currentTimeMillis();
                long messageTime = PushInfoManage.ALARM_TIME * 1000;
                long alarmTime = PushInfoManage.DEVICE_ALARM_TIME.get(PushInfoManage.ALARM_DEVICE_ID) * 1000;

                // The button shows while the alarm is younger than its device's window, and a
                // timer hides it when the rest runs out. Example: an alarm 20 s old with a 60 s
                // window gives a delay of 60,000 - 20,000 = 40,000 ms.
                if (currentTime - messageTime < alarmTime) {
                    mSilenceBtn.setVisibility(View.VISIBLE);

                    // An earlier timer is cancelled first so only one hide is pending.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // The TimerTask runs on the timer's own thread, so the view change
                            // goes through activity.run; the alarm fields are then reset so later
                            // checks skip this alarm.
                            activity.run(new MyBaseActivity.MyRun() {
                                @Override
                                public void run() {
                                    mSilenceBtn.setVisibility(View.GONE);
                                }
                            });

                            PushInfoManage.ALARM_DEVICE_ID = 0;
                            PushInfoManage.ALARM_TIME = 0;
                        }
                    }, alarmTime - (currentTime - messageTime));
                } else {
                    mSilenceBtn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doAlarmSilence() {
        // Sends silence through T1Manage and hides the button at once, without waiting for a
        // reply.
        t1Manage.silence();
        mSilenceBtn.setVisibility(View.GONE);
    }

    private void goToCheckImage(T1Event f) {
        // Events with neither video nor image open nothing.
        if (f.isHasVideo() || f.isHasImage()) {
            Intent intent = new Intent(activity, EventDetailedActivity.class);
            intent.putExtra("event", f);
            activity.startActivity(intent);
            // The event is found again by equality and marked viewed, and the adapter is refreshed
            // so the row redraws in its viewed state.
            int index = datas.indexOf(f);
            datas.get(index).setHasView(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void goToCheckOnline(T1Event f) {
        Intent intent;
        // Nothing opens without a live camera serial, a device list and the event's camera list.
        if (TextUtils.isEmpty(f.getLivingIpcDeviceSerial())) return;
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        if (deviceList == null || f.getCameras() == null) {
            return;
        }
        // Every device is checked with no early exit, so each matching device starts its own live
        // view screen.
        for (SingleDevice device : deviceList) {
            switch (device.getType()) {//根据类型进入相应的监控界面
                case 1001:
                case 1002:
                    // These types match on the IPC serial and pass the whole device to
                    // PreviewActivity.
                    if (String.valueOf(device.getIpcDeviceSerial()).equals(f.getLivingIpcDeviceSerial())) {
                        intent = new Intent(getActivity(), PreviewActivity.class);
                        intent.putExtra("SingleDevice", device);
                        startActivity(intent);
                    }
                    break;
                case 1101:
                case 1102:
                case 1103:
                case 1104:
                    if (String.valueOf(device.getP2pSerialNum()).equals(f.getLivingIpcDeviceSerial())) {
                        intent = new Intent(getActivity(), FoscamRealPlayActivity.class);
                        Bundle b = new Bundle();
                        // Connection fields are copied into the shared FoscamDeviceManager device
                        // before FoscamRealPlayActivity starts, rather than into the intent.
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pSerialNum(device.getP2pSerialNum());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setInnerIp(device.getInnerIp());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(device.getP2pUsername());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(device.getP2pPassword());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setPort(device.getPort());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setMediaPort(device.getMediaPort());
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    // Type 4 matches on the barcode; the LHT201 settings are placed in the static
                    // LHT201Manage.lht201 rather than in the intent.
                    if (String.valueOf(device.getBarcode()).equals(f.getLivingIpcDeviceSerial())) {
                        LHT201 mHt201 = new LHT201();
                        mHt201.setAuthIpcPlayback(device.isAuthIpcPlayback());
                        mHt201.setAuthIpcTalk(device.isAuthIpcTalk());
                        mHt201.setTutkSn(device.getTutkSn());
                        LHT201Manage.lht201 = mHt201;
                        startActivity(new Intent(getActivity(), LHT201VideoActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An inner class, not static, so it can call this fragment's reloadFromFirstPage; any sender
     * triggers it with an intent whose action is REFRESH_PAGE.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH_PAGE = "MsgFragment.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads from page 1; a fetch still running is left to finish
            // first.
            if (REFRESH_PAGE.equals(intent.getAction())) {
                reloadFromFirstPage();
            }
        }
    }
}
