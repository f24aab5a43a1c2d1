/*
 * Plays back recorded video for a chosen day. The date in the title is sent to
 * LHT201HistoryControl as a query, each result arrives through EventBus and is appended to the
 * list, and tapping a row plays that record in the StreamView. While a record loads, the date
 * filter and pull-to-refresh are disabled, and a "play" event turns them back on two seconds
 * later. The activity subscribes while resumed, stops playback and unsubscribes in onStop, and
 * releases the control in onDestroy.
 */
package com.peldetro.activity.lht201;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.peldetro.R;
import com.peldetro.adapter.LHT201HistoryAdapter;
import com.peldetro.control.ClumpRunUnit;
import com.peldetro.control.LHT201HistoryControl;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.evtebex.ipc.ipcam.HistoryStreamQueryResult;
import com.evtebex.ipc.ipcam.StreamView;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频回放
 */
public class LHT201HistoryActivity extends MyBaseActivity {
    /**
     * 配置资源表，跟随页面启动调用
     */

    {
        // Set in an instance initializer so the values are in place before onCreate hands control
        // to the base class.
        layoutResID = R.layout.activity_lht201_history;
        onCreateFlag = true;
    }

    /**
     * Uses yyyy-MM-dd, and startQuery removes the dashes, turning the ten-character title into an
     * eight-digit yyyyMMdd query string.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private TextView mTitle;
    private ImageView mVideoLoadingImage;
    private ImageView mListLoadingImage;
    private StreamView streamView;
    private AnimationDrawable mVideoLoadingAnim;
    private AnimationDrawable mListLoadingAnim;
    private TextView mListNullText;
    private ListView mHistoryListView;
    private LHT201HistoryAdapter adapter;
    /**
     * Backing list shared with the adapter: queryUpdate appends to it, startQuery and refresh
     * clear it, and a row tap indexes into it by position.
     */
    private List<HistoryStreamQueryResult> mDate = new ArrayList<>();
    private TimePickerView pickerView;
    private PtrClassicFrameLayout mHistoryListFrame;
    private ClumpRunUnit playRunUnit;
    private LHT201HistoryControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        control = new LHT201HistoryControl();
        // Runs after initActivity, so streamView is already assigned when it is handed to the
        // control.
        control.init(streamView);
        //进入延迟查询
        run(() -> startQuery(), 1500);
    }

    /***************     生命周期方法     ******************/
    @Override
    protected void onResume() {
        // Registering in onResume and unregistering in onStop is unbalanced. A stop followed by a
        // resume without a restart is fine, and a second onResume without an onStop skips
        // registering again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops playback whenever the page is hidden; onResume registers with EventBus again.
        control.stop();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.setBreakMyRun(true);
        control.onDestroy();
        super.onDestroy();
    }

    /***************     初始化方法     ******************/
    @Override
    public void initView() {
        // TITLE栏配置
        mTitle = (TextView) findViewById(R.id.playBack_tvTip);
        // Starts with today's date, and startQuery reads the query date back from this text, so
        // the title is the only record of the selected day.
        mTitle.setText(format.format(new Date()));//设置当前时间
        // 加载效果配置
        mVideoLoadingImage = (ImageView) findViewById(R.id.foscamLoadingPlayBacknimation);
        mListLoadingImage = (ImageView) findViewById(R.id.foscamLoadingAlarmRecordnimation);
        mListNullText = (TextView) findViewById(R.id.foscamNoAlarmRecords);
        // 初始化StreamView
        streamView = (StreamView) findViewById(R.id.video);
        //时间设置filter
        pickerView = new TimePickerView(LHT201HistoryActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
        pickerView.setTitle(getString(R.string.Brivaro_Main_VisitorRecord_findTime));
        // Rewrites the title before querying, because startQuery takes the date from the title
        // text.
        pickerView.setOnTimeSelectListener(date -> {
            mTitle.setText(format.format(date));
            startQuery();
        });
        pickerView.setCancelable(true);
        //设置加载动画
        mVideoLoadingAnim = (AnimationDrawable) mVideoLoadingImage.getDrawable();
        mVideoLoadingAnim.start();
        mListLoadingAnim = (AnimationDrawable) mListLoadingImage.getDrawable();
        mListLoadingAnim.start();
    }

    @Override
    public void initButton() {
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.fsocamAlarmRecordPlayback_Titlebar_filter:
                    onclick_query();
                    break;
            }
        };
        // TITLE栏点击过滤器配置
        findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).setOnClickListener(listener);
    }

    @Override
    public void initListView() {
        playRunUnit = new ClumpRunUnit(LHT201HistoryActivity.this, 1000);
        // ListView配置初始化
        mHistoryListView = (ListView) findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        mHistoryListView.setOnItemClickListener((parent, view, position, id) -> {
            //记录选择的播放项并刷新
            adapter.setPlayPosition(position);
            // Stops and hides a running stream before the new record loads, so only one playback
            // is active at a time.
            if (streamView.getVisibility() == View.VISIBLE) {
                control.stop();
                streamView.setVisibility(View.GONE);
            }
            showLoadingAnimation(mVideoLoadingImage, mVideoLoadingAnim);
            // A resistance of 100 makes the pull so stiff that refresh cannot be triggered while a
            // record loads; playState sets it back to 1.7.
            mHistoryListFrame.setResistance(100);//关闭下拉刷新监听
            findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).setClickable(false);//关闭时间选择
            playRunUnit.run(() -> control.play(mDate.get(position)));//进行播放
        });
        // PullToRefresh框架初始化触发
        adapter = new LHT201HistoryAdapter(LHT201HistoryActivity.this, mDate);
        mHistoryListView.setAdapter(adapter);
        mHistoryListFrame = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        mHistoryListFrame.disableWhenHorizontalMove(true);
        mHistoryListFrame.setLastUpdateTimeRelateObject(this);
        mHistoryListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Finishes the refresh at once, and starts a new query only when no video is
                // loading, so a pull during playback setup does nothing.
                mHistoryListFrame.refreshComplete();
                if (mVideoLoadingImage.getVisibility() != View.VISIBLE) {
                    mDate.clear();
                    startQuery();
                }
            }
        });
    }

    /***************     功能方法     ******************/

    /**
     * 加载动画开启
     *
     * @param v
     * @param anim
     */
    private void showLoadingAnimation(ImageView v, AnimationDrawable anim) {
        // Returns early when the image is already visible, so a repeated call does not restart the
        // animation; otherwise the animation restarts from its first frame.
        if (v.getVisibility() == View.VISIBLE)
            return;
        if (anim.isRunning())
            anim.stop();
        anim.start();
        v.setVisibility(View.VISIBLE);
    }

    /**
     * 加载动画关闭
     *
     * @param v
     * @param anim
     */
    private void dismissRealPlayLoadingAnimation(ImageView v, AnimationDrawable anim) {
        if (anim.isRunning())
            anim.stop();
        // INVISIBLE rather than GONE keeps the image's space in the layout.
        v.setVisibility(View.INVISIBLE);
    }

    private void onclick_query() {
        pickerView.show();
    }

    /**
     * Empties the list, hides the empty-result text and shows the list spinner, then queries. The
     * list stays unfocusable until results or an empty answer arrive.
     */
    private void startQuery() {
        mDate.clear();
        adapter.notifyDataSetChanged();
        mListNullText.setVisibility(View.GONE);
        showLoadingAnimation(mListLoadingImage, mListLoadingAnim);//加载动画开启
        mHistoryListView.setFocusable(false);
        String time = mTitle.getText().toString().replace("-", "");
        // -1 clears the highlighted row, since positions from the previous day no longer apply.
        adapter.setPlayPosition(-1);
        control.query(time);
    }

    /***************     EventBus监听方法     ******************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void queryUpdate(HistoryStreamQueryResult data) {
        // Called once per found record, so the list grows one row at a time and the spinner is
        // already hidden after the first.
        mDate.add(data);
        adapter.notifyDataSetChanged();//刷新列表
        mListNullText.setVisibility(View.GONE);//查询结果为空的view消失
        dismissRealPlayLoadingAnimation(mListLoadingImage, mListLoadingAnim);//加载动画关闭
        mHistoryListView.setVisibility(View.VISIBLE);//显示该节点
        mHistoryListView.setFocusable(true);//焦点可用
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void queryNone(LHT201BroadcastEventBus event) {
        // Both this method and playState receive every LHT201BroadcastEventBus, so each one
        // filters by the action string.
        if ("queryNone".equals(event.getAction())) {
            mListNullText.setVisibility(View.VISIBLE);
            dismissRealPlayLoadingAnimation(mListLoadingImage, mListLoadingAnim);//加载动画关闭
            mHistoryListView.setVisibility(View.GONE);//隐藏该节点
            mHistoryListView.setFocusable(true);//焦点可用
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playState(LHT201BroadcastEventBus event) {
        if ("stop".equals(event.getAction()) || "play".equals(event.getAction())) {
            if ("play".equals(event.getAction())) {
                // A "play" event carries its success flag as a boolean in the first data element.
                boolean result = (boolean) event.getData()[0];
                if (!result) {//数据处理
                    Tt.show(LHT201HistoryActivity.this, getString(R.string.t1_operation_failed));
                    // Changing the action to "stop" makes the code below hide the stream, as it
                    // does for a real stop event.
                    event.setAction("stop");
                }
                //延迟开启时间选择和下拉刷新
                run(() -> {
                    // Runs two seconds after every play event, successful or not; a plain stop
                    // event never turns the filter or refresh back on.
                    findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).setClickable(true);//开启时间选择
                    mHistoryListFrame.setResistance((float) 1.7);//开启监听
                }, 2000);
            }
            //切换显示
            streamView.setVisibility("play".equals(event.getAction()) ? View.VISIBLE : View.GONE);
            dismissRealPlayLoadingAnimation(mVideoLoadingImage, mVideoLoadingAnim);//加载动画关闭
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userElsewhereLoginEvent(UserElsewhereLoginEvent e) {
        // Stops playback when the account is logged in elsewhere, and leaves the list as it is.
        control.stop();
    }
}
