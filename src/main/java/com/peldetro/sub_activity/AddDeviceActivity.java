/*
 * The setup runs as a chain of callbacks. start fetches a key from T1Manage, and that reply leads
 * to config, which hands the SSID, password and key to AddDeviceHelper. The helper's onSetKey,
 * onGetKey, onConfigFinish or onFail then update the view and start registration, and the ADD_T1
 * reply closes the screen. Ulink devices use getKeyAndHost, KEY and addDevice by id; all others
 * use the New calls, KEY_OTHER and the bar code. Every failure goes through fail.
 */
package com.peldetro.sub_activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.T1Manage;
import com.peldetro.frames.SelfFragment;
import com.peldetro.helper.AddDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.Device;
import com.ralsanix.Tt;

/**
 * Sets up the Wi-Fi of a T1, F1, LHT201 or LHD8006 through AddDeviceHelper and then registers it
 * with the cloud. Extras: "result" (scanned code), "resetWifi" (only re-send the Wi-Fi, then return
 * result code 6 so the device screens close).
 */
public class AddDeviceActivity extends MyBaseActivity implements AddDeviceHelper.AddDeviceListener,
        HttpUtil.OnManageCallBack {
    private Device device;
    private AddDeviceHelper helper;
    private boolean resetWifi;
    private EditText ssid, password;
    private TextView state;

    public AddDeviceActivity() {
        layoutResID = R.layout.activity_add_device;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetWifi = getIntent().getBooleanExtra("resetWifi", false);
        // For example, the code "1a2b" is not legal on its own, so it becomes
        // "LH10111000000001A2B", its hex value padded to twelve upper-case digits.
        String code = getIntent().getStringExtra("result");
        // Same reading of the code as HnActivity: a bare hex id is a T1 of the "LH10111" kind.
        device = Device.isLegal(code) ? Device.getInstance(code)
                : Device.getInstance("LH10111" + String.format("%012X", Long.parseLong(code, 16)));
        super.initActivity();
        // An unreadable code leaves no device, and the warning's button closes the screen before
        // the helper or guide are created.
        if (device == null) {
            showWarningMessage(R.string.main_device_code_fail, (d, w) -> finish());
            return;
        }
        helper = new AddDeviceHelper(device);
        ((TextView) findViewById(R.id.add_code)).setText(getString(R.string.ls_device_code, device.getBarCode()));
        // The guide opens at its first step before anything is sent; declining it finishes the
        // screen through onActivityResult.
        guide(0, 0);
    }

    /**
     * Opens the step guide for this kind (none exists for the LHD8006): position 0 prepares the
     * device, position 3 explains a failure.
     */
    private void guide(int position, int warn) {
        // Any device that is not an F1, LHT201 or LHD8006 gets the T1 guide.
        String type = device == Device.f1 ? "F1" : device == Device.lht201 ? "LHT201"
                : device == Device.lhd8006 ? null : "T1";
        // With no guide, a failure is only shown as a warning and the screen stays open for
        // another try.
        if (type == null) {
            if (warn != 0)
                showWarningMessage(warn);
            return;
        }
        Intent intent = new Intent(this, GuideAddActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("reset", resetWifi);
        intent.putExtra("barcode", device.getBarCode());
        intent.putExtra("position", position);
        intent.putExtra("warnStringRes", warn);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK means the device is ready (again); anything else gives up.
        if (resultCode != RESULT_OK)
            finish();
    }

    @Override
    public void initView() {
        ssid = (EditText) findViewById(R.id.add_ssid);
        password = (EditText) findViewById(R.id.add_password);
        state = (TextView) findViewById(R.id.add_state);
        if (resetWifi)
            ((TextView) findViewById(R.id.title)).setText(R.string.t1_set_wifi_reset);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID is prefilled only when Wi-Fi is on; the connection info wraps the name in
        // quotes, so "HomeNet" is shown as HomeNet.
        if (wifi.isWifiEnabled())
            ssid.setText(wifi.getConnectionInfo().getSSID().replace("\"", ""));
    }

    @Override
    public void initButton() {
        findViewById(R.id.add_start).setOnClickListener(v -> start());
    }

    @Override
    public void initListView() {

    }

    private boolean ulink() {
        // True selects the ulink path; the LHT201 never takes it, whatever getZ returns.
        return device != Device.lht201 && device.getZ() == 1;
    }

    private void start() {
        if (ssid.getText().toString().trim().isEmpty()) {
            Tt.show(this, getString(R.string.add_wifi_disable));
            return;
        }
        // Disabled so a second tap cannot start a parallel setup; only fail enables it again.
        findViewById(R.id.add_start).setEnabled(false);
        state.setText(R.string.add_remind_get_key);
        T1Manage manage = T1Manage.getInstance(this);
        manage.setmCallBack(this);
        if (ulink())
            manage.getKeyAndHost();
        else
            manage.getKeyAndHostNew(device.getValue());
    }

    private void config(String key) {
        state.setText(R.string.add_remind_scan);
        // The SSID is trimmed, but the password is passed exactly as typed.
        helper.configDevice(this, ssid.getText().toString().trim(), password.getText().toString(), key, this);
    }

    @Override
    public void onManageListener(int code, int what, Object obj) {
        switch (what) {
            // Ulink path: a reply object means the key arrived, but ulink must still initialise
            // before config may run.
            case T1Manage.GET_KEY_HOST:
                if (obj == null)
                    fail(R.string.t1_add_remind_message10);
                else if (!AddDeviceHelper.ulinkInit(this))
                    fail(R.string.init_ulink_fail);
                else
                    config(T1Manage.KEY);
                break;
            case T1Manage.GET_KEY_HOST_NEW:
                if (obj == null)
                    fail(R.string.t1_add_remind_message10);
                else
                    config(T1Manage.KEY_OTHER);
                break;
            // Reached for the LHT201 after onGetKey asks for its TUTK id. The id arrives as obj
            // and is sent with the bar code, HOST_OTHER, the device id and KEY_OTHER.
            case LHT201Manage.TUTK_BOOK:
                if (obj == null) {
                    fail(R.string.lht201_server_fail);
                    return;
                }
                // configAttrLHT201 sleeps, so it runs off the UI thread.
                new Thread(() -> helper.configAttrLHT201(this, device.getBarCode(), T1Manage.HOST_OTHER,
                        device.getId(), T1Manage.KEY_OTHER, T1Manage.KEY_OTHER, (String) obj)).start();
                break;
            case T1Manage.ADD_T1:
                // An Integer reply is taken as the string resource of the failure message; any
                // other object counts as a successful registration.
                if (obj instanceof Integer) {
                    fail((Integer) obj);
                    return;
                }
                Tt.show(this, getString(R.string.add_success_text));
                sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.REFRESH_T1_PAGE));
                finish();
                break;
            default:
                // code -4 (network) comes back as what 0
                fail(R.string.sys_timeout);
                break;
        }
    }

    @Override
    public void onFail(int log) {
        // Helper callbacks are wrapped in run before they touch views, as are the ones below.
        run(() -> fail(log));
    }

    @Override
    public void onConfigFinish() {
        run(() -> {
            // The LHT201 setup is stopped first, on both the reset branch and the register branch.
            stop();
            if (resetWifi) {
                sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.REFRESH_T1_PAGE));
                setResult(6);
                finish();
                return;
            }
            state.setText(R.string.add_remind_register);
            // The callback is set again right before the request, as in start, so the reply comes
            // back to this screen.
            T1Manage manage = T1Manage.getInstance(this);
            manage.setmCallBack(this);
            if (ulink())
                manage.addDevice(device.getId());
            else
                manage.addDeviceNew(device.getBarCode());
        });
    }

    @Override
    public void onGetKey() {
        run(() -> {
            state.setText(R.string.add_remind_get_key);
            // For the LHT201 this means the camera is on the Wi-Fi: it next needs its TUTK id.
            if (device == Device.lht201) {
                LHT201Manage manage = LHT201Manage.getInstance(this);
                manage.setmCallBack(this);
                manage.getTUTKid(device.getBarCode());
            }
        });
    }

    @Override
    public void onSetKey() {
        run(() -> state.setText(R.string.add_remind_set_key));
    }

    /**
     * The shared end of every failure: the guide reopens at position 3 with res as its warning.
     */
    private void fail(int res) {
        stop();
        state.setText(R.string.add_title_fail);
        findViewById(R.id.add_start).setEnabled(true);
        guide(3, res);
    }

    private void stop() {
        // Only the LHT201 has a setup to stop; stopping runs on a new thread, as configAttrLHT201
        // does.
        if (helper != null && device == Device.lht201)
            new Thread(helper::stopConfigLHT201).start();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends an LHT201 setup that is still in progress.
        stop();
        super.onDestroy();
    }
}
