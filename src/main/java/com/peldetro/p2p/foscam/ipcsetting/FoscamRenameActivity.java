/*
 * Lets the user rename the current device: the text field starts with the device's name, and
 * confirm validates the trimmed input and sends it in a PUT. On a successful response, the local
 * device model is updated, a toast is shown, and the activity finishes with result code 1 and the
 * new name as an extra. All HTTP errors are passed to `ErrorHelper`.
 */
package com.peldetro.p2p.foscam.ipcsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.TextHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.HashMap;

public class FoscamRenameActivity extends Activity implements HttpUtil.OnHttpCallback {
    private static final String TAG = "FoscamRenameActivity";
    private TextView mCustomizedActionbarTitle = null;
    private TextView mEtDevName = null;
    private Button mRenameConfirm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_foscam_device_rename);

        initViews();
    }

    private void initViews() {
        // One listener serves both the back arrow and the confirm button and branches on the view
        // id.
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                    case R.id.foscamRenameDevice_button:
                        // Trimming means input like "   " counts as empty and gets the
                        // required-field error.
                        String name = mEtDevName.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            // `checkNameLegal` returns a string resource id; a non-zero id is
                            // shown as a toast and the request is not sent.
                            int resId = TextHelper.checkNameLegal(name);

                            if (resId != 0) {
                                Tt.show(FoscamRenameActivity.this, getString(resId));
                                return;
                            }
                            modifyDeviceName(mEtDevName.getText().toString().trim());
                        } else {
                            mEtDevName.setError(getString(R.string.error_field_required));
                        }
                        break;
                }
            }
        };
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(listener);
        mCustomizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mCustomizedActionbarTitle.setText(getResources().getString(R.string.rename));
        mRenameConfirm = (Button) findViewById(R.id.foscamRenameDevice_button);
        mRenameConfirm.setOnClickListener(listener);

        mEtDevName = (EditText) findViewById(R.id.foscamRenameDevice_etName);
        // Prefills the field with the current name so the user edits it rather than typing from
        // scratch.
        mEtDevName.setText(FoscamDeviceManager.getInstance().getmFoscamDevice().getName());
    }

    /**
     * change device name
     */
    private void modifyDeviceName(String newName) {
        HashMap<String, String> rs = new HashMap<>();
        rs.put("name", newName);
        HttpUtil h = HttpUtil.getI();
        h.setEntireCallback(this);
        // `RenameDeviceEvent` is the request id `onSuccess` switches on, and the stored token
        // authorises the call.
        h.Put("devices/" + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId(), rs, HttpUtil.RenameDeviceEvent,
                MySampleDate.get().getStringValue("ToKen"));
    }

    @Override
    public void onSuccess(int statusCode, String response, int requestId) {
        switch (requestId) {
            case HttpUtil.RenameDeviceEvent:
                // The name is read from the field again at response time, and the local model
                // changes only after the server accepted it.
                FoscamDeviceManager.getInstance().getmFoscamDevice().setName(mEtDevName.getText().toString().trim());
                Tt.show(FoscamRenameActivity.this, getString(R.string.RenameDeviceSuccess));
                Intent mIntent = new Intent();
                mIntent.setAction("IPCRenameDevice");
                mIntent.putExtra("DeviceName", mEtDevName.getText().toString().trim());
                // The caller gets result code 1 and reads the new name from the "DeviceName"
                // extra.
                setResult(1, mIntent);
                finish();
                break;
        }
    }

    @Override
    public void onError(int statusCode, String response, int requestId) {
        // Errors are not filtered by request id; each one goes to `ErrorHelper` with its status,
        // body and id.
        ErrorHelper.getE(this).showError(statusCode, response, requestId);
    }
}
