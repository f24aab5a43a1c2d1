/*
 * Device settings screen for a device passed in the "SingleDevice" extra: it shows the name,
 * switches the icon for type 1001, opens IPCRenameDevice for a result and deletes the device.
 * Deletion is confirmed by a dialog, then EzDeviceHelper.onDelDevice reports back to MyHandler
 * through EnumEvent codes in Message.what, with isDeling blocking repeat requests meanwhile. After
 * a successful delete the account is synced with a POST to ysyun/sync, and both the success and
 * error replies of that request lead to HnActivity with the back stack cleared above it.
 */
package com.peldetro.sub_activity.video_preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class IPCSetActivity extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnHttpCallback, DialogInterface.OnClickListener {

    private static String TAG = "IPCSetActivity";
    private TextView tvDeviceName, tvDelBt;
    private SingleDevice mEzDevice;

    public IPCSetActivity() {
        layoutResID = R.layout.ipc_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initActivity();
        Lg.i(TAG, "on create ");
        init();
        // init must run first because obtainIntent writes into tvDeviceName, which init looks up.
        obtainIntent();
    }

    private void init() {
        findViewById(R.id.ipcSet_backBt).setOnClickListener(this);
        findViewById(R.id.ipcSet_reNameLayout).setOnClickListener(this);
        tvDeviceName = (TextView) findViewById(R.id.ipcSet_deviceName);
        tvDelBt = (TextView) findViewById(R.id.ipcSet_delBt);
        tvDelBt.setOnClickListener(this);
    }

    private void obtainIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // The extra is required: the next line reads mEzDevice directly.
        mEzDevice = (SingleDevice) intent.getSerializableExtra("SingleDevice");
        tvDeviceName.setText(mEzDevice.getName());
        Lg.i(TAG, "obtain intent !!");
        ImageView ico = (ImageView) findViewById(R.id.ipc_ico);
        // Only type 1001 changes the icon; other types keep the layout's default image.
        if (mEzDevice.getType() == 1001)
            ico.setImageResource(R.mipmap.ipc_ptz);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ipcSet_backBt:
                ogBack();
                break;
            case R.id.ipcSet_delBt:
                handlerDeviceDel();
                break;
            case R.id.ipcSet_reNameLayout:
                ogRenameActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Lg.i(TAG, "on Activity Result resultCode:" + resultCode);
        // Request code 11 is the one ogRenameActivity uses; data is null when the rename screen
        // closes without setting a result, and only the IPCRenameDevice action updates the label.
        if (requestCode == 11) {
            if (data == null) return;
            if (data.getAction().equals("IPCRenameDevice"))
                tvDeviceName.setText(data.getStringExtra("DeviceName"));
        }
    }

    private void ogBack() {
        finish();
    }

    private boolean isDeling = false;

    private void handlerDeviceDel() {

        // Set when a delete starts and cleared by MyHandler on success or failure, so taps while a
        // delete runs open no new dialog.
        if (isDeling) return;

        Lg.i(TAG, " Del device ");
        // The dialog listener starts the delete and changes the button text to the in-progress
        // string; MyHandler restores the text on failure.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isDeling = true;
                if (mEzDevice != null) {
                    Lg.i(TAG, "Device Serial:" + mEzDevice.getIpcDeviceSerial());
                    EzDeviceHelper.getI().onDelDevice(mEzDevice.getIpcDeviceSerial(), handler);
                }
                tvDelBt.setText(getString(R.string.Deling));
            }
        });

    }

    private void ogRenameActivity() {
        Lg.i(TAG, "og Rename Activity ");
        Intent intent = new Intent(this, IPCRenameDevice.class);
        intent.putExtra("SingleDevice", mEzDevice);
        startActivityForResult(intent, 11);
    }

    private void syncAccount() {
        String localAccount = MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("tel", localAccount);
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        // The reply comes back through onSuccess or onError, keyed by SyncAccountEvent.
        httpUtil.Post("ysyun/sync", requestMap, HttpUtil.SyncAccountEvent, MySampleDate.get().getToKen());
    }

    private void ogMainActivity() {
        Intent intent = new Intent(this, HnActivity.class);
        // With CLEAR_TOP an existing HnActivity in the task is brought forward and the activities
        // above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private MyHandler handler = new MyHandler(this);

    @Override
    public void onSuccess(int code, String value, int msg) {
        if (msg == HttpUtil.SyncAccountEvent) {
            Lg.i(TAG, "Sync Account success! ");
            ogMainActivity();
        }
    }

    @Override
    public void onError(int code, String value, int msg) {
        // The device is already deleted at this point, so a failed sync still returns to the main
        // screen.
        if (msg == HttpUtil.SyncAccountEvent) {
            Lg.e(TAG, "Sync Account fail errorCode:" + code);
            ogMainActivity();
        }
    }

    private class MyHandler extends Handler {
        public MyHandler(IPCSetActivity ipcSetActivity) {
            reference = new WeakReference(ipcSetActivity);
        }

        WeakReference reference;
        IPCSetActivity activity;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity = (IPCSetActivity) reference.get();
            if (activity == null) return;
            // Message.what is mapped to an EnumEvent; events other than the two delete outcomes
            // are ignored.
            EnumEvent event = EnumEvent.intMapValue(msg.what);
            switch (event) {
                case DelDeviceSuccess:
                    isDeling = false;
                    Tt.show(activity, getString(R.string.DelSuccess));
                    syncAccount();
                    break;
                case DelDeviceFail:
                    isDeling = false;
                    Lg.e(TAG, "删除IPC时，返回错误码：" + msg.arg2);
                    tvDelBt.setText(getString(R.string.DelDevice));
                    // On failure the device error code arrives in arg2 and is passed on with the
                    // DelDeviceFail event code.
                    ErrorHelper.getE(activity.getApplication()).showError(msg.arg2, "", EnumEvent.DelDeviceFail.getEventCode());

                    break;
            }
        }
    }

    /**
     * The positive button starts the same delete as the confirm dialog's listener and dismisses;
     * the negative button clears isDeling and dismisses.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                isDeling = true;
                if (mEzDevice != null) {
                    Lg.i(TAG, "Device Serial:" + mEzDevice.getIpcDeviceSerial());
                    EzDeviceHelper.getI().onDelDevice(mEzDevice.getIpcDeviceSerial(), handler);
                }
                tvDelBt.setText(getString(R.string.Deling));
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                isDeling = false;
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }
}
