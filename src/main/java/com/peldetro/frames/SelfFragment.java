/*
 * Shows the user's device list in a pull-to-refresh grid under an advertisement banner, and opens
 * the matching device screen when a cell is tapped. Requests go through the shared HttpUtil
 * singleton, whose callback is pointed back at this fragment before each call. Replies arrive in
 * onSuccess or onError, keyed by EnumEvent codes, and updateDeviceList rebuilds mDeviceList and
 * notifies DevAdapter. Each rebuild appends an "add device" placeholder of type -1 as the last
 * cell, so the grid is never empty. A broadcast receiver triggers reloads, share-invitation checks
 * and a phone-binding prompt, and pending share invitations are shown one dialog at a time.
 */
package com.peldetro.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.activity.T1Activity;
import com.peldetro.activity.lht201.LHT201Activity;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.adapter.DevAdapter;
import com.peldetro.broadcast.MyJumpReceiver;
import com.peldetro.control.AdsAndNewsManage;
import com.peldetro.control.ClumpRunUnit;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.data.SingleDevice;
import com.peldetro.dialog.DialogOnClickListener;
import com.peldetro.gallery.LoadCacheImageTool;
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
import com.peldetro.sub_activity.f1.F1Activity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.Tt;
import com.ralsanix.pulltorefresh.FooterLayout;
import com.ralsanix.pulltorefresh.HeaderLayout;
import com.ralsanix.pulltorefresh.IRefresh;
import com.ralsanix.pulltorefresh.LoadingLayout;
import com.ralsanix.pulltorefresh.PullRefreshBase;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SelfFragment extends Fragment implements View.OnTouchListener, IRefresh.OnRefreshListener<GridView>,
        IRefresh.OnPullEventListener, AdapterView.OnItemClickListener, View.OnClickListener, HttpUtil.OnHttpCallback, PreDeviceHelper.OnPreDeviceHelperListener {

    private static String TAG = "SelfFragment";
    private View view;
    public int mStartNumber = 0;
    public int mLimitNumber = 10;
    /**
     * Type codes compared against SingleDevice.getType() in onItemClick; NoType (-1) marks the
     * "add device" placeholder that every list rebuild appends at the end.
     */
    private static final int T1Type = 1;
    private static final int EzType = 2;
    private static final int NoType = -1;
    private SysApp app;
    private HnActivity activity;
    /**
     * Backs DevAdapter directly, so a grid position is also an index into this list.
     */
    private List<SingleDevice> mDeviceList;                                          //设备列表
    private DevAdapter mDevAdapter;                                     //主页面设备列表适配器
    /**
     * Share invitations still waiting for a dialog; the head is removed as each dialog is shown.
     */
    private List<ShareMeInfo> mShareMeInfos;
    private GridView gridView;
    private PtrClassicFrameLayout frameLayout;
    /**
     * Whether the add-device hint overlay (self_index) may appear when the list is empty. It is
     * loaded from the persisted "showAddRemind" mark in init, and cleared once a non-empty list
     * arrives or the user dismisses the hint.
     */
    private boolean showAddRemind = true;

    private RefreshBroadcastReceiver receiver;
    private ConvenientBanner viewPager;

    /**
     * Static mirror of this fragment's visibility, updated in onHiddenChanged.
     */
    public static boolean showing = true;
    /**
     * Static, so jumpToIndexDevice runs only after the first device list this process receives,
     * even if the fragment is created again.
     */
    public static boolean first = true;
    /**
     * Refresh broadcasts hand their reload to this unit instead of calling obtainPreDeviceList
     * directly.
     */
    private ClumpRunUnit refreshClumpRunUnit;

    /**
     * The activity field is already set here, because onAttach runs before onCreate in the
     * fragment lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        tool = new LoadCacheImageTool();
        refreshClumpRunUnit = new ClumpRunUnit(activity, 1000);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before init, because every init helper looks up its children
        // through it.
        view = inflater.inflate(R.layout.self_activity, null);
        app = (SysApp) getActivity().getApplication();
        init();
        // Paired with the unregister call in onDestroy.
        registerBroadcast();
        return view;
    }

    private void init() {
        // Runs after onCreateView has stored the inflated view. It seeds the grid with the
        // placeholder, builds the banner, subscribes to PreDeviceHelper list events and wires the
        // hint's dismiss buttons.
        initView();
        initGridView();
        initPageView();
        PreDeviceHelper.getI().setPrDeviceHelperListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        view.findViewById(R.id.self_index).setOnClickListener(this);
        showAddRemind = MySampleDate.getSingleMark(activity, "showAddRemind", true);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // The top text is replaced only when AdsAndNewsManage holds a non-empty string; otherwise
        // the layout's own text stays.
        if (!TextUtils.isEmpty(AdsAndNewsManage.adsString))
            ((TextView) view.findViewById(R.id.self_tv_topText)).setText(AdsAndNewsManage.adsString);
    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.self_gridLayout_prt);
        gridView = (GridView) view.findViewById(R.id.self_gridLayout);
        // Seeds the list with the placeholder alone, so the add-device cell is visible before the
        // first server reply.
        mDeviceList = new ArrayList<>();
        SingleDevice singleDevice = new SingleDevice();
        singleDevice.setName(getString(R.string.addDevice));
        singleDevice.setType(-1);
        mDeviceList.add(singleDevice);
        mDevAdapter = new DevAdapter(getActivity(), mDeviceList);
        gridView.setAdapter(mDevAdapter);
        gridView.setOnItemClickListener(this);
        frameLayout.setLastUpdateTimeRelateObject(this);
        // A pull gesture starts a reload. The spinner stops when onSuccess or onError calls
        // refreshComplete for GetAllDeviceListEvent.
        frameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainPreDeviceList();
            }
        });
    }

    /**
     * 更新设备列表
     */
    @Override
    public void onDataEvent(int eventCode, List<SingleDevice> deviceList) {
        if (isAdded()) {
            mDeviceList.clear();
            mDeviceList.addAll(deviceList);
            SingleDevice singleDevice = new SingleDevice();
            singleDevice.setName(getString(R.string.addDevice));
            singleDevice.setType(-1);
            mDeviceList.add(singleDevice);
            mDevAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullEvent(PullRefreshBase refreshView, IRefresh.State state, IRefresh.Mode direction) {

    }

    /**
     * IRefresh refresh callback; it issues the same reload as the pull handler and onResume.
     */
    @Override
    public void onRefresh(PullRefreshBase<GridView> refreshView, LoadingLayout.PageState state) {
        Lg.i(TAG, " 刷新状态：" + state);
        obtainPreDeviceList();
    }

    /**
     * Inflates ad_layout and puts the given drawable resource into its image view.
     */
    private View newADView(int resourceId) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.ad_imageView);
        imageView.setImageResource(resourceId);
        return view;
    }

    /**
     * Returning true consumes the touch, so other click handling on that view does not receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        buttonPressEvent(v.getId(), event);
        return true;
    }

    /**
     * ACTION_DOWN switches the view to the pressed background and colour, and ACTION_UP restores
     * the normal ones; other actions leave the look unchanged.
     */
    private void buttonPressEvent(int id, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TextView textView = (TextView) view.findViewById(id);
                textView.setBackgroundResource(R.drawable.main_button_prass);
                textView.setTextColor(getResources().getColor(R.color.main_background));
                break;
            case MotionEvent.ACTION_UP:
                textView = (TextView) view.findViewById(id);
                textView.setBackgroundResource(R.drawable.main_button);
                textView.setTextColor(getResources().getColor(R.color.main_color));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemClick position : " + position);
        Log.i(TAG, "onItemClick id : " + id);
        // Routes by device type. The cases 3 and 4 open the F1 and LHT201 screens by device id.
        int type = mDeviceList.get(position).getType();
        switch (type) {
            case T1Type:
                goToT1(mDeviceList.get(position).getDeviceId());
                break;
            case 3:
                goToF1(mDeviceList.get(position).getDeviceId());
                break;
            case 4:
                goToLHT201(mDeviceList.get(position).getDeviceId());
                break;
            // The Brivaro screen gets no extras; it reads the device stored in BrivaroManager
            // here.
            case EzType:
                BrivaroManager.getInstance().setBrivaroDevice(mDeviceList.get(position));
                goBrivaroPreview();
                break;
            // Virtual devices first fetch a fresh device record. The reply comes back as
            // GetNewEzCameraIdInfo in onSuccess, which opens the preview with the parsed device
            // instead of this list entry.
            case 1001:
            case 1002:
                SingleDevice sd = mDeviceList.get(position);
                if (sd.getIsVirtual()) {
                    getEzCameraIdFromServer(sd.getDeviceId());
                } else {
                    enterEzPriview(mDeviceList.get(position));
                }
            break;
            case 1101:
            case 1102:
            case 1103:
            case 1104:
                // Stores the device in the FoscamDeviceManager singleton first, because
                // gotoFoscamPreview writes connection fields onto the device that manager returns.
                FoscamDeviceManager.getInstance().setmFoscamDevice(mDeviceList.get(position));
                gotoFoscamPreview(mDeviceList.get(position));
                break;
            // The trailing placeholder cell starts the host activity's add-device flow.
            case NoType:
                activity.addDeviceByDirected();
                break;
            default:
                // Device.lhd8006 is not a constant expression, so it is checked here in default.
                // Types that match no case and not this value do nothing.
                if (type == Device.lhd8006.getValue())
                    startActivity(new Intent(getActivity(), com.peldetro.activity.lhd8006.Lhd8006Activity.class).putExtra("id", mDeviceList.get(position).getDeviceId()));
        }
    }

    private void toScanDevice() {
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * 进入设备预览
     */
    private void enterEzPriview(SingleDevice device) {
        // The whole device travels as the "SingleDevice" extra, so SingleDevice must be Parcelable
        // or Serializable for this putExtra overload.
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra("SingleDevice", device);
        startActivity(intent);
    }

    /**
     * 进入T1界面
     */
    private void goToT1(int id) {
        // T1, F1 and LHT201 screens all receive only the device id, under the key "id".
        Intent intent = new Intent(getActivity(), T1Activity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * 进入F1页面
     */
    private void goToF1(int id) {
        Intent intent = new Intent(getActivity(), F1Activity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * 进入lht201页面
     */
    private void goToLHT201(int id) {
        Intent intent = new Intent(getActivity(), LHT201Activity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * 进入Foscam预览页面
     */
    private void gotoFoscamPreview(SingleDevice device) {
        // A null device does nothing. Otherwise serial number, inner IP, P2P user name and
        // password, port and media port are copied onto the manager's stored device before the
        // screen starts.
        if (device != null) {
            Intent intent = new Intent(getActivity(), FoscamRealPlayActivity.class);
            Bundle bundle = new Bundle();
            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pSerialNum(device.getP2pSerialNum());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setInnerIp(device.getInnerIp());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(device.getP2pUsername());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(device.getP2pPassword());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setPort(device.getPort());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setMediaPort(device.getMediaPort());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 进入Eques设备预览页面
     */
    private void goBrivaroPreview() {
        Intent intent = new Intent(getActivity(), BrivaroMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        Lg.i(TAG, "onResume");
        // Reloads the list each time the fragment resumes.
        obtainPreDeviceList();
        super.onResume();
    }

    /**
     * 向服务器发送同步帐号请求
     */
    private void syncAccount() {
        // Posts the login account as "tel" to ysyun/sync. Success sets ComBase.EZ_ENABLE to true.
        // onError shows no general error for this event, and status 4002 sets EZ_ENABLE to false.
        Lg.i(TAG, "与平台，进行ing同步！");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", account);
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("ysyun/sync", params, EnumEvent.SyncAccountEvent.getInt(), MySampleDate.get().getToKen());
    }

    /**
     * 获取设备列表 直接与服务器交互
     */
    private void obtainPreDeviceList() {
        // Accounts that ComBase.isMobileNO accepts also send the sync request before the device
        // list is requested.
        if (ComBase.isMobileNO(MySampleDate.get().getStringValue("LoginAccount"))) syncAccount();        //手机号登录时先同步帐号
        Lg.i(TAG, "开始从服务端获取设备列表！");
        HashMap<String, String> params = new HashMap<>();
        // One request asks for up to 100 devices; no paging values are sent.
        params.put("limit", "100");
        HttpUtil httpUtil = HttpUtil.getI();
        // HttpUtil is a shared singleton, so its callback is set back to this fragment before
        // every request.
        httpUtil.setEntireCallback(this);
        httpUtil.Get("devices", params, EnumEvent.GetAllDeviceListEvent.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }

    private void obtianAD() {
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
    }

    /**
     * Asks for share checks with state "1". The reply is handled as ObtainShareGiveMe by
     * handlerShareMe.
     */
    public void obtainShareMe() {
        Lg.i(TAG, "获取分享给我的");
        HashMap<String, String> params = new HashMap<>();
        params.put("state", "1");
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Get("devices/share/checks", params, EnumEvent.ObtainShareGiveMe.getEventCode(), MySampleDate.get().getToKen());
    }

    @Override
    public void onClick(View v) {
        // Both the confirm button and the overlay itself hide the hint and persist false. init
        // reads that mark, so the hint stays hidden on later starts.
        switch (v.getId()) {
            case R.id.confirm:
            case R.id.self_index:
                view.findViewById(R.id.self_index).setVisibility(View.GONE);
                MySampleDate.setSingleMark(activity, "showAddRemind", false);
                break;
        }
    }

    /**
     * 更新设备列表
     */
    private void updateDeviceList(String jsonData) {
        Lg.i(TAG, "从服务端获取的设备列表 :" + jsonData);
        // Parses the JSON array with Gson. A non-empty result goes through PreDeviceHelper, and
        // mDeviceList takes the helper's list rather than the raw parse; the hint is then hidden
        // for good in this fragment. An empty result clears the helper's stored devices and shows
        // the hint only if showAddRemind still allows it.
        mDeviceList.clear();
        ArrayList<SingleDevice> login_deviceList = new Gson().fromJson(jsonData, new TypeToken<ArrayList<SingleDevice>>() {
        }.getType());
        boolean[] status = new boolean[login_deviceList.size()];
        for (int i = 0; i < login_deviceList.size(); i++)
            status[i] = login_deviceList.get(i).getIsOnline();
        if (login_deviceList.size() != 0) {
            PreDeviceHelper.getI().updateDeviceList(login_deviceList);
            mDeviceList.addAll(PreDeviceHelper.getI().getDeviceList());
            view.findViewById(R.id.self_index).setVisibility(View.GONE);
            showAddRemind = false;
        } else {
            if (showAddRemind) view.findViewById(R.id.self_index).setVisibility(View.VISIBLE);
            PreDeviceHelper.getI().clearAllDeviceInfo();
        }
        // The placeholder is appended after the devices in both branches, so it is always the last
        // grid cell.
        SingleDevice singleDevice = new SingleDevice();
        singleDevice.setName(getString(R.string.addDevice));
        singleDevice.setType(-1);
        mDeviceList.add(singleDevice);
        mDevAdapter.notifyDataSetChanged();
        // The stored index device is opened once, after the first list this process receives.
        if (first) {
            first = false;
            jumpToIndexDevice();
        }
    }

    /**
     * 在服务器上重新获取Camera
     */
    public void getEzCameraIdFromServer(int deviceId) {
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        // The device id forms part of the path and no query parameters are sent.
        httpUtil.Get("ysyun/getcameral/" + deviceId, null, EnumEvent.GetNewEzCameraIdInfo.getEventCode(), MySampleDate.get().getToKen());
    }

    @Override
    public void onSuccess(int statusCode, String result, int event) {
        // Maps the event code back to its EnumEvent, then routes the reply body by that event.
        EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.i(TAG, "onSuccess event :" + enumEvent);
        Lg.i(TAG, " result :" + result);
        switch (enumEvent) {
            case GetAllDeviceListEvent:
                // Replies can arrive after the fragment is detached. updateDeviceList needs
                // getString and the view, so it is skipped then.
                if (isAdded()) {
                    frameLayout.refreshComplete();
                    updateDeviceList(result);
                }
                break;
            case GetNewEzCameraIdInfo:
                try {
                    // Parse failures are only logged, so no preview opens.
                    SingleDevice device = JsonHelper.parseObject(result, SingleDevice.class);
                    enterEzPriview(device);
                } catch (JSONException e) {
                    Lg.e(TAG, "解析SingleDevice 异常");
                    Lg.e(TAG, e.getMessage());
                }
                break;
            case ObtainShareGiveMe:
                handlerShareMe(result);
                break;
            // After an accept, the next pending invitation is shown. When none remain, the device
            // list reloads. With three invitations, handlerShareMe shows the first and two remain;
            // each reply shows and removes the next; the reply after the third dialog finds the
            // list empty and reloads.
            case AcceptShareMe:
                Tt.show(getActivity(), getString(R.string.t1_operation_success));
                if (mShareMeInfos.size() != 0) {
                    showShareMeDialog(mShareMeInfos.get(0));
                    mShareMeInfos.remove(0);
                } else {
                    obtainPreDeviceList();
                }
                break;
            // A refusal shows the next pending invitation but never reloads the device list.
            case RefuseShareMe:
                Tt.show(getActivity(), getString(R.string.t1_operation_success));
                if (mShareMeInfos.size() != 0) {
                    showShareMeDialog(mShareMeInfos.get(0));
                    mShareMeInfos.remove(0);
                }
                break;
            case SyncAccountEvent:
                ComBase.EZ_ENABLE = true;
                break;
        }
    }

    @Override
    public void onError(int statusCode, String error, int event) {
        EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.e(TAG, "onError event :" + enumEvent);
        Lg.e(TAG, " result :" + error);
        Lg.e(TAG, " code :" + statusCode);
        // Status -4 shows an error only when ComBase.HAS_NET is false. Any other status shows an
        // error unless the event is the account sync.
        switch (statusCode) {
            default:
                if (enumEvent != EnumEvent.SyncAccountEvent) ErrorHelper.getE(getActivity()).showError(statusCode, error, event);
                break;
            case -4:
                if (!ComBase.HAS_NET) ErrorHelper.getE(getActivity()).showError(statusCode, error, event);
                break;
        }
        // These three statuses get extra handling after the general error: 4007 and 4008 show
        // share-confirm warnings, and 4002 sets EZ_ENABLE to false.
        if (statusCode == 4007)
            activity.showWarningMessage(SysApp.context.getString(R.string.share_confirm_fail_ez));
        else if (statusCode == 4008)
            activity.showWarningMessage(SysApp.context.getString(R.string.share_confirm_fail_tel));
        else if (statusCode == 4002) ComBase.EZ_ENABLE = false;
        switch (enumEvent) {
            // Ends the pull-to-refresh spinner when the device list request fails, as onSuccess
            // does on success.
            case GetAllDeviceListEvent:
                frameLayout.refreshComplete();
                break;
            case GetNewEzCameraIdInfo:
                Lg.e(TAG, "获取新有EZ设备失败");
                break;
        }
    }

    /**
     * Parses the pending invitations and shows the first; the rest are shown one by one as accept
     * or refuse replies arrive in onSuccess.
     */
    private void handlerShareMe(String result) {
        Lg.i(TAG, "发送分享给我的广播");
        mShareMeInfos = JsonHelper.parseList(result, ShareMeInfo.class);
        if (mShareMeInfos.size() == 0) return;
        showShareMeDialog(mShareMeInfos.get(0));
        mShareMeInfos.remove(0);
    }

    /**
     * Both buttons use a DialogOnClickListener built from the same invitation and this fragment.
     * The message is formatted from the owner and device name.
     */
    private void showShareMeDialog(final ShareMeInfo shareMeInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(getString(R.string.ShareTip));
        builder.setPositiveButton(getString(R.string.Accept), new DialogOnClickListener(shareMeInfo, this)).setNegativeButton(getString(R.string.Refuse), new DialogOnClickListener(shareMeInfo, this));
        builder.setMessage(String.format(SysApp.context.getString(R.string.IsReceive), shareMeInfo.getOwner(), shareMeInfo.getName()));
        Dialog dialog = builder.create();
        // Sets the dialog's window type to TYPE_SYSTEM_ALERT before show().
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an HnActivity, or this cast throws ClassCastException.
        this.activity = (HnActivity) activity;
    }

    /**
     * Image cache helper, created in onCreate.
     */
    private LoadCacheImageTool tool;

    /**
     * With no local ads, the banner gets the ads3 background and no pages. Otherwise the banner
     * gets one page per ad, with looping off. The page indicator and 5000 ms auto-turning are
     * added only when there is more than one ad.
     */
    private void initPageView() {
        viewPager = (ConvenientBanner) view.findViewById(R.id.self_viewPager);
        if (AdsAndNewsManage.getLocalAdsInfo() == null || AdsAndNewsManage.getLocalAdsInfo().size() == 0) {
            viewPager.setBackgroundResource(R.mipmap.ads3);
            return;
        } else {
            viewPager.setPages(new CBViewHolderCreator<MyNetWorkImageHolerView>() {
                                   @Override
                                   public MyNetWorkImageHolerView createHolder() {
                                       return new MyNetWorkImageHolerView();
                                   }
                               }
                    , AdsAndNewsManage.getLocalAdsInfo());
            viewPager.setCanLoop(false);
            if (AdsAndNewsManage.getLocalAdsInfo().size() != 1) {
                viewPager.setPageIndicator(new int[]{R.mipmap.viewpage_point, R.mipmap.viewpage_point_select});
                viewPager.startTurning(5000);
            }
        }
    }

    /**
     * Reads "index_device" from the "set" preferences and opens each list entry with that id. It
     * chooses T1, F1 or LHT201 by comparing the type with Device values, and uses the preview for
     * any other type. With "12" stored and device 12 of type Device.f1, goToF1(12) runs. The
     * stored value must be a decimal integer string, because Integer.valueOf parses it.
     */
    private void jumpToIndexDevice() {
        String deviceId = MySampleDate.getI(getActivity(), "set").getStringValue("index_device");
        if (TextUtils.isEmpty(deviceId)) return;
        int id = Integer.valueOf(deviceId);
        for (SingleDevice device : mDeviceList) {
            if (id == device.getDeviceId()) {
                if (device.getType() == Device.t1_2.getValue()) {
                    goToT1(id);
                } else if (device.getType() == Device.f1.getValue()) {
                    goToF1(id);
                } else if (device.getType() == Device.lht201.getValue()) {
                    goToLHT201(id);
                } else {
                    enterEzPriview(device);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden or shown through fragment transactions; showing reloads the list, restarts the
        // banner at page 0 and resumes 5000 ms turning, and hiding stops turning. Both banner
        // steps run only when local ads exist.
        showing = !hidden;
        if (showing) {
            obtainPreDeviceList();
            if (viewPager != null && AdsAndNewsManage.getLocalAdsInfo() != null && AdsAndNewsManage.getLocalAdsInfo().size() != 0) {
                viewPager.notifyDataSetChanged();
                viewPager.setcurrentitem(0);
                viewPager.startTurning(5000);
            }
        } else {
            if (viewPager != null && AdsAndNewsManage.getLocalAdsInfo() != null && AdsAndNewsManage.getLocalAdsInfo().size() != 0) {
                viewPager.stopTurning();
            }
        }
    }

    /**
     * Banner page holder; each holder gets its own ImageLoader created from the host activity.
     */
    public class MyNetWorkImageHolerView implements Holder<String> {
        private ImageLoader imageLoader;
        private CubeImageView imageView;

        public MyNetWorkImageHolerView() {
            imageLoader = ImageLoaderFactory.create(activity);
        }

        @Override
        public View createView(Context context) {
            // The same image view is reused by UpdateUI, so createView must run first.
            imageView = new CubeImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // numeric data is a local resource id, anything else is loaded as an image URL
            try {
                int id = Integer.parseInt(data);
                imageView.setImageResource(id);
            } catch (NumberFormatException e) {
                imageView.loadImage(imageLoader, data);
            }
            // FIT_XY stretches the image to the banner's bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Registers for three actions on the host activity, so the receiver lives as long as this
     * fragment until onDestroy unregisters it.
     */
    private void registerBroadcast() {
        receiver = new RefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RefreshBroadcastReceiver.REFRESH_T1_PAGE);
        intentFilter.addAction(RefreshBroadcastReceiver.SHARE);
        intentFilter.addAction(RefreshBroadcastReceiver.EZ);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while getActivity still returns the host.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * REFRESH_T1_PAGE reloads the device list through refreshClumpRunUnit, and SHARE fetches
     * pending share invitations. EZ shows a phone-binding warning with no cancel button;
     * confirming it broadcasts MyJumpReceiver.PUSH_REBOOT from the host activity.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH_T1_PAGE = "SelfFragment.RefreshBroadcastReceiver.refresh";
        public static final String SHARE = "SelfFragment.RefreshBroadcastReceiver.share";
        public static final String EZ = "SelfFragment.RefreshBroadcastReceiver.EZ";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REFRESH_T1_PAGE.equals(action)) {
                refreshClumpRunUnit.run(new MyBaseActivity.MyRun() {
                    @Override
                    public void run() {
                        obtainPreDeviceList();
                    }
                });
            } else if (SHARE.equals(action)) {
                obtainShareMe();
            } else if (EZ.equals(action)) {
                activity.showWarningMessageWithoutCancel(R.string.personal_tel_bind_remind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction(MyJumpReceiver.PUSH_REBOOT);
                        activity.sendBroadcast(i);
                    }
                });
            }
        }
    }

    /**
     * Builds pull-to-refresh loading views: HeaderLayout for the header state, FooterLayout in
     * EmptyNoMore style for the footer, and null for any other state.
     */
    private class MyGridViewLoadingLayoutCreator extends PullRefreshBase.LoadingLayoutCreator{
        @Override
        public LoadingLayout create(Context context, LoadingLayout.PageState state) {
            switch (state) {
                case Header:
                    return new HeaderLayout(context);
                case Footer:
                    return new FooterLayout(context, FooterLayout.Style.EmptyNoMore);
            }
            return null;
        }
    }
}
