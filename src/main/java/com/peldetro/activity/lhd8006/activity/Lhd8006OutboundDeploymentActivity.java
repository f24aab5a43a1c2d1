/*
 * Lists the partitions of the LHD8006 held in Lhd8006SetActivity.lhd8006 and sends a defend state
 * for the tapped one. partitions is that device's own list, which Lhd8006SetActivity refills, so
 * that activity must have run in this process first. Subclasses change title in their constructor,
 * before onCreate reads it, and pick other states through send.
 */
package com.peldetro.activity.lhd8006.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.adapter.ListviewAdapter;
import com.peldetro.activity.lhd8006.bean.Partition;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.Tt;

import java.util.List;

/**
 * PGM on away arming: a tapped partition of the device held by Lhd8006SetActivity is set to away
 * (defendState 1) with configurePartion.
 */
public class Lhd8006OutboundDeploymentActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    protected List<Partition> partitions;
    protected int title = R.string.ls_outbound_deployment;

    public Lhd8006OutboundDeploymentActivity() {
        layoutResID = R.layout.activity_lhd8006_partitions;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        partitions = Lhd8006SetActivity.lhd8006.getPartitionList();
        super.initActivity();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title)).setText(title);
        ListView list = (ListView) findViewById(R.id.lhd8006_partitions);
        list.setAdapter(new ListviewAdapter(this, partitions));
        list.setOnItemClickListener(this);
    }

    @Override
    public void initButton() {
    }

    @Override
    public void initListView() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        send(partitions.get(position), 1);
    }

    /**
     * Changes the bean inside the shared list before sending, so the list shows the new state at
     * once. The manual trigger passes option index + 1, so index 2 becomes 3 (disarm). The screen
     * stays open after sending.
     */
    protected void send(Partition partition, int defendState) {
        partition.setDefendState(defendState);
        LHd8006Manager.getInstance(this).configurePartion(String.valueOf(Lhd8006SetActivity.lhd8006.getDeviceId()), partition);
        Tt.show(this, getString(R.string.t1_operation_sending));
    }
}
