/*
 * Reuses the add form for an existing card. initView lets the parent bind the fields, then
 * replaces rfid with the "rfid" extra and fills the fields from it. The parent's save handler then
 * edits that bean, and this save sends it through configureRFID. A delete button, after
 * confirmation, deletes the card by its primary key and closes the screen.
 */
package com.peldetro.activity.lhd8006.activity;

import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.Rfid;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;

/**
 * Edits (configureRFID) or deletes the RFID card given as the "rfid" extra.
 */
public class Lhd8006UpdateRfidActivity extends Lhd8006AddRfidSettingActivity {

    @Override
    public void initView() {
        super.initView();
        rfid = (Rfid) getIntent().getSerializableExtra("rfid");
        ((TextView) findViewById(R.id.title)).setText(R.string.lhd8006_RFID_setting);
        name.setText(rfid.getName());
        scope.setText(String.valueOf(rfid.getActionScope()));
        partition.setText(String.valueOf(rfid.getPartition()));
        pgm.setText(String.valueOf(rfid.getPgm()));
        findViewById(R.id.lhd8006_rfid_more).setVisibility(View.VISIBLE);
        View delete = findViewById(R.id.lhd8006_rfid_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> showConfirmMessage(R.string.t1_delete_remind, (dialog, which) -> {
            LHd8006Manager.getInstance(this).deleteRFID(String.valueOf(rfid.getDeviceRfidPk()));
            finish();
        }));
    }

    @Override
    protected void save(LHd8006Manager manager) {
        manager.configureRFID(rfid);
    }
}
