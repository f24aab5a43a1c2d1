/*
 * Lets the user choose which permissions a share grants, then returns those choices to the caller
 * as an activity result. onCreate first reads the incoming flags and the device type from the
 * intent extras. initial() then wires the click handlers and shows one of three panels (T1, IPC or
 * lht201) picked by the device type, setting each option's check mark from its flag. onClick flips
 * the shared boolean fields together with the matching check mark. Confirm packs all six flags
 * under the same keys they were read from, sets a result code from EnumEvent and finishes.
 */
package com.peldetro.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldetro.R;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.Lg;

public class SharingPermissionSeActivity extends Activity implements View.OnClickListener {
    private static String TAG = "SharingPermissionSeActivity";

    //T1 set
    private boolean isSelectAlarmPush = true;//接收告警推送 FALSE  取消
    /**
     * Every flag is overwritten in initialIntent. The deploy and alarm-push flags are read and
     * written by both the T1 and lht201 rows. The playback and talk flags serve both the IPC and
     * lht201 rows.
     */
    private boolean isSelectDeploy = false;   //一般分享 防区布撤防
    //IPC set
    private boolean isIpcPlayback = false;    //回放
    private boolean isIpcPtz = false;         //云台
    private boolean isIpcTalk = false;        //对讲
    /**
     * The alarm row is hidden, directly or through its hidden panel, in every device-type case of
     * initial(). For those types this flag goes back exactly as it came in.
     */
    private boolean isIpcAlarm = false;       //告警

    /**
     * Comes from the "DeviceType" extra. An absent key gives 0, and 0 or any type not listed in
     * initial()'s switch leaves all three panels as the layout inflates them.
     */
    private int mDeviceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_permissionset);
        // initialIntent must run before initial(), because the panel switch and the check marks
        // read the fields it fills.
        initialIntent();
        initial();
    }

    /**
     * Listeners go on the rows of both the shared and lht201 panels whatever the device type. The
     * switch then shows one panel and hides the other two with INVISIBLE, which keeps their space
     * but stops their rows from receiving clicks.
     */
    private void initial() {
        findViewById(R.id.mySharePermissionSet_alarmPushLayout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_deployLayout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_confirmBt).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_backBt).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_playBack_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_talk_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_PTZ_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_alarm_Layout).setOnClickListener(this);

        findViewById(R.id.mySharePermissionSet_alarmPushLayout_lht201).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_deployLayout_lht201).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_talk_Layout_lht201).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_playBack_Layout_lht201).setOnClickListener(this);

        switch (mDeviceType){
            case 1:
            case 3:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);

                // For types 1 and 3 the alarm-push mark is shown even when the flag read in was
                // false, while the deploy mark follows its flag.
                findViewById(R.id.mySharePermissionSet_alarmPush_CBox).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_deploy_CBox).setVisibility(isSelectDeploy?View.VISIBLE:View.INVISIBLE);
                break;
            case 2:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);

                // Type 2 removes the playback, PTZ and alarm rows, so only preview (always marked)
                // and talk remain on the IPC panel.
                findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_playBack_Layout).setVisibility(View.GONE);
                findViewById(R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_PTZ_Layout).setVisibility(View.GONE);
                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);
                break;
            case 4:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.VISIBLE);

                // The lht201 panel always marks preview and sets its other four marks from the
                // shared flags.
                findViewById(R.id.mySharePermissionSet_preview_CBox_lht201).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_deploy_CBox_lht201).setVisibility(isSelectDeploy?View.VISIBLE:View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_alarmPush_CBox_lht201).setVisibility(isSelectAlarmPush?View.VISIBLE:View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_playBack_CBox_lht201).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_talk_CBox_lht201).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
                break;
            // IPC devices without PTZ
            case 1002:
            case 1101:
            case 1102:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);

                findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_playBack_CBox).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
                // GONE, unlike INVISIBLE, takes the row out of the layout so the remaining rows
                // close up.
                findViewById(R.id.mySharePermissionSet_PTZ_Layout).setVisibility(View.GONE);
                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);
                break;
            // IPC devices with PTZ
            case 1001:
            case 1103:
            case 1104: {
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);

                findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_playBack_CBox).setVisibility(isIpcPlayback ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk ? View.VISIBLE : View.INVISIBLE);
                // This group keeps the PTZ row, with its mark taken from isIpcPtz; only the alarm
                // row is removed.
                findViewById(R.id.mySharePermissionSet_PTZ_CBox).setVisibility(isIpcPtz ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);
                break;
            }
        }
    }

    private void initialIntent() {

        Bundle bundle= this.getIntent().getExtras();

        isSelectAlarmPush=bundle.getBoolean("IsSelectAlarmPush", true);//接收告警推送
        isSelectDeploy =bundle.getBoolean("IsSelectDeploy",false);//防区布撤防

        isIpcPlayback      = bundle.getBoolean("isIpcPlayback",false);
        isIpcPtz           = bundle.getBoolean("isIpcPtz",false);
        isIpcTalk          = bundle.getBoolean("isIpcTalk",false);
        isIpcAlarm         = bundle.getBoolean("isIpcAlarm",false);

        // getInt with no default returns 0 when the key is missing.
        mDeviceType=bundle.getInt("DeviceType");
        Lg.i(TAG,"初始 activity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mySharePermissionSet_alarmPushLayout://接收告警消息 获取图片 视频
                // On the T1 panel a tap always sets the flag to true rather than toggling it. Only
                // the lht201 row below can switch alarm push off.
                isSelectAlarmPush =true;
                findViewById(R.id.mySharePermissionSet_alarmPush_CBox).setVisibility(View.VISIBLE);
                break;
            case R.id.mySharePermissionSet_alarmPush_CBox:
                findViewById(R.id.mySharePermissionSet_alarmPush_CBox).setVisibility(View.VISIBLE);
                break;
            case R.id.mySharePermissionSet_preview_CBox:
                findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);
                break;
            case R.id.mySharePermissionSet_deployLayout:
                // Each toggle flips the field first and then sets the mark from the new value,
                // which keeps the view and the field in step.
                isSelectDeploy = !isSelectDeploy;
                findViewById(R.id.mySharePermissionSet_deploy_CBox).setVisibility(isSelectDeploy?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_confirmBt:
                confrimResult();
                break;
            case R.id.mySharePermissionSet_backBt:
                goBack();
                break;
            case R.id.mySharePermissionSet_playBack_Layout:
                isIpcPlayback =!isIpcPlayback;
                findViewById(R.id.mySharePermissionSet_playBack_CBox).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_talk_Layout:
                isIpcTalk =!isIpcTalk;
                findViewById(R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_PTZ_Layout:
                isIpcPtz =!isIpcPtz;
                findViewById(R.id.mySharePermissionSet_PTZ_CBox).setVisibility(isIpcPtz?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_alarm_Layout:
                isIpcAlarm =!isIpcAlarm;
                findViewById(R.id.mySharePermissionSet_alarm_CBox).setVisibility(isIpcAlarm?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_talk_Layout_lht201:
                // The lht201 talk and playback rows flip the same fields as the IPC rows, so their
                // choices go back under the isIpc keys.
                isIpcTalk =!isIpcTalk;
                findViewById(R.id.mySharePermissionSet_talk_CBox_lht201).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_playBack_Layout_lht201:
                isIpcPlayback =!isIpcPlayback;
                findViewById(R.id.mySharePermissionSet_playBack_CBox_lht201).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_deployLayout_lht201:
                isSelectDeploy = !isSelectDeploy;
                findViewById(R.id.mySharePermissionSet_deploy_CBox_lht201).setVisibility(isSelectDeploy?View.VISIBLE:View.INVISIBLE);
                break;
            case R.id.mySharePermissionSet_alarmPushLayout_lht201:
                isSelectAlarmPush = !isSelectAlarmPush;
                findViewById(R.id.mySharePermissionSet_alarmPush_CBox_lht201).setVisibility(isSelectAlarmPush?View.VISIBLE:View.INVISIBLE);
                break;
        }
    }

    /**
     * No result is set on this path, so the caller receives RESULT_CANCELED with no data.
     */
    private void goBack(){
        finish();
    }

    /**
     * Sends all six flags whatever panel was shown, including flags whose rows the panel hid. The
     * device type is not sent back. The intent serves only as result data, and the caller has to
     * match on the EnumEvent code rather than RESULT_OK.
     */
    private void confrimResult(){

        Intent intent=new Intent(this,SharingActivity.class);
        Bundle bundle=new Bundle();

        bundle.putBoolean("IsSelectAlarmPush", isSelectAlarmPush);
        bundle.putBoolean("IsSelectDeploy",    isSelectDeploy);

        bundle.putBoolean("isIpcPlayback",isIpcPlayback);
        bundle.putBoolean("isIpcPtz",isIpcPtz);
        bundle.putBoolean("isIpcTalk",isIpcTalk);
        bundle.putBoolean("isIpcAlarm",isIpcAlarm);

        intent.putExtras(bundle);
        setResult(EnumEvent.PermissionSetActivity.getEventCode(),intent);
        finish();
    }
}
