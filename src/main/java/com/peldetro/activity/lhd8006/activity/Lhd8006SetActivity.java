/*
 * Shows one LHD8006's name and partitions and opens the screens that edit them. onCreate stores
 * the device from the intent in a static field and makes its partition list the same list the
 * adapter shows. It then asks LHd8006Manager for fresh partitions, with this activity as the
 * callback. The reply replaces that list's contents in place, so both the adapter and the PGM
 * screens reading lhd8006.getPartitionList() see it. A name returned by the rename screen updates
 * the static device and the title.
 */
package com.peldetro.activity.lhd8006.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.adapter.ListviewAdapter;
import com.peldetro.activity.lhd8006.bean.Lhd8006;
import com.peldetro.activity.lhd8006.bean.Partition;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the LHD8006 given as the "lhd8006" extra: name, partitions, PGM, PSTN, RFID and GSM
 * whitelist. The device is kept in {@link #lhd8006} for the PGM screens, which get no extras.
 */
public class Lhd8006SetActivity extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnManageCallBack {
    static Lhd8006 lhd8006;
    private List<Partition> partitions = new ArrayList<>();
    private ListviewAdapter adapter;

    public Lhd8006SetActivity() {
        layoutResID = R.layout.activity_lhd8006_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lhd8006 = (Lhd8006) getIntent().getSerializableExtra("lhd8006");
        // Requires the "lhd8006" extra; if its partition list is null, partitions just starts
        // empty.
        if (lhd8006.getPartitionList() != null)
            partitions.addAll(lhd8006.getPartitionList());
        // From here on the device and the adapter share one list object, which onManageListener
        // refills.
        lhd8006.setPartitionList(partitions);
        super.initActivity();
        LHd8006Manager manager = LHd8006Manager.getInstance(this);
        // The callback is set before the request so the reply reaches onManageListener.
        manager.setmCallBack(this);
        manager.getPartitionList(lhd8006.getDeviceId());
    }

    /**
     * Device id as decimal text. It is passed as "id" to the partition and rename screens and as
     * "deviceId" to the RFID and whitelist screens.
     */
    private String id() {
        return String.valueOf(lhd8006.getDeviceId());
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.lhd8006_set_name)).setText(lhd8006.getName());
        ListView list = (ListView) findViewById(R.id.lhd8006_partitions);
        adapter = new ListviewAdapter(this, partitions);
        list.setAdapter(adapter);
        // Passes the tapped Partition from the current list, together with the device id.
        list.setOnItemClickListener((parent, view, position, rowId) -> {
            Intent intent = new Intent(this, Lhd8006PartitionSettingActivity.class);
            intent.putExtra("partition", partitions.get(position));
            intent.putExtra("id", id());
            startActivity(intent);
        });
    }

    @Override
    public void initButton() {
        findViewById(R.id.lhd8006_set_rename).setOnClickListener(this);
        findViewById(R.id.lhd8006_set_pgm).setOnClickListener(this);
        findViewById(R.id.lhd8006_set_pstn).setOnClickListener(this);
        findViewById(R.id.lhd8006_set_rfid).setOnClickListener(this);
        findViewById(R.id.lhd8006_set_whitelist).setOnClickListener(this);
    }

    @Override
    public void initListView() {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.lhd8006_set_rename) {
            Intent intent = new Intent(this, Lhd8006RenameActivity.class);
            intent.putExtra("name", lhd8006.getName());
            intent.putExtra("id", id());
            intent.putExtra("type", "lhd8006");
            startActivityForResult(intent, 0);
        } else if (viewId == R.id.lhd8006_set_pgm) {
            // The PGM and PSTN screens are started with no extras.
            startActivity(new Intent(this, Lhd8006PgmSettingActivity.class));
        } else if (viewId == R.id.lhd8006_set_pstn) {
            startActivity(new Intent(this, Lhd8006PstnSettingActivity.class));
        } else if (viewId == R.id.lhd8006_set_rfid) {
            startActivity(new Intent(this, Lhd8006RfidSettingActivity.class).putExtra("deviceId", id()));
        } else if (viewId == R.id.lhd8006_set_whitelist) {
            startActivity(new Intent(this, Lhd8006WhitelistActivity.class).putExtra("deviceId", id()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The rename screen returns the new name with result code 0.
        if (data != null && data.hasExtra("name")) {
            // This also updates the static device, so later screens that read lhd8006 see the new
            // name.
            lhd8006.setName(data.getStringExtra("name"));
            ((TextView) findViewById(R.id.lhd8006_set_name)).setText(lhd8006.getName());
        }
    }

    @Override
    public void onManageListener(int result, int what, Object data) {
        // Other replies are ignored. data is taken to be the partition list, and adapter is the
        // one initView built.
        if (what == LHd8006Manager.GET_PARTION_LIST) {
            partitions.clear();
            partitions.addAll((List<Partition>) data);
            adapter.notifyDataSetChanged();
        }
    }
}
