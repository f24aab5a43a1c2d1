/*
 * Renames a device received in the launching intent under the "SingleDevice" extra. A click on the
 * rename button trims and validates the text, then sends an HTTP PUT to devices/<id> carrying the
 * new name and the stored token. When the server reports the rename event, a second rename is
 * submitted to EzDeviceHelper on a worker thread, and the activity returns result code 11 with the
 * new name and finishes at once. The worker's outcome is posted as a RenameState ordinal to
 * RenameHandler, which shows a toast.
 */
package com.peldetro.sub_activity.video_preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldetro.R;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.TextHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class IPCRenameDevice extends Activity implements View.OnClickListener, HttpUtil.OnHttpCallback {

    private static String TAG = "IPCRenameDevice";

    /**
     * Ordinals 0 and 1 travel as Message.what and match cases 0 and 1 in RenameHandler, so
     * reordering the constants swaps the messages.
     */
    private enum RenameState {
        Success, Fail;
    }

    private EditText etName;
    private SingleDevice mEzDevice;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_rename_device);
        obtainIntent();
        init();
    }

    private void obtainIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // Left null when there is no intent or no extra; later code reads mEzDevice directly, so
        // callers must supply it.
        mEzDevice = (SingleDevice) intent.getSerializableExtra("SingleDevice");
    }

    private void init() {
        findViewById(R.id.renameDevice_button).setOnClickListener(this);
        findViewById(R.id.renameDevice_backBt).setOnClickListener(this);
        findViewById(R.id.renameDevice_Layout).setOnClickListener(this);
        etName = (EditText) findViewById(R.id.renameDevice_etName);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, so a tap on the background layout, which has no case below, only
        // hides the keyboard.
        ComBase.hideInputMethod(this);
        switch (v.getId()) {
            case R.id.renameDevice_button:
                String newName = etName.getText().toString().trim();

                if (!TextUtils.isEmpty(newName)) {
                    if (!TextUtils.isEmpty(newName)) {
                        // Zero means the name is accepted; any other value is a string resource id
                        // shown as the reason.
                        int result = TextHelper.checkNameLegal(newName);
                        if (result != 0) {
                            Tt.show(this, getString(result));
                            return;
                        }
                    }
                    renameEvent(newName);
                } else {
                    etName.setError(getString(R.string.error_field_required));
                }
                break;
            case R.id.renameDevice_backBt:
                finish();
                break;
        }
    }

    private void handlerRenameEvent() {

        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {

                // Runs on the executor thread and reads the field text again rather than the
                // validated argument.
                if (EzDeviceHelper.getI().onSetDeviceName(mEzDevice.getIpcDeviceSerial(), etName.getText().toString().trim())) {
                    sendMsg(RenameState.Success.ordinal(), handler);
                } else {
                    sendMsg(RenameState.Fail.ordinal(), handler);
                }
            }
        });
    }

    private void renameEvent(String userName) {

        HashMap<String, String> map = new HashMap<>();
        map.put("name", userName);
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        // The reply arrives in onSuccess or onError tagged with RenameDeviceEvent, which is how
        // onSuccess tells this request apart.
        httpUtil.Put("devices/" + mEzDevice.getDeviceId(), map, HttpUtil.RenameDeviceEvent, MySampleDate.get().getStringValue("ToKen"));
    }

    private void sendMsg(int what, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess(int code, String value, int msg) {
        Lg.i(TAG, "onSuccess  result :" + value);
        if (msg == HttpUtil.RenameDeviceEvent) {
            handlerRenameEvent();
            Tt.show(this, getString(R.string.RenameDeviceSuccess));

            Intent intent = new Intent();
            intent.setAction("IPCRenameDevice");
            // The IPCRenameDevice action set above is what the calling screen checks before
            // reading DeviceName.
            intent.putExtra("DeviceName", etName.getText().toString().trim());
            setResult(11, intent);
            finish();
        }
    }

    @Override
    public void onError(int code, String value, int msg) {
        ErrorHelper.getE(this).showError(code, value, msg);
    }

    private RenameHandler handler = new RenameHandler(this);

    private class RenameHandler extends Handler {
        /**
         * Weak reference to the activity; handleMessage drops the message once it has been
         * cleared.
         */
        WeakReference reference;

        public RenameHandler(IPCRenameDevice renameDevice) {
            reference = new WeakReference(renameDevice);
        }

        IPCRenameDevice renameDevice;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            renameDevice = (IPCRenameDevice) reference.get();
            if (renameDevice == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Tt.show(getBaseContext(), getString(R.string.renameSuccess));

                    break;
                case 1:
                    Tt.show(getBaseContext(), getString(R.string.renameFail));
                    break;
            }
        }
    }
}
