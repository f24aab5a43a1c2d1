/*
 * Shows a paged alarm event history for one device part, which is passed in as the "item" extra.
 * Pages are fetched through T1FittingManage starting at page 1, and pull-to-refresh restarts at
 * page 1. The adapter is given this activity as its OnLastListener, whose doQueryNext sends the
 * next request only when another page exists and none is in flight. onManageListener handles
 * action 7 results: it appends the page, advances the page counter and decides from the page size
 * whether more remain.
 */
package com.peldetro.sub_activity.t1;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.adapter.T1FittingHistoryItemAdapter;
import com.peldetro.control.T1FittingManage;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class T1FittingAlarmActivity extends MyBaseActivity implements CommonBaseAdapter.OnLastListener, HttpUtil.OnManageCallBack {
    private ListView alarmHistoryListView;
    private List<T1Event> datas;
    private T1FittingHistoryItemAdapter adapter;
    private TextView mRemindTextView;
    /**
     * page is the next page to request, counted from 1.
     */
    private int page = 1;
    private boolean hasNextPage = true;
    private T1FittingManage t1FittingManage;
    private T1Fitting t1Fitting;
    private PtrClassicFrameLayout alarmHistoryListFrame;
    /**
     * loading blocks a second request while one is in flight. Only an action 7 result clears it.
     */
    private Boolean loading = false;

    public T1FittingAlarmActivity() {
        layoutResID = R.layout.activity_t1_fitting_alarm;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        intiDate();
    }

    private void intiDate() {
        t1FittingManage = T1FittingManage.getInstance(this);
        // The Parcelable extra supplies the device id and part id that every event query uses.
        t1Fitting = getIntent().getParcelableExtra("item");
        doQueryNext();
    }

    @Override
    public void initView() {
        mRemindTextView = (TextView) findViewById(R.id.remind);
    }

    @Override
    public void initListView() {
        datas = new ArrayList<>();
        alarmHistoryListView = (ListView) findViewById(R.id.main);
        adapter = new T1FittingHistoryItemAdapter(activity, datas, this, T1FittingHistoryItemAdapter.Type.T1);
        alarmHistoryListView.setAdapter(adapter);

        alarmHistoryListFrame = (PtrClassicFrameLayout) findViewById(R.id.main_ptr_layout);
        alarmHistoryListFrame.setLastUpdateTimeRelateObject(this);
        alarmHistoryListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh resets paging so that the result for page 1 replaces the list.
                page = 1;
                hasNextPage = true;
                doQueryNext();
            }
        });
    }

    @Override
    public void initButton() {
    }

    @Override
    public void doQueryNext() {
        synchronized (loading) {
            // With no next page, or a request already running, nothing is sent. The refresh
            // spinner is stopped, and a toast appears if the adapter reports that loading is
            // complete.
            if (hasNextPage && !loading) {
                loading = true;
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                t1FittingManage.setmCallBack(this);
                t1FittingManage.getEvent(t1Fitting.getDeviceId(), t1Fitting.getDevicePartId(), page);
            } else {
                if (adapter.isLoadComplete()) {
                    Tt.show(this, getString(R.string.t1_fitting_no_next_page));
                }
                alarmHistoryListFrame.refreshComplete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is cleared so that the shared manager no longer reports to this destroyed
        // screen.
        t1FittingManage.setmCallBack(null);
    }

    @Override
    public void onManageListener(int what, int action, Object object) {
        dismissProgressDialog();
        alarmHistoryListFrame.refreshComplete();
        // Only action 7 is handled. Any other action only closes the dialog and the spinner, and
        // leaves loading unchanged.
        if (action == 7) {
            if (page == 1) {
                datas.clear();
                adapter.notifyDataSetChanged();
            }
            ArrayList<T1Event> temp = (ArrayList<T1Event>) object;
            if (temp.size() != 0) {
                datas.addAll(temp);
                adapter.notifyDataSetChanged();
                page++;
                findViewById(R.id.remind).setVisibility(View.GONE);//只要加载到一页就肯定存在
                // A page is assumed to hold 10 events: a full page keeps paging on, and 7 events,
                // for example, end it.
                hasNextPage = temp.size() < 10 ? false : true;
            } else {
                hasNextPage = false;
            }
            loading = false;
        }
    }
}
