/*
 * Shows the device type label and barcode for one of three device kinds, chosen by the "type"
 * extra ("f1", "t1" or "lht201"). It reads the current device from static fields on F1Manage,
 * T1Manage and LHT201Manage. Tapping the id row idSerectClickNum times shows that device's
 * encryption key in a dialog. A long press copies the shown id to the clipboard and shows it in a
 * toast.
 */
package com.peldetro.sub_activity.t1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.F1Manage;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.T1Manage;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SecretClick;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.F1;
import com.ralsanix.LHT201;
import com.ralsanix.T1;
import com.ralsanix.Tt;

public class T1InfoActivity extends MyBaseActivity {

    /**
     * This is the tap count passed to SecretClick.set for the id row.
     */
    private int idSerectClickNum = 8;
    private String type;
    private TextView id;

    public T1InfoActivity() {
        layoutResID = R.layout.activity_t1_info;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type must be present, because initView and the tap handler call equals on it. Values
        // other than the three known kinds leave the type and id texts unset.
        type = (String) getIntent().getExtras().get("type");
        super.initActivity();
    }

    @Override
    public void initView() {
        id = (TextView) findViewById(R.id.device_id);
        TextView deviceTypeView = (TextView) findViewById(R.id.device_type);
        if (type.equals("f1")) {
            F1 f1 = F1Manage.f1;
            deviceTypeView.setText(R.string.f1_info_type_t1);
            if (f1 != null)
                id.setText(f1.getBarcode());
        } else if (type.equals("t1")) {
            T1 t1 = T1Manage.t1;
            deviceTypeView.setText(R.string.t1_info_type_t1);
            if (t1 != null) {
                id.setText(t1.getBarcode());
                // Device is looked up only when the barcode has exactly Device.codeLength
                // characters. The zigbee MAC row is shown only when that lookup returns
                // Device.t1_3.
                if (!TextUtils.isEmpty(t1.getBarcode()) && t1.getBarcode().length() == Device.codeLength) {
                    Device device = Device.getInstance(t1.getBarcode());
                    if (device != null && device == Device.t1_3) {
                        findViewById(R.id.t1_3_function_zigbee_mac).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.device_mac)).setText(device.getId());
                    }
                }
            }
        } else if (type.equals("lht201")) {
            LHT201 lht201 = LHT201Manage.lht201;
            deviceTypeView.setText(R.string.lht201_info_type);
            if (lht201 != null)
                id.setText(lht201.getBarcode());
        }
    }

    @Override
    public void initButton() {
        SecretClick.set(findViewById(R.id.id_layout), idSerectClickNum, new SecretClick.ClickCompleteListener() {

            @Override
            public void onCompleteClick() {
                // Every type other than f1, lht201 included, reads the key from T1Manage.t1.
                if (type.equals("f1")) {
                    F1 f1 = F1Manage.f1;
                    if (f1 != null) {
                        showWarningMessage(f1.getEncryptKey());
                    } else {
                        Tt.show(T1InfoActivity.this, "no key");
                    }
                } else {
                    T1 t1 = T1Manage.t1;
                    if (t1 != null) {
                        showWarningMessage(t1.getEncryptKey());
                    } else {
                        Tt.show(T1InfoActivity.this, "no key");
                    }
                }
            }
        });

        findViewById(R.id.id_layout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String copyString = id.getText().toString();
                Tt.show(activity, copyString);
                ComBase.setSysClipboardText(copyString);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public void initListView() {
    }

}
