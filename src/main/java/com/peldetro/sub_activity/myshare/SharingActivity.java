/*
 * Screen for creating or editing a device share: the user picks a device, one or more friends, a
 * time window, permissions, a name and a pin-to-top switch, and the result is sent to the server.
 * A ShareInfo from the launching intent, or a fresh one, seeds mShareInfo and the friend rows in
 * mFriends. Child screens report back through onActivityResult, whose handlers write into
 * mShareInfo. Pressing done first fetches the friend list; onSuccess passes it to
 * checkSuddenlyDelFriend, which calls submitSharingEvent to POST a new share or PUT an existing
 * one. The shareOpening flag blocks a second submit or delete while one is in flight, and
 * addGetFriendsList tells the two users of the friend-list request apart.
 */
package com.peldetro.sub_activity.myshare;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.adapter.SharingFriendAddListAdapter;
import com.peldetro.control.T1Manage;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.FriendData;
import com.peldetro.data.ShareInfo;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.sub_activity.friend.AddFriendActivity;
import com.peldetro.sub_activity.friend.FriendActivity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SelectPageUtils;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every request is sent through the HttpUtil singleton with this activity as its callback, so all
 * responses arrive in onSuccess or onError and are routed by their EnumEvent id.
 */
public class SharingActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, SwitchView.OnStateChangedListener, HttpUtil.OnHttpCallback, DialogInterface.OnClickListener {

    private static String TAG = "SharingActivity";

    private SwitchView svTopBt;
    private GridView gvFriendList;
    private SharingFriendAddListAdapter friendListAdapter;
    /**
     * True only when the intent carried a ShareInfo with a nonzero shared-info id;
     * submitSharingEvent then sends a PUT to that share instead of a POST.
     */
    private boolean isModify = false;
    /**
     * Set just before a submit or delete request is sent and cleared again on failure or on a
     * cancelled dialog; submitSharingEvent and handlerDelShare return early while it is true.
     */
    private boolean shareOpening = false;
    /**
     * Rows for the grid adapter, each a map with username, userId and optionally state. The last
     * row is always the add-friend placeholder with userId "-1", which the grid shows as its last
     * cell.
     */
    private List<HashMap<String, String>> mFriends = new ArrayList<>();//保存好友
    /**
     * Model that the child screens' results are written into and that submitSharingEvent
     * serialises; never null after init runs.
     */
    private ShareInfo mShareInfo;

    /**
     * Action string of the launching intent, compared in ogActivity against ShareActivity.TAG,
     * FriendActivity.TAG and AddFriendActivity.TAG to pick the screen to return to.
     */
    private String mClazz;

    /**
     * When true, the next ObtainFriendEvent response feeds the friend picker; when false, it feeds
     * the pre-submit check in checkSuddenlyDelFriend.
     */
    private boolean addGetFriendsList = false;
    /**
     * Friends parsed from the last picker fetch; its indices match the boolean selection array
     * returned by the picker.
     */
    private ArrayList<FriendData> allFriendsList;

    public SharingActivity() {
        this.layoutResID = R.layout.my_sharing;
        this.onCreateFlag = true;
    }

    @Override
    public void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Order matters: getIntentData must run before init, because init only creates an empty
        // ShareInfo when the intent supplied none. updateListView and updateActivity use the grid
        // and switch that init looks up.
        getIntentData();
        init();
        updateListView();
        updateActivity();
    }

    private void init() {
        // One listener serves every button. Several pairs of ids, an icon and its surrounding row,
        // lead to the same screen so that either can be tapped.
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.mySharing_backBt:
                        goBack();
                        break;
                    // Done does not submit directly: it fetches the friend list with
                    // addGetFriendsList false, so the response goes through checkSuddenlyDelFriend
                    // before submitSharingEvent.
                    case R.id.mySharing_endBt:    //完成分享的按钮
                        obtainFriendList();
                        break;
                    case R.id.mySharing_tvAddDevice:      //添加设备
                    case R.id.mySharing_addLayout:
                        goAddDevice();
                        break;
                    case R.id.mySharing_ivTimeRangeBt:
                    case R.id.mySharing_timeRangeLayout:
                        goSharingTimeRangeSet();
                        break;
                    case R.id.mySharing_ivPermissionSetBt:
                    case R.id.mySharing_permissionSetLayout:
                        goPermissionSet();
                        break;
                    case R.id.mySharing_ivShareNameBt:
                    case R.id.mySharing_shareNameLayout:
                        goShareRenameSet();
                        break;
                    case R.id.mySharing_delBt:  //左下角删除分享
                        handlerDelShare();
                        break;
                }
            }
        };

        findViewById(R.id.mySharing_backBt).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_endBt).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_tvAddDevice).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_ivTimeRangeBt).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_timeRangeLayout).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_ivPermissionSetBt).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_permissionSetLayout).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_shareNameLayout).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_ivShareNameBt).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_addLayout).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.mySharing_delBt).setOnClickListener(onClickNoDoubleListener);


        gvFriendList = (GridView) findViewById(R.id.mySharing_gvFriend);
        svTopBt = (SwitchView) findViewById(R.id.mySharing_TopBt);
        svTopBt.setOnStateChangedListener(this);
        gvFriendList.setOnItemClickListener(this);

        // Starts opened; for a share with a nonzero id, updateActivity later sets the switch from
        // the stored isTop value.
        svTopBt.setOpened(true);
        // A new share gets an empty friends list so that submitSharingEvent can clear and refill
        // it.
        if (null == mShareInfo) {
            mShareInfo = new ShareInfo();
            mShareInfo.setFriendsList(new ArrayList<Map>());
        }
        shareOpening = false;
    }

    /**
     * Copies the friends of an existing share into string maps for the grid. Each stored map must
     * carry username and userId; state is copied only when present.
     */
    private void updateListView() {
        if (mShareInfo != null && mShareInfo.getFriendsList() != null) {
            for (Map f : mShareInfo.getFriendsList()) {
                HashMap<String, String> friend = new HashMap<>();
                friend.put("username", f.get("username").toString());
                friend.put("userId", f.get("userId").toString());
                if (f.get("state") != null) {
                    friend.put("state", f.get("state").toString());
                }
                mFriends.add(friend);
            }
        }
        // The placeholder goes last: onItemClick treats the last position as add-friend, and
        // submitSharingEvent drops it with subList.
        HashMap<String, String> friend = new HashMap<>();
        friend.put("username", getString(R.string.addFriend));
        friend.put("userId", "-1");//新建一个添加好友的项
        mFriends.add(friend);
        friendListAdapter = new SharingFriendAddListAdapter(SharingActivity.this, mFriends);
        gvFriendList.setAdapter(friendListAdapter);
        //父ScrollView
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        //map选项
        gvFriendList.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //手指移开的时候允许ScrollView截断点击事件
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                //按下或者未移开时禁止ScrollView截断
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
    }

    private void getIntentData() {
        shareOpening = false;
        Intent it = getIntent();
        isModify = false;
        //获取已有的分享信息
        if (null != it) {
            Lg.i(TAG, "intent Action :" + getIntent().getAction());
            mClazz = getIntent().getAction();
            mShareInfo = (ShareInfo) it.getSerializableExtra("ShareInfo");
            // No ShareInfo, or a shared-info id of 0, means a new share: the delete row is hidden
            // and isModify stays false.
            if (null == mShareInfo || 0 == mShareInfo.getSharedInfoId()) {
                findViewById(R.id.mySharing_delLayout).setVisibility(View.GONE);
                return;
            }
            // For existing shares of types 1001 and 1002 the done/save button is hidden, so this
            // screen cannot submit changes for them.
            if (mShareInfo.getType() == 1001 || mShareInfo.getType() == 1002) {
                findViewById(R.id.mySharing_endBt).setVisibility(View.INVISIBLE);
                Lg.i(TAG, "已有的分享信息!");
            }
            // Existing share: show delete and relabel the done button as save; submit will then
            // use PUT.
            isModify = true;
            findViewById(R.id.mySharing_delLayout).setVisibility(View.VISIBLE);//显示删除分享的按钮
            ((TextView) findViewById(R.id.mySharing_endBt)).setText(R.string.Sys_save);
        }


    }

    /**
     * The friend picker returns RESULT_OK with the action "SharingActivity,addFriend". Every other
     * child screen signals which screen it is through resultCode, which EnumEvent maps to an
     * event, rather than through requestCode. Each handler returns early on a null intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK && data.getAction().equals("SharingActivity,addFriend")) {
            finishSelectFriend(data.getBooleanArrayExtra("select"));
        } else switch (EnumEvent.intMapValue(resultCode)) {
            case TimeRangeSetActivity:
                handlerSharingTimerRangeSet(data);
                break;
            case PermissionSetActivity:
                handlerSharingPermissionSet(data);
                break;
            case AddDeviceActivity:
                handlerSharingDeviceAdd(data);
                break;
            case RenameSetActivity:
                handlerSharingRename(data);
                break;
            case FriendListActivity:
                handlerSharingFriendAdd(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last cell, the placeholder, reacts. For example, 3 friends plus the placeholder
        // give a count of 4, so only position 3 opens the picker.
        if (position == friendListAdapter.getCount() - 1) {
            goAddFriend();
        }
    }

    private void goBack() {
        finish();
    }

    private void ogActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP brings the caller screen back to the top. If the action matches
        // neither branch, the activity just finishes.
        if (mClazz.equals(ShareActivity.TAG)) {
            Intent it = new Intent(SharingActivity.this, ShareActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        } else if (mClazz.equals(FriendActivity.TAG) || mClazz.equals(AddFriendActivity.TAG)) {
            Intent it = new Intent(SharingActivity.this, FriendActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }
        finish();
    }

    private void goAddFriend() {
        // The flag routes the coming ObtainFriendEvent response to goAddFriendNew. The progress
        // dialog is dismissed in onSuccess or onError.
        addGetFriendsList = true;
        showProgressDialog(getString(R.string.Sys_loading),true);
        obtainFriendList();
    }

    private void goAddFriendNew(String result) {
        // With no friends at all, it opens FriendListActivity without waiting for a result.
        // Otherwise it builds parallel name and icon lists, using the full name or the username
        // when the full name is empty, and opens the picker with nothing selected under the action
        // that onActivityResult checks.
        allFriendsList = JsonHelper.parseList(result, FriendData.class);
        if (allFriendsList == null || allFriendsList.size() == 0) {
            startActivity(new Intent(this, FriendListActivity.class));
            return;
        }
        ArrayList<Integer> icons = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (FriendData f : allFriendsList) {
            String toFullname = f.getToFullname();
            if (TextUtils.isEmpty(toFullname)) {
                toFullname = f.getToUsername();
            }
            names.add(toFullname);
            icons.add(R.mipmap.friend_list);
        }
        boolean[] select = new boolean[names.size()];
        new SelectPageUtils(this, "SharingActivity,addFriend", R.string.FriendList, names, icons, select, false);
    }

    private void finishSelectFriend(boolean[] select) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        List<FriendData> selectFriends = new ArrayList<>();
        // Collects the checked entries by index. For example, select [false, true, true] picks
        // allFriendsList entries 1 and 2.
        for (int k = 0; k < select.length; k++) {
            if (select[k]) {
                selectFriends.add(allFriendsList.get(k));
            }
        }
        // If nothing was picked, nothing changes.
        if (selectFriends.size() == 0) {
            return;
        }
        // Packs the picks in the same Bundle layout that FriendListActivity results use, a
        // "FriendList" list inside the "FriendListActivity" bundle, so handlerSharingFriendAdd
        // handles both.
        b.putSerializable("FriendList", (Serializable) selectFriends);
        i.putExtra("FriendListActivity", b);
        handlerSharingFriendAdd(i);
    }

    private void goAddDevice() {
        startActivityForResult(new Intent(SharingActivity.this, AddShareDeviceActivity.class), EnumEvent.AddDeviceActivity.getEventCode());
    }

    /**
     * Passes the current permission flags and the device type under keys that
     * handlerSharingPermissionSet reads back when the screen returns.
     */
    private void goPermissionSet() {
        Intent it = new Intent(SharingActivity.this, SharingPermissionSeActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("IsSelectAlarmPush", mShareInfo.isAuthAlarmPush());
        b.putBoolean("IsSelectDeploy", mShareInfo.isAuthDefendControl());
        b.putBoolean("isIpcPlayback", mShareInfo.isAuthIpcPlayback());
        b.putBoolean("isIpcPtz", mShareInfo.isAuthIpcCloud());
        b.putBoolean("isIpcTalk", mShareInfo.isAuthIpcTalk());
        b.putBoolean("isIpcAlarm", mShareInfo.isAuthIpcAlarm());
        b.putInt("DeviceType", mShareInfo.getType());
        it.putExtras(b);
        startActivityForResult(it, EnumEvent.PermissionSetActivity.getEventCode());
    }

    /**
     * Sends the current start and end seconds and repeat values in a nested bundle;
     * handlerSharingTimerRangeSet reads the same keys from the returned "SharingTimeSetBundle".
     */
    private void goSharingTimeRangeSet() {
        Intent it = new Intent(SharingActivity.this, SharingTimeSetActivity.class);
        Bundle b = new Bundle();
        b.putInt("StartSeconds", mShareInfo.getShareStart());
        b.putInt("EndSeconds", mShareInfo.getShareEnd());
        b.putInt("ShareStartRepeat", mShareInfo.getShareStartRepeat());
        b.putInt("ShareEndRepeat", mShareInfo.getShareEndRepeat());
        it.putExtra("SharingTimeSetBundle", b);
        startActivityForResult(it, EnumEvent.TimeRangeSetActivity.getEventCode());
    }

    /**
     * The new name comes back in the "RenameSetActivity" extra and is read by
     * handlerSharingRename.
     */
    private void goShareRenameSet() {
        Intent it = new Intent(SharingActivity.this, SharingNameSetActivity.class);
        it.putExtra("name", mShareInfo.getName());
        startActivityForResult(it, EnumEvent.RenameSetActivity.getEventCode());
    }

    //处理
    private void handlerSharingDeviceAdd(Intent intent) {
        // Applies the device picked in AddShareDeviceActivity. It swaps the add row for the device
        // row and copies the device id, name and type into mShareInfo; the device name also
        // replaces the share name. It then picks the icon by type, and an unlisted type leaves the
        // image unchanged.
        if (null == intent) {
            return;
        }
        SingleDevice device = (SingleDevice) intent.getSerializableExtra("AddDeviceActivity");
        findViewById(R.id.mySharing_addLayout).setVisibility(View.GONE);
        findViewById(R.id.mySharing_showSharingDeviceLayout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.mySharing_tvDeviceName)).setText(device.getName());
        mShareInfo.setDeviceId(device.getDeviceId());
        mShareInfo.setName(device.getName());
        mShareInfo.setType(device.getType());
        ImageView mImageView = ((ImageView) findViewById(R.id.mySharing_ivDeviceImage));
        switch (device.getType()) {
            case 1:
                mImageView.setImageResource(R.mipmap.t1_ico);
                break;
            case 2:
                mImageView.setImageResource(R.mipmap.device_peephole_brivaro_itemlogo);
                break;
            case 3:
                mImageView.setImageResource(R.mipmap.f1_ico);
                break;
            case 4:
                // Type 4 also clears the alarm-push permission; submitSharingEvent sends
                // authAlarmPush only for type 4.
                mShareInfo.setAuthAlarmPush(false);
                mImageView.setImageResource(R.mipmap.lht201_ico);
                break;
            case 1001:
                mImageView.setImageResource(R.mipmap.interconnected_c6);
                break;
            case 1002:
                mImageView.setImageResource(R.mipmap.interconnected_c2c);
                break;
            case 1101:
            case 1102:
                mImageView.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                break;
            case 1103:
                mImageView.setImageResource(R.mipmap.interconnected_foscam2403);
                break;
            case 1104:
                mImageView.setImageResource(R.mipmap.interconnected_foscam2607);
                break;
        }
        Lg.i(TAG, "从添加分享设备的Activity，返回的设备 ID:" + device.getDeviceId());
    }

    /**
     * Restores the device row for an existing share by looking up its device id in
     * PreDeviceHelper. If the id is 0 or the device is not found locally, the add row stays
     * visible. The label shows the share's name, not the device's. Unlike handlerSharingDeviceAdd,
     * this path does not change alarm-push for type 4.
     */
    private void updateSharingDeviceAdd(ShareInfo info) {
        if (null == info) {
            return;
        }
        if (0 != info.getDeviceId()) {
            SingleDevice device = PreDeviceHelper.getI().getSingleDeviceForId(info.getDeviceId());
            if (null == device) {
                return;
            }
            ImageView mImageView = ((ImageView) findViewById(R.id.mySharing_ivDeviceImage));


            Lg.i(TAG, "type:" + device.getType());
            switch (device.getType()) {
                case 1:
                    mImageView.setImageResource(R.mipmap.t1_ico);
                    break;
                case 2:
                    mImageView.setImageResource(R.mipmap.device_peephole_brivaro_itemlogo);
                    break;
                case 3:
                    mImageView.setImageResource(R.mipmap.f1_ico);
                    break;
                case 4:
                    mImageView.setImageResource(R.mipmap.lht201_ico);
                    break;
                case 1001:
                    mImageView.setImageResource(R.mipmap.interconnected_c6);
                    break;
                case 1002:
                    mImageView.setImageResource(R.mipmap.interconnected_c2c);
                    break;
                case 1101:
                case 1102:
                    mImageView.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                    break;
                case 1103:
                    mImageView.setImageResource(R.mipmap.interconnected_foscam2403);
                    break;
                case 1104:
                    mImageView.setImageResource(R.mipmap.interconnected_foscam2607);
                    break;
            }
            findViewById(R.id.mySharing_addLayout).setVisibility(View.GONE);
            findViewById(R.id.mySharing_showSharingDeviceLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mySharing_tvDeviceName)).setText(info.getName());
        }
    }

    private void updateActivity() {
        // Only a share with a nonzero id gets its device row and pin-to-top switch restored; a new
        // share keeps the defaults set in init.
        if (null == mShareInfo || 0 == mShareInfo.getId()) {
            return;
        }
        updateSharingDeviceAdd(mShareInfo);
        svTopBt.setOpened(mShareInfo.getIsTop());
    }

    private void handlerSharingFriendAdd(Intent it) {
        if (null == it) {
            return;
        }
        Bundle b = it.getBundleExtra("FriendListActivity");
        // A picked friend is skipped if it matches any existing row, including ones added earlier.
        // For example, rows [A(5), placeholder] plus picks [A(5), B(7)] drop A, show the repeat
        // toast once, and end as [A, B, placeholder].
        List<FriendData> friends = (List<FriendData>) b.getSerializable("FriendList");
        if (null == friends) {
            return;
        }

        // Records whether any pick was dropped, so the repeat toast is shown once however many
        // duplicates there were.
        boolean ishavafriend = false;
        for (Map data : mFriends) {
            Iterator<FriendData> friendDataIterator = friends.iterator();
            while (friendDataIterator.hasNext()) {
                FriendData friend = friendDataIterator.next();
                // A picked friend is dropped when its username equals an existing name or its
                // user id matches an existing one; Integer.decode parses the stored id string, and
                // the placeholder's "-1" never equals a real id.
                if (friend.getToUsername().equals((String) data.get("username")) || friend.getToUserId() == Integer.decode((String) data.get("userId"))) {
                    friendDataIterator.remove();
                    ishavafriend = true;
                }
            }
        }

        if (ishavafriend) {
            Tt.show(this, getString(R.string.RepeatFriend));
        }

        // The placeholder is removed before the new friends are appended and re-added afterwards,
        // so it stays the last row.
        mFriends.remove(mFriends.size() - 1);
        if (friends.size() != 0) {
            for (int i = 0; i < friends.size(); i++) {
                FriendData f = friends.get(i);
                HashMap<String, String> friend = new HashMap<>();
                friend.put("username", f.getToUsername());
                // The row shows the full name when one is set; the id is stored as a decimal
                // string to match the rows built in updateListView.
                if (!TextUtils.isEmpty(f.getToFullname())) {
                    friend.put("username", f.getToFullname());
                }
                friend.put("userId", String.valueOf(f.getToUserId()));
                mFriends.add(friend);
            }
        }
        HashMap<String, String> friend = new HashMap<>();
        friend.put("username", getString(R.string.addFriend));
        friend.put("userId", "-1");
        mFriends.add(friend);
        friendListAdapter.notifyDataSetChanged();
    }

    /**
     * Missing keys fall back to defaults: alarm push defaults to true, and every other permission
     * defaults to false.
     */
    private void handlerSharingPermissionSet(Intent intent) {
        if (null == intent) {
            return;
        }
        Bundle b = intent.getExtras();
        mShareInfo.setAuthAlarmPush(b.getBoolean("IsSelectAlarmPush", true));
        mShareInfo.setAuthDefendControl(b.getBoolean("IsSelectDeploy", false));
        mShareInfo.setAuthIpcCloud(b.getBoolean("isIpcPtz", false));
        mShareInfo.setAuthIpcPlayback(b.getBoolean("isIpcPlayback", false));
        mShareInfo.setAuthIpcTalk(b.getBoolean("isIpcTalk", false));
        mShareInfo.setAuthIpcAlarm(b.getBoolean("isIpcAlarm", false));
    }

    private void handlerSharingRename(Intent intent) {
        if (null == intent) {
            return;
        }
        // The name replaces whatever handlerSharingDeviceAdd or the intent set.
        mShareInfo.setName(intent.getStringExtra("RenameSetActivity"));
    }

    private void handlerSharingTimerRangeSet(Intent intent) {
        if (null == intent) {
            return;
        }
        Lg.i(TAG, "设置分享时间段！");
        // Missing values default to 0; if both repeat values end up 0, checkShareValue reopens
        // this screen before submitting.
        Bundle b = intent.getBundleExtra("SharingTimeSetBundle");
        mShareInfo.setShareStart(b.getInt("StartSeconds", 0));
        mShareInfo.setShareEnd(b.getInt("EndSeconds", 0));
        mShareInfo.setShareStartRepeat(b.getInt("ShareStartRepeat", 0));
        mShareInfo.setShareEndRepeat(b.getInt("ShareEndRepeat", 0));
    }

    private void handlerDelShare() {
        // Ignored while a submit or delete is already in flight. Confirming the dialog sends a
        // DELETE on devices/shares/{sharedInfoId}, and its response comes back as DelShare.
        if (shareOpening) {
            return;
        }
        DialogInterface.OnClickListener delShare = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareOpening = true;
                HttpUtil h = HttpUtil.getI();
                h.setEntireCallback(SharingActivity.this);
                h.Del("devices/shares/" + mShareInfo.getSharedInfoId(), null, EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
            }
        };
        showConfirmMessage(R.string.IsDelShare, delShare);

    }

    private void submitSharingEvent() {
        // Reached only from checkSuddenlyDelFriend, after the server's friend list has confirmed
        // every chosen friend still exists.
        if (shareOpening) {
            return;
        }
        // checkShareValue returns true when something is missing; it has already opened the
        // matching screen and shown a toast.
        if (checkShareValue()) {
            return;
        }

        // Replaces the share's friends with every grid row except the placeholder. For example, 3
        // rows give 2 friends.
        mShareInfo.getFriendsList().clear();
        mShareInfo.getFriendsList().addAll(mFriends.subList(0, mFriends.size() - 1));
        // Set before the request so a second tap is ignored until onSuccess or onError handles the
        // result.
        shareOpening = true;
        Lg.i(TAG, "提交共享内容：");
        Lg.i(TAG, "DeviceId:" + mShareInfo.getDeviceId());
        Lg.i(TAG, "friend :" + JsonHelper.transJsonArray(mShareInfo.getFriendsList()));
        Lg.i(TAG, "isTop  :" + mShareInfo.getIsTop());
        Lg.i(TAG, "开始时间：" + mShareInfo.getShareStart());
        Lg.i(TAG, "结束时间：" + mShareInfo.getShareEnd());
        Lg.i(TAG, "开始星期：" + mShareInfo.getShareStartRepeat());
        Lg.i(TAG, "结束星期：" + mShareInfo.getShareEndRepeat());
        Lg.i(TAG, "是否布撤防控制 ：" + mShareInfo.isAuthDefendControl());
        Lg.i(TAG, "IPC是否回放 :" + mShareInfo.isAuthIpcPlayback());
        Lg.i(TAG, "是否对讲 ：" + mShareInfo.isAuthIpcTalk());
        Lg.i(TAG, "是否云台控制：" + mShareInfo.isAuthIpcCloud());
        Lg.i(TAG, "是否报警 :" + mShareInfo.isAuthIpcAlarm());
        Lg.i(TAG, "是否推送警情 :" + mShareInfo.isAuthAlarmPush());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("friends", JsonHelper.transJsonArray(mShareInfo.getFriendsList()));
        map.put("name", mShareInfo.getName());
        map.put("isTop", mShareInfo.getIsTop());
        map.put("authDefendControl", mShareInfo.isAuthDefendControl());
        map.put("shareStart", mShareInfo.getShareStart());
        map.put("shareEnd", mShareInfo.getShareEnd());
        map.put("shareStartRepeat", mShareInfo.getShareStartRepeat());
        // When the start seconds are not before the end seconds, the end repeat value is
        // recomputed from the start repeat with T1Manage.changeSelect(..., false). It is stored
        // back into mShareInfo before being sent.
        if (mShareInfo.getShareStart() >= mShareInfo.getShareEnd()) {
            mShareInfo.setShareEndRepeat(T1Manage.changeSelect(mShareInfo.getShareStartRepeat(), false));
        }
        map.put("shareEndRepeat", mShareInfo.getShareEndRepeat());
        map.put("authIpcPlayback", mShareInfo.isAuthIpcPlayback());
        map.put("authIpcTalk", mShareInfo.isAuthIpcTalk());
        map.put("authIpcAlarm", mShareInfo.isAuthIpcAlarm());
        map.put("authIpcCloud", mShareInfo.isAuthIpcCloud());

        // authAlarmPush is sent only for device type 4.
        if (mShareInfo.getType() == 4) {
            map.put("authAlarmPush", mShareInfo.isAuthAlarmPush());
        }

        HttpUtil h = HttpUtil.getI();
        h.setEntireCallback(SharingActivity.this);
        // An edit sends a PUT to the share's own id; a new share sends a POST under the chosen
        // device's id. The response event tells onSuccess which toast to show.
        if (isModify) {
            h.PUT("devices/shares/" + mShareInfo.getSharedInfoId(), map, EnumEvent.SubmitChangeShareInfo.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
        } else {
            h.POST("devices/" + mShareInfo.getDeviceId() + "/shares", map, EnumEvent.SubmitShareInfoEvent.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
        }
    }


    /**
     * Checks in order that there is at least one real friend (size 2 or more, because the
     * placeholder is always present), then a device, then a nonzero start or end repeat. Only the
     * first failure acts: it opens the matching screen, shows its message and returns true.
     */
    private boolean checkShareValue() {
        boolean isBool = false;
        String str = "";
        if (null != mFriends && mFriends.size() >= 2) {

        } else {
            str = getString(R.string.notAddFirends);
            // With no friends, this starts the picker flow, including the friend-list fetch and
            // the progress dialog.
            goAddFriend();
            isBool = true;
        }

        if (!isBool && 0 == mShareInfo.getDeviceId()) {
            str = getString(R.string.notAddDevice);
            goAddDevice();
            isBool = true;
        }
        if (!isBool && 0 == mShareInfo.getShareStartRepeat() && 0 == mShareInfo.getShareEndRepeat()) {
            str = getString(R.string.plsSetWeek);
            goSharingTimeRangeSet();
            isBool = true;
        }
        if (isBool) {
            Tt.show(this, str);
        }
        return isBool;
    }

    @Override
    public void toggleToOn(SwitchView view) {
        // Keeps the switch and mShareInfo.isTop in step; the value is sent as isTop on submit.
        svTopBt.toggleSwitch(true);
        mShareInfo.setIsTop(true);
    }

    @Override
    public void toggleToOff(SwitchView view) {
        svTopBt.toggleSwitch(false);
        mShareInfo.setIsTop(false);
    }

    @Override
    public void onSuccess(int requestCode, String result, int id) {
        // Dismisses the progress dialog for every response, including ones that did not show it.
        dismissProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(id);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, "result : " + result);
        switch (event) {
            case SubmitShareInfoEvent:
                Tt.show(this, getString(R.string.shareSuccess));
                ogActivity();
                break;
            case SubmitChangeShareInfo:
                HashMap<String, String> errorMap = JsonHelper.transHashMap(result);
                // The response counts as a failure when it has a "result" key and any of its
                // values is "0"; shareOpening is then cleared so the user can retry.
                if (errorMap.containsKey("result") && errorMap.containsValue("0")) {
                    Tt.show(this, getString(R.string.SharaFail));
                    shareOpening = false;
                } else {
                    Tt.show(this, getString(R.string.ModifyShareSuccess));
                    ogActivity();
                }
                break;
            case DelShare:
                HashMap<String, String> delMap = JsonHelper.transHashMap(result);
                if (delMap.containsKey("result") && delMap.containsValue("0")) {
                    Tt.show(this, getString(R.string.DelShareFail));
                    shareOpening = false;
                } else {
                    Tt.show(this, getString(R.string.DelShareSuccess));
                    ogActivity();
                }
                break;
            case ObtainFriendEvent:
                Lg.i(TAG, "result :" + result);
                // The same request serves two flows: the flag is cleared first so that a later
                // done press goes to the pre-submit check.
                if (addGetFriendsList) {
                    addGetFriendsList = false;
                    goAddFriendNew(result);
                    break;
                }
                checkSuddenlyDelFriend(result);
                break;
        }
    }

    @Override
    public void onError(int requestCode, String result, int id) {
        dismissProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(id);
        Lg.e(TAG, "onSuccess event :" + event);
        Lg.e(TAG, "code :" + requestCode);
        Lg.e(TAG, "result:" + result);
        // ErrorHelper shows its own error first, then the per-event handling below follows.
        ErrorHelper.getE(this).showError(requestCode, result, id);
        switch (event) {
            case DelShare:
            case SubmitChangeShareInfo:
            case SubmitShareInfoEvent:
                // Clears the in-flight guard so submit or delete can be tried again.
                shareOpening = false;
                Tt.show(this, getString(R.string.t1_operation_failed));
                break;
            case ObtainFriendEvent:
                // A failed fetch for the picker only shows a toast. A failed fetch before submit
                // shows a warning, and nothing is submitted.
                if (addGetFriendsList) {
                    addGetFriendsList = false;
                    Tt.show(this, getString(R.string.friends_list_loading_fail));
                    break;
                }
                showWarningMessage(getString(R.string.share_fail_friend_list));
                break;
        }
    }


    /**
     * Handles dialogs that use this activity as their listener. Cancel closes the dialog and
     * clears the guard; confirm sets the guard, sends the same DELETE as handlerDelShare and
     * closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Lg.i(TAG, "对话框 which :" + which);
        /**myDialog出现的原因是删除
         * dialog点击是确定还是取消是从which这里传过来
         */
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE://bt_negative是对话框取消
                dialog.dismiss();//取消就要取消对话框
                shareOpening = false;
                break;
            case DialogInterface.BUTTON_POSITIVE://bt_positive是确定
                shareOpening = true;
                HttpUtil h = HttpUtil.getI();
                h.setEntireCallback(this);
                h.Del("devices/shares/" + mShareInfo.getSharedInfoId(), null, EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
                dialog.dismiss();
                break;
        }

    }

    /**
     * 检查好友是不是已经删除了
     *
     * @param result
     */
    private void checkSuddenlyDelFriend(String result) {
        // Each real row must appear in the server's list, matched by comparing userId strings. The
        // first missing friend triggers a warning naming them and stops the submit; if all are
        // found, the share is submitted. For example, rows with ids 5 and 9 against a server list
        // containing only 5 warn about 9.
        List<FriendData> friendList = JsonHelper.parseList(result, FriendData.class);
        for (HashMap<String, String> map : mFriends) {
            String userId = map.get("userId");
            // Skips the add-friend placeholder.
            if (userId.equals("-1")) {
                continue;
            }
            boolean has = false;
            for (FriendData f : friendList) {
                if (String.valueOf(f.getToUserId()).equals(userId)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                String mString = getString(R.string.share_fail_friend_delete, map.get("username"));
                showWarningMessage(mString);
                return;
            }
        }
        submitSharingEvent();
    }


    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {

    }

    private void obtainFriendList() {
        // Requests friends with start 0, limit 100 and state 2. The response arrives as
        // ObtainFriendEvent, and addGetFriendsList decides whether it goes to the picker or to the
        // pre-submit check.
        HashMap<String, String> h = new HashMap<>();
        h.put("start", 0 + "");
        h.put("limit", 100 + "");
        h.put("state", 2 + "");
        HttpUtil mHttpUtil = HttpUtil.getI();
        // The callback is set again before each request because HttpUtil is a shared singleton.
        mHttpUtil.setEntireCallback(this);
        mHttpUtil.Get("friends", h, EnumEvent.ObtainFriendEvent.getEventCode(), MySampleDate.get().getToKen());
    }


}
