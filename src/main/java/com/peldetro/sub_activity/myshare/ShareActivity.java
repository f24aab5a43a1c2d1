/*
 * Shows two pull-to-refresh lists of device shares, one for shares the user has made and one for
 * shares offered to the user, and two tab labels switch between them. Every request goes through
 * the shared HttpUtil instance with this activity as its callback. onSuccess and onError then
 * branch on the EnumEvent code that was sent with the request. mState records which tab was last
 * loaded, so refreshes, deletions, item taps and REFRESH broadcasts act on that list. isSubmit
 * blocks tab switches while a list fetch is pending.
 */
package com.peldetro.sub_activity.myshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.T1Activity;
import com.peldetro.activity.lht201.LHT201Activity;
import com.peldetro.activity.register.RegisterEzviz;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.adapter.MyShareAdapter;
import com.peldetro.adapter.ShareMeAdapter;
import com.peldetro.control.UserManage;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.ShareInfo;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;
import com.peldetro.peephole.brivaro.BrivaroMainActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.sub_activity.Bind_Activity;
import com.peldetro.sub_activity.f1.F1Activity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;
import com.ralsanix.pulltorefresh.FooterLayout;
import com.ralsanix.pulltorefresh.HeaderLayout;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LocalInfo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 我的分享
 */
public class ShareActivity extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnHttpCallback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Used as the log tag and also as the action set on the intents that start SharingActivity.
     */
    public static String TAG = "ShareActivity";

    private HeaderLayout mHeaderLayout;
    private FooterLayout mFooterLayout;
    private View mNoMoreView;
    private TextView tvMyShare, tvShareMe;
    private ListView lvMyShareList, lvShareMeList;

    private PtrClassicFrameLayout lvShareMeListFrame, lvMyShareListFrame;
    /**
     * These list objects are handed to the adapters when they are built. onSuccess refills them in
     * place with clear then addAll before calling notifyDataSetChanged.
     */
    private List<ShareInfo> mMyShareInfos;
    private List<ShareMeInfo> mShareMeInfos;
    private MyShareAdapter mMyShareAdapter;
    private ShareMeAdapter mShareMeAdapter;
    /**
     * Callbacks given to ShareMeAdapter. onSuccess and onError also call it directly to reload the
     * current tab or to show the bind and login dialogs.
     */
    private ShareMeAdapter.ShareMeListener shareMeListener;
    private RefreshBroadcastReceiver receiver;

    /**
     * Set to true when a list fetch starts and back to false when onSuccess or onError runs for
     * any event. While it is true, taps on the tab labels are ignored.
     */
    private boolean isSubmit = false;

    /**
     * The tab whose list was last requested. handlerClickEvent sets it, and it decides which data
     * list item taps, long presses, post-delete reloads and broadcasts use.
     */
    private ShareState mState = ShareState.MyShare;

    /**
     * Index into mShareMeInfos of the item last passed to goToDeal. onError uses it to pick the
     * share for the dialogs shown on error codes 4007 and 4008.
     */
    private int currentPosition;

    /**
     * Reloads the currently selected tab, with the progress dialog, when a broadcast carrying the
     * REFRESH action arrives.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH = "com.peldetro.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (REFRESH.equals(intent.getAction())) {
                handlerClickEvent(mState);
            }
        }
    }

    /**
     * Fills the inherited layoutResID and onCreateFlag fields at construction, before any
     * lifecycle callback runs.
     */
    public ShareActivity() {
        layoutResID = R.layout.my_share;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init() looks up views by id and ends by starting the first fetch for the my-share tab.
        this.initActivity();
        init();

        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregisterReceiver throws for a receiver that was never registered.
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH);
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    //初始化
    private void init() {

        // The back and add-share buttons both route through onClick, together with the two tab
        // labels set at the end of init.
        findViewById(R.id.myShare_backBt).setOnClickListener(this);
        findViewById(R.id.myShare_sharingBt).setOnClickListener(this);

        tvMyShare = (TextView) findViewById(R.id.myShare_MyShareText);
        tvShareMe = (TextView) findViewById(R.id.myShare_ShareMeText);

        mNoMoreView = getLayoutInflater().inflate(R.layout.on_device_more_footer, null);

        //我的分享
        lvMyShareList = (ListView) findViewById(R.id.myShare_myShareList);
        // Both lists start empty. The first fetch is triggered at the end of this method.
        mMyShareInfos = new ArrayList<>();
        mMyShareAdapter = new MyShareAdapter(this, mMyShareInfos);
        lvMyShareList.setAdapter(mMyShareAdapter);
        lvMyShareList.setOnItemClickListener(this);
        lvMyShareList.setOnItemLongClickListener(this);

        lvMyShareListFrame = (PtrClassicFrameLayout) findViewById(R.id.myShare_myShareLayout);
        // header
        MaterialHeader header = new MaterialHeader(this);
        // The same colour array is reused below for the second frame's header.
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header.setPtrFrameLayout(lvMyShareListFrame);
        lvMyShareListFrame.setHeaderView(header);
        // setHeaderView places the header. addPtrUIHandler lets it receive the frame's pull and
        // refresh events so it can animate.
        lvMyShareListFrame.addPtrUIHandler(header);
        lvMyShareListFrame.setLastUpdateTimeRelateObject(this);
        // Pulling this frame fetches the my-share list directly, without the progress dialog and
        // without the isSubmit check that tab taps use. onSuccess, or onError for a list event,
        // ends the refresh animation.
        lvMyShareListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainMyShare();
            }
        });

        //分享给我的
        lvShareMeList = (ListView) findViewById(R.id.myShare_shareMe_list);

        shareMeListener = new ShareMeAdapter.ShareMeListener() {

            // Reloads whichever tab mState holds. onSuccess calls this after a share has been
            // accepted or refused.
            @Override
            public void refresh() {
                handlerClickEvent(mState);
            }

            // Asks whether to accept an incoming share and sends a PUT whose path ends in accept
            // or reject, built from the share's sharedStateId. For example, sharedStateId 57 and
            // Accept give devices/share/check/57/accept. The reply reaches onSuccess as
            // AcceptShareMe or RefuseShareMe.
            @Override
            public void goToDeal(final ShareMeInfo info, int position) {
                // Saved before the request so that onError can find this share again if the server
                // answers with code 4007 or 4008.
                currentPosition = position;
                // The IsReceive text takes the owner first and the device name second.
                String msg = String.format(getString(R.string.IsReceive), info.getOwner(), info.getName());
                showConfirmMessage(msg, R.string.Accept, R.string.Refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {   // 接受
                        HttpUtil mHttp = HttpUtil.getI();
                        mHttp.setEntireCallback(ShareActivity.this);
                        // The body is empty because the choice is carried in the path.
                        HashMap<String, String> params = new HashMap<>();
                        mHttp.Put("devices/share/check/" + info.getSharedStateId() + "/accept",
                                params, EnumEvent.AcceptShareMe.getEventCode(), MySampleDate.get().getToKen());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  // 拒绝
                        HttpUtil mHttp = HttpUtil.getI();
                        mHttp.setEntireCallback(ShareActivity.this);
                        HashMap<String, String> params = new HashMap<>();
                        mHttp.Put("devices/share/check/" + info.getSharedStateId() + "/reject",
                                params, EnumEvent.RefuseShareMe.getEventCode(), MySampleDate.get().getToKen());
                    }
                });
            }

            // onError shows this on code 4008. Confirming opens Bind_Activity for a result,
            // passing this share.
            @Override
            public void showBind(final ShareMeInfo info) {
                String msg = String.format(getString(R.string.IsReceive2), info.getOwner(), info.getName());
                showConfirmMessage(msg, R.string.share_confirm_goto, R.string.share_confirm_dont_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoBindMobile(info);
                    }
                });
            }

            // onError shows this on code 4007. Confirming clears the access token stored in
            // LocalInfo, opens the EZOpenSDK login page and closes this screen.
            @Override
            public void showOpenEZ(final ShareMeInfo info) {     // 打开萤石云登录页
                String msg = String.format(getString(R.string.IsReceive3));
                showConfirmMessage(msg, R.string.share_confirm_goto, R.string.share_confirm_dont_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalInfo.getInstance().setAccessToken("");
                        EZOpenSDK.getInstance().openLoginPage();
                        finish();
                    }
                });
            }
        };

        // Both ListViews share this activity's click and long-click handlers, which use mState to
        // decide which data list a position refers to.
        mShareMeInfos = new ArrayList<>();
        mShareMeAdapter = new ShareMeAdapter(this, mShareMeInfos, shareMeListener);
        lvShareMeList.setAdapter(mShareMeAdapter);
        lvShareMeList.setOnItemClickListener(this);
        lvShareMeList.setOnItemLongClickListener(this);

        lvShareMeListFrame = (PtrClassicFrameLayout) findViewById(R.id.myShare_shareMeLayout);
        // header
        MaterialHeader header2 = new MaterialHeader(this);
        header2.setColorSchemeColors(colors);
        header2.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header2.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header2.setPtrFrameLayout(lvShareMeListFrame);
        lvShareMeListFrame.setHeaderView(header2);
        lvShareMeListFrame.addPtrUIHandler(header2);
        lvShareMeListFrame.setLastUpdateTimeRelateObject(this);
        // Pull-to-refresh on the incoming list fetches it directly, in the same way as the
        // outgoing frame above.
        lvShareMeListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainShareMe();
            }
        });

        tvMyShare.setOnClickListener(this);
        tvShareMe.setOnClickListener(this);

        // Selects and loads the my-share tab on open, so the progress dialog stays up until the
        // first reply arrives.
        mState = ShareState.MyShare;
        updateActivity(mState);
        handlerClickEvent(mState);
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    @Override
    public void initView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.myShare_backBt:  //返回
                goBack();
                break;

            case R.id.myShare_sharingBt:  //添加分享
                goSharing();
                break;

            case R.id.myShare_MyShareText:  //我的分享
                // A tap during a pending fetch is dropped. A late reply always makes its own frame
                // visible, so switching tabs now could leave the wrong list on screen.
                if (isSubmit) {  //正在加载
                    return;
                }
                updateActivity(ShareState.MyShare);
                handlerClickEvent(ShareState.MyShare);
                break;

            case R.id.myShare_ShareMeText:   //分享给我
                if (isSubmit) {  //正在加载
                    return;
                }
                updateActivity(ShareState.ShareMe);
                handlerClickEvent(ShareState.ShareMe);
                break;
        }
    }

    /**
     * Restyles only the tab labels and their indicator views. Both are first reset to main_disable
     * and hidden, then the selected one is highlighted. The list frames are shown or hidden later,
     * in onSuccess and onError, when a reply arrives.
     */
    private void updateActivity(ShareState state) {

        tvMyShare.setTextColor(getResources().getColor(R.color.main_disable));
        tvShareMe.setTextColor(getResources().getColor(R.color.main_disable));

        findViewById(R.id.myShare_MyShareView).setVisibility(View.INVISIBLE);
        findViewById(R.id.myShare_ShareMeView).setVisibility(View.INVISIBLE);

        switch (state) {
            case MyShare:  //我的分享
                Lg.i(TAG, "My Share");
                tvMyShare.setTextColor(getResources().getColor(R.color.main_color));
                findViewById(R.id.myShare_MyShareView).setVisibility(View.VISIBLE);
                break;
            case ShareMe:  //分享给我
                Lg.i(TAG, "Share Me");
                tvShareMe.setTextColor(getResources().getColor(R.color.main_color));
                findViewById(R.id.myShare_ShareMeView).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 处理不同状态下的加载内容
     */
    private void handlerClickEvent(ShareState state) {
        showCustomProgressDialog();
        switch (state) {
            case MyShare:
                mState = ShareState.MyShare;
                ((TextView) findViewById(R.id.myShare_remind)).setText(R.string.share_no_from_me);
                obtainMyShare();
                break;

            case ShareMe:
                mState = ShareState.ShareMe;
                ((TextView) findViewById(R.id.myShare_remind)).setText(R.string.share_no_for_me);
                obtainShareMe();
                break;
        }
    }

    /**
     * 我的分享
     */
    private void obtainMyShare() {
        Lg.i(TAG, "获取我的分享");
        isSubmit = true;
        HttpUtil mHttp = HttpUtil.getI();
        mHttp.setEntireCallback(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", "100");
        mHttp.Get("devices/shares", params,
                EnumEvent.ObtainMyShare.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * 分享给我
     */
    private void obtainShareMe() {
        Lg.i(TAG, "获取分享给我的");
        isSubmit = true;
        HttpUtil mHttp = HttpUtil.getI();
        mHttp.setEntireCallback(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", "100");
        mHttp.Get("devices/share/checks", params,
                EnumEvent.ObtainShareGiveMe.getEventCode(), MySampleDate.get().getToKen());
    }

    //返回
    private void goBack() {
        this.finish();
    }

    //添加分享
    private void goSharing() {
        // Opened without a ShareInfo extra, unlike the row tap in onItemClick, which passes the
        // tapped share.
        Intent intent = new Intent(this, SharingActivity.class);
        intent.setAction(TAG);
        startActivity(intent);
    }

    /**
     * Runs for every request this activity starts. It first clears the shared UI state (progress
     * dialog, both refresh animations and isSubmit) and then branches on the event code.
     */
    @Override
    public void onSuccess(int statusCode, String result, int event) {

        dismissCustomProgressDialog();
        lvMyShareListFrame.refreshComplete();
        lvShareMeListFrame.refreshComplete();

        EnumEvent eventEnum = EnumEvent.intMapValue(event);
        Lg.i(TAG, "onSuccess " + "event :" + eventEnum);
        Lg.i(TAG, "result :" + result);

        isSubmit = false;
        switch (eventEnum) {

            // Accepting and refusing both end by reloading the current tab, so the share's new
            // state appears.
            case AcceptShareMe: // 接受分享
                Tt.show(this, getString(R.string.t1_operation_success));
                shareMeListener.refresh();
                break;

            case RefuseShareMe: // 拒绝分享
                Tt.show(this, getString(R.string.t1_operation_success));
                shareMeListener.refresh();
                break;

            // The my-share frame is made visible before the reply is parsed. A reply that fails to
            // parse still switches the visible frame but keeps the old items.
            case ObtainMyShare: // 我的分享
                lvShareMeListFrame.setVisibility(View.GONE);
                lvMyShareListFrame.setVisibility(View.VISIBLE);
                findViewById(R.id.myShare_myShareList).setVisibility(View.VISIBLE);

                List<ShareInfo> infos = JsonHelper.parseList(result, ShareInfo.class);
                // A null parse result leaves the previous items and the background view as they
                // were.
                if (infos == null) {
                    return;
                }
                mMyShareInfos.clear();
                mMyShareInfos.addAll(infos);
                mMyShareAdapter.notifyDataSetChanged();

                // The empty-state background is shown first and hidden again only when the adapter
                // has items. A reply that parses to zero items therefore leaves it visible.
                findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                if (mMyShareAdapter.getCount() != 0) {
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.GONE);
                }
                break;

            case ObtainShareGiveMe: //分享给我
                lvMyShareListFrame.setVisibility(View.GONE);
                lvShareMeListFrame.setVisibility(View.VISIBLE);
                findViewById(R.id.myShare_shareMe_list).setVisibility(View.VISIBLE);

                // Handled the same way as the my-share branch, but with the incoming frame, list
                // and adapter.
                List<ShareMeInfo> info = JsonHelper.parseList(result, ShareMeInfo.class);
                if (info == null) {
                    return;
                }
                mShareMeInfos.clear();
                mShareMeInfos.addAll(info);
                mShareMeAdapter.notifyDataSetChanged();
                findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                if (mShareMeAdapter.getCount() != 0) {
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.GONE);
                }
                break;

            // This is the reply to getEzCameraIdFromServer for a virtual device. The SingleDevice
            // parsed from the server opens the preview. On a parse error it is only logged, and no
            // screen opens.
            case GetNewEzCameraIdInfo:
                try {
                    SingleDevice device = JsonHelper.parseObject(result, SingleDevice.class);
                    enterEzPriview(device);
                } catch (JSONException e) {
                    Lg.e(TAG, "解析SingleDevice 异常");
                    Lg.e(TAG, e.getMessage());
                }
                break;

            // Counted as a failure only when the reply map has a "result" key and some value in
            // the map equals "0". Any other reply counts as success and reloads the list for the
            // tab in mState.
            case DelShare:
                HashMap<String, String> map = JsonHelper.transHashMap(result);
                if (map.containsKey("result") && map.containsValue("0")) {
                    Tt.show(this, getString(R.string.DelShareFail));
                } else {
                    Tt.show(this, getString(R.string.DelShareSuccess));
                    switch (mState) {
                        case MyShare:  //删除我的分享
                            obtainMyShare();
                            break;
                        case ShareMe:  //删除分享给我的
                            obtainShareMe();
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dismisses the dialog and lets ErrorHelper report the error before any handling local to this
     * screen.
     */
    @Override
    public void onError(int errorcode, String result, int event) {
        dismissCustomProgressDialog();

        EnumEvent enEvent = EnumEvent.intMapValue(event);
        Lg.e(TAG, "onError " + "event :" + enEvent);
        Lg.e(TAG, "errorCode :" + errorcode);
        Lg.e(TAG, "result :" + result);

        ErrorHelper.getE(this).showError(errorcode, result, event);

        // Code 4007 leads to showOpenEZ and code 4008 to showBind, each for the share at
        // currentPosition as last set by goToDeal.
        if (errorcode == 4007) {
            shareMeListener.showOpenEZ(mShareMeInfos.get(currentPosition));
        } else if (errorcode == 4008) {
            shareMeListener.showBind(mShareMeInfos.get(currentPosition));
        }

        // On a failed list fetch, the matching frame stays visible but its list and the background
        // are set to INVISIBLE. The screen then shows neither stale items nor the empty-state
        // image.
        isSubmit = false;
        switch (enEvent) {
            case ObtainMyShare:  //我的分享
                lvShareMeListFrame.setVisibility(View.GONE);
                lvMyShareListFrame.setVisibility(View.VISIBLE);
                findViewById(R.id.myShare_myShareList).setVisibility(View.INVISIBLE);
                findViewById(R.id.myShare_ivBackground).setVisibility(View.INVISIBLE);
                lvMyShareListFrame.refreshComplete();
                break;
            case ObtainShareGiveMe:   //分享给我
                lvMyShareListFrame.setVisibility(View.GONE);
                lvShareMeListFrame.setVisibility(View.VISIBLE);
                findViewById(R.id.myShare_shareMe_list).setVisibility(View.INVISIBLE);
                findViewById(R.id.myShare_ivBackground).setVisibility(View.INVISIBLE);
                lvShareMeListFrame.refreshComplete();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The same handler serves both ListViews, so mState, not the parent view, decides which
        // list the position indexes.
        switch (mState) {
            case MyShare:  //我的分享
                // A row in the outgoing list opens SharingActivity with that row's ShareInfo as
                // the "ShareInfo" extra.
                ShareInfo shareInfo = mMyShareAdapter.getItem(position);
                if (shareInfo == null) {
                    return;
                }
                Intent intent = new Intent(this, SharingActivity.class);
                intent.setAction(TAG);
                intent.putExtra("ShareInfo", shareInfo);
                this.startActivity(intent);
                break;

            case ShareMe:  //分享给我
                ShareMeInfo info = mShareMeInfos.get(position);
                // Only items whose state is 2 open a device screen. The type picks the screen: 1
                // T1, 3 F1, 4 LHT201, 1001 and 1002 goToIpc, 1101 to 1104 FoscamRealPlayActivity,
                // and 2 BrivaroMainActivity. Any other type does nothing.
                if (info.getState() == 2) {
                    int type = info.getType();
                    switch (type) {
                        case 1:
                            goToT1(info.getToDeviceId());
                            break;
                        case 3:
                            goToF1(info.getToDeviceId());
                            break;
                        case 4:
                            goToLHT201(info.getToDeviceId());
                            break;
                        case 1001:
                        case 1002:
                            goToIpc(info.getToDeviceId());
                            break;
                        case 1101:
                        case 1102:
                        case 1103:
                        case 1104:
                            goToFoscamP2p(info.getToDeviceId());
                            break;
                        case 2:
                            goToBrivaro(info.getToDeviceId());
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long press asks to delete the item. Outgoing shares are removed by sharedInfoId and
        // incoming ones by sharedStateId.
        switch (mState) {

            case MyShare:   //删除我的分享
                ShareInfo infos = mMyShareInfos.get(position);
                int delId = infos.getSharedInfoId();
                doDelMeShare(delId);
                break;

            case ShareMe:   //删除分享给我的
                ShareMeInfo info = mShareMeInfos.get(position);
                int sharedStateId = info.getSharedStateId();
                doDelShareMe(sharedStateId);
                break;
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * 删除分享给我的
     */
    private void doDelShareMe(final int id) {
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {      //确认删除
                HttpUtil mHttp = HttpUtil.getI();
                mHttp.setEntireCallback(ShareActivity.this);
                mHttp.Del("devices/share/check/" + id, null,
                        EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
            }
        });
    }

    /**
     * 删除我的分享
     */
    private void doDelMeShare(final int id) {
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {      //确认删除
                HttpUtil mHttp = HttpUtil.getI();
                mHttp.setEntireCallback(ShareActivity.this);
                mHttp.Del("devices/shares/" + id, null,
                        EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
            }
        });
    }

    // 跳到对应的t1
    private void goToT1(int toDeviceId) {
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice device : deviceList) {
            if (device.getDeviceId() == toDeviceId) {
                Intent intent = new Intent(this, T1Activity.class);
                intent.putExtra("id", toDeviceId);
                startActivity(intent);
            }
        }
    }

    /**
     * Same lookup as goToT1, but opens F1Activity.
     */
    private void goToF1(int toDeviceId) {
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice device : deviceList) {
            if (device.getDeviceId() == toDeviceId) {
                Intent intent = new Intent(this, F1Activity.class);
                intent.putExtra("id", toDeviceId);
                startActivity(intent);
            }
        }
    }

    /**
     * Same lookup as goToT1, but opens LHT201Activity.
     */
    private void goToLHT201(int toDeviceId) {
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice device : deviceList) {
            if (device.getDeviceId() == toDeviceId) {
                Intent intent = new Intent(this, LHT201Activity.class);
                intent.putExtra("id", toDeviceId);
                startActivity(intent);
            }
        }
    }

    /**
     * A virtual device is first resolved through the server, and the reply is handled as
     * GetNewEzCameraIdInfo in onSuccess. Any other device opens the preview at once. The method
     * returns after the first match. Unlike the other goTo methods, an id that is not found shows
     * a warning, and OK closes this screen.
     */
    private void goToIpc(int toDeviceId) {
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        SingleDevice[] devices = new SingleDevice[deviceList.size()];
        deviceList.toArray(devices);
        for (SingleDevice device : devices) {
            if (device.getDeviceId() == toDeviceId) {
                if (device.getIsVirtual()) {  // 是否是虚拟设备
                    getEzCameraIdFromServer(device.getDeviceId());
                } else {
                    enterEzPriview(device);
                }
                return;
            }
        }
        showWarningMessageWithoutCancel(R.string.share_add_finish_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Looks up the device in PreDeviceHelper's list and opens FoscamRealPlayActivity without any
     * extras. An id that is not in the list does nothing.
     */
    private void goToFoscamP2p(int toDeviceId) {
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice device : deviceList) {
            if (device.getDeviceId() == toDeviceId) {
                // The Foscam and Brivaro screens read the chosen device from their manager
                // singletons, so it is set before they start.
                FoscamDeviceManager.getInstance().setmFoscamDevice(device);
                Intent intent = new Intent(this, FoscamRealPlayActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Same lookup as goToFoscamP2p, but the device goes to BrivaroManager before
     * BrivaroMainActivity starts.
     */
    private void goToBrivaro(int toDeviceId) {
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice device : deviceList) {
            if (device.getDeviceId() == toDeviceId) {
                BrivaroManager.getInstance().setBrivaroDevice(device);
                Intent intent = new Intent(this, BrivaroMainActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 进入预览界面
     *
     * @param device
     */
    private void enterEzPriview(SingleDevice device) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("SingleDevice", device);
        startActivity(intent);
    }

    /**
     * 从服务器获取实际的设备信息
     *
     * @param deviceId
     */
    public void getEzCameraIdFromServer(int deviceId) {
        HttpUtil mHttp = HttpUtil.getI();
        mHttp.setEntireCallback(ShareActivity.this);
        mHttp.Get("ysyun/getcameral/" + deviceId, null, EnumEvent.GetNewEzCameraIdInfo.getEventCode(),
                MySampleDate.get().getToKen());
    }

    // 绑定手机号
    private void gotoBindMobile(ShareMeInfo info) {
        Intent intent = new Intent(this, Bind_Activity.class);
        intent.putExtra("shareInfo", info);
        this.startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK finishes this activity, whatever the request code. Other results go to the
        // base class.
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When UserManage.user is set, opens RegisterEzviz with the user's phone number and the
     * share's sharedStateId as a string. Otherwise it shows a progress dialog and asks UserManage
     * to load the user info, with its callback cleared to null.
     */
    private void goToOpenEZ(ShareMeInfo info) {
        if (UserManage.user != null) {
            Intent intent = new Intent(ShareActivity.this, RegisterEzviz.class);
            intent.putExtra("tel", UserManage.user.getTel());
            intent.putExtra("shareId", String.valueOf(info.getSharedStateId()));
            startActivity(intent);
        } else {
            showProgressDialog(getString(R.string.t1_operation_sending), true);
            UserManage um = UserManage.getInstance();
            um.setmCallBack(null);
            um.getUserInfo();
        }
    }

    /**
     * The two tabs. mState always holds one of them.
     */
    private enum ShareState {
        MyShare, ShareMe
    }
}
