/*
 * Lists the saved interconnection rules and lets the user switch each one on or off, open it in
 * SetActivity, or start AddActivity. Each onResume reloads the list from page 0 through
 * InterconnectedManage, and replies come back to onManageListener, which fills the adapter's
 * backing list or reloads after an update. Adding is only allowed when checkLegal finds at least
 * one trigger-capable and one response-capable device.
 */
package com.peldetro.sub_activity.interconnected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peldetro.R;
import com.peldetro.adapter.InterconnectedAdapter;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.Interconnected;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack{

    private InterconnectedManage manage;
    /**
     * Page to request next; reset to 0 on every refresh and advanced after each list reply.
     */
    private int page = 0;
    /**
     * Backing list shared with the adapter; it is changed in place so the adapter sees the
     * updates.
     */
    private ArrayList<Interconnected> datas;
    private ListView listView;
    private InterconnectedAdapter adapter;

    public IndexActivity(){
        super.layoutResID =R.layout.activity_interconnected_index;
        super.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDate();
        super.initActivity();
    }

    private void initDate(){
        // The dialog opened here and in onResume is dismissed by the first manager reply.
        showProgressDialog(getString(R.string.Sys_loading),true);
        this.manage = InterconnectedManage.getInstance(this);
        manage.setmCallBack(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListView() {
        datas = new ArrayList<>();
        this.listView = findViewById(R.id.list);
        this.adapter = new InterconnectedAdapter(this, datas, new InterconnectedAdapter.Iinterconnected() {
            @Override
            public void enable(boolean open, int position) {
                enableInterconnected(open, position);
            }
            @Override
            public void jumpToSet(int position) {
                IndexActivity.this.jumpToSet(position);
            }
        });
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void initButton() {

    }

    public void onclick_add_interconnected(View v){
        if(checkLegal()) {
            startActivity(new Intent(this, AddActivity.class));
        }else{
            Tt.show(this, getString(R.string.interconnected_fail));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog(getString(R.string.Sys_loading), true);
        // Asks the base class to run refreshInfo with a delay argument of 1000, so returning from
        // AddActivity or SetActivity reloads the rules.
        run(this::refreshInfo, 1000);

    }

    private void refreshInfo() {
        this.page = 0;
        // The callback is set again because AddActivity sets the same shared manager's callback to
        // itself and clears it on destroy.
        manage.setmCallBack(this);
        manage.getList(this.page);
    }

    @Override
    public void onManageListener(int managerResult, int actionOrigin, Object arg) {
        dismissProgressDialog();
        // Only -1 is treated as a failure here; any other result is handled by its action origin.
        if (managerResult != -1) {
            if (actionOrigin == InterconnectedManage.ACTION.getList.ordinal()) {
                // A page-0 reply replaces the list; later pages would be appended.
                if (page == 0) {
                    datas.clear();
                }
                datas.addAll(Arrays.asList((Interconnected[]) arg));
                showList();
                adapter.notifyDataSetChanged();
                page++;
            } else if (actionOrigin == InterconnectedManage.ACTION.update.ordinal()) {
                // After an update the whole list is reloaded from page 0 so it matches the
                // server's state.
                refreshInfo();
            }
        } else {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
        }
    }

    /**
     * 显示列表或者界面。
     */
    private void showList() {
        // With no rules the page_2 view is shown instead; the list is made invisible but keeps its
        // space.
        if (datas == null || datas.size() == 0) {
            findViewById(R.id.page_2).setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.page_2).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上传设置值
     */
    private void enableInterconnected(boolean enable, int position){
        // The local flag changes before the request, so the row shows the new state right away.
        datas.get(position).setLinkEnable(enable);
        this.manage.setmCallBack(this);
        this.manage.enable(enable, datas.get(position));
    }

    /**
     * 跳转到设置界面。
     */
    private void jumpToSet(int position){
        Intent intent = new Intent(this, SetActivity.class);
        intent.putExtra("item", datas.get(position));
        startActivity(intent);
    }

    /**
     * 检查是否同时有触发设备和响应设备。
     */
    private boolean checkLegal(){
        // Bit 0x1 marks a trigger-capable device and bit 0x2 a response-capable one; the result is
        // true only when both are set.
        int check = 0;
        for (SingleDevice singleDevice:PreDeviceHelper.getI().getDeviceList()){
            if(singleDevice.getIsVirtual()){continue;}
            switch (singleDevice.getType()){
                case 0x01:
                case 0x03:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x08:
                    check |= 0x1;
                    break;
                case 0x04:
                    // Type 4 counts as both kinds at once, as in AddActivity's initDate.
                    check = 0x3;
                    break;
                // These are the response types AddActivity accepts: 1001, 1002 and 1101 to 1104.
                case 0x3E9:
                case 0x3EA:
                case 0x44D:
                case 0x44E:
                case 0x44F:
                case 0x450:
                    check |= 0x02;
                default:
                    break;
            }
        }
        return check == 0x3;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared manager's callback so no reply reaches this destroyed activity.
        manage.setmCallBack(null);
    }
}
