/*
 * Form for a new RFID card: a non-empty trimmed name is required, the three numeric fields go into
 * the rfid bean, and save passes it to LHd8006Manager. rfid and save are protected so the update
 * screen can swap in a loaded card and a different manager call. The screen shows a toast and
 * closes right after sending, without waiting for a reply.
 */
package com.peldetro.activity.lhd8006.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.Rfid;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.Tt;

/**
 * Adds an RFID card (name and action scope) to the device given as the "id" extra.
 */
public class Lhd8006AddRfidSettingActivity extends MyBaseActivity {
    protected Rfid rfid = new Rfid();
    protected EditText name, scope, partition, pgm;

    public Lhd8006AddRfidSettingActivity() {
        layoutResID = R.layout.activity_lhd8006_rfid;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        name = (EditText) findViewById(R.id.lhd8006_rfid_name);
        scope = (EditText) findViewById(R.id.lhd8006_rfid_scope);
        partition = (EditText) findViewById(R.id.lhd8006_rfid_partition);
        pgm = (EditText) findViewById(R.id.lhd8006_rfid_pgm);
    }

    @Override
    public void initButton() {
        findViewById(R.id.lhd8006_rfid_save).setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            if (text.isEmpty()) {
                Tt.show(this, getString(R.string.error_field_required));
                return;
            }
            rfid.setName(text);
            rfid.setActionScope(number(scope));
            rfid.setPartition(number(partition));
            rfid.setPgm(number(pgm));
            // All fields are set first because save sends this same bean.
            save(LHd8006Manager.getInstance(this));
            Tt.show(this, getString(R.string.t1_operation_sending));
            finish();
        });
    }

    @Override
    public void initListView() {
    }

    protected void save(LHd8006Manager manager) {
        manager.addRFID(getIntent().getStringExtra("id"), rfid);
    }

    /**
     * Any text parseInt rejects gives 0: empty, blank, padded with spaces, or past the int range,
     * such as "3000000000".
     */
    private static int number(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
