/*
 * Runs a three-step wizard that builds one interconnection rule and sends it through
 * InterconnectedManage. initDate sorts the stored devices into trigger and response candidates,
 * then SimpleChange drives the steps: its changeOther hook swaps the step fragments, updates the
 * step images and sets the confirm label. The step fragments report choices back through
 * onActivityResult, keyed by the intent action, and those choices are written into the public
 * selection fields that attemptAdd later reads. Replies from T1Manage and InterconnectedManage
 * arrive in onManageListener, which either finishes fitting selection for step 1 or closes the
 * activity after a successful add.
 */
package com.peldetro.sub_activity.interconnected;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.frames.InterconnectedAddStep1Fragment;
import com.peldetro.frames.InterconnectedAddStep2Fragment;
import com.peldetro.frames.InterconnectedAddStep3Fragment;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.Interconnected;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    private static String TAG = "AddActivity";

    public String name;//联动名称
    private Fragment currentFragment;//当前fragment
    private SimpleChange stepChange;//比变步骤组件

    /**
     * 第一步
     */
    private InterconnectedAddStep1Fragment step1Fragment;
    /**
     * Filled once in initDate; selectTriggerPosition indexes into it.
     */
    public ArrayList<SingleDevice> triggerDevices;//触发设备列表
    public int selectTriggerPosition = 0;//选中的触发设备位置
    /**
     * Built by filterFitting; its last entry always stands for the trigger device itself rather
     * than one of its parts.
     */
    public ArrayList<T1Fitting> fittingArrayList;//触发部件列表
    /**
     * Index into fittingArrayList; choosing the last index means the whole device, which
     * attemptAdd sends as part id -1 with the alarm trigger.
     */
    public int selectT1FittingPosition = 0;//选中的T1部件位置
    public int selectT1FittingAction = 0;//选中的部件状态
    /**
     * Only the time of day is used: attemptAdd reduces each Date to seconds modulo one day, so the
     * default Date(0) yields 0.
     */
    public Date startTime = new Date(0);//开始时间
    public Date endTime = new Date(0);//结束时间
    public int selectStart = 0;//开始星期


    /**
     * 第二步
     */
    private InterconnectedAddStep2Fragment step2Fragment;
    public int selectResponsePosition = 0;//选中的联动设备的位置
    public int selectResponseAction = 0;//设备响应的动作
    public ArrayList<SingleDevice> responseDevices;//响应设备列表


    /**
     * 第三步
     */
    private InterconnectedAddStep3Fragment step3Fragment;
    private T1Manage t1Manage;
    private FragmentManager fragmentManager;
    /**
     * Mirrors stepChange's position; the confirm handler and goBack change both together, so they
     * must stay in step.
     */
    private int currentPos = 0;

    private LinearLayout line;
    private LinearLayout line2;
    private TextView mConfirm;
    private TextView mTitle;
    public SingleDevice[] singleDevices;
    /**
     * Bit 0x01 is set once a trigger device is chosen and bit 0x02 once a time window is chosen;
     * the confirm button shows only when both are set (0x3).
     */
    int step1Legal = 0;

    public AddActivity() {
        super.layoutResID = R.layout.activity_interconnected_add;
        super.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the device lists before any step fragment is created, since fragments only appear
        // once executeChange runs.
        initDate();
        super.initActivity();
        // stepChange is assigned in initView, so this call has to follow initActivity; it shows
        // step 0, which creates the first fragment through changeOther.
        stepChange.executeChange(0);
    }

    private void initDate() {
        triggerDevices = new ArrayList<>();
        responseDevices = new ArrayList<>();
        // Copies the stored device list into an array so the loop below and other readers of the
        // public singleDevices field see a fixed snapshot.
        singleDevices = new SingleDevice[PreDeviceHelper.getI().getDeviceList().size()];
        PreDeviceHelper.getI().getDeviceList().toArray(singleDevices);

        for (SingleDevice singleDevice: singleDevices){
            // Virtual devices never appear in either list.
            if(singleDevice.getIsVirtual()){continue;}
            if (singleDevice.getType() == 1001 || singleDevice.getType() == 1002 || singleDevice.getType() == 1101  ||
                    singleDevice.getType() == 1102 || singleDevice.getType() == 1103 || singleDevice.getType() == 1104) {
                responseDevices.add(singleDevice);
            } else if (singleDevice.getType() == 4) {
                responseDevices.add(singleDevice);
                triggerDevices.add(singleDevice);
            } else {
                Device device = Device.getInstance(singleDevice.getType());
                // Types with no Device mapping are dropped instead of reaching the switch, which
                // would throw on null.
                if (device == null) {continue;}
                switch (device) {
                    case t1_2:
                    case f1:
                        triggerDevices.add(singleDevice);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 设置界面
     */
    @Override
    public void initView() {
        mTitle = findViewById(R.id.title_string);
        //戴入Fragment
        fragmentManager = getSupportFragmentManager();

        //初始化步骤变化工具
        List<TextView> textViewSet = new ArrayList<TextView>();
        textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_1));
        textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_2));
        textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_3));

        List<ImageView> imageViewSet = new ArrayList<ImageView>();
        imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_1));
        imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_2));
        imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_3));

        stepChange = new SimpleChange(this, textViewSet, R.color.interconnected_line, R.color.text_press) {
            @Override
            public void changeOther(int position) {
                switchFragment(position);
                // Index 0 is never changed; images from index 1 up to the current position get the
                // done image. For position 1, image 1 is marked and image 2 is not.
                for (int i = 1; i < imageViewSet.size(); i++) {
                    if (i <= position) {
                        imageViewSet.get(i).setImageResource(R.mipmap.interconnected_step_1);
                    }else {
                        imageViewSet.get(i).setImageResource(R.mipmap.interconnected_step_2);
                    }
                }
                TextView tv = findViewById(R.id.confirm);
                // Position 2 is the last step, so the button finishes instead of advancing.
                if(position == 2){
                    tv.setText(R.string.add_input_btn_finish);
                }else {
                    tv.setText(R.string.sys_next);
                }
            }
        };
        line = findViewById(R.id.temp);
        line2 = findViewById(R.id.temp2);
    }

    /**
     * 设置按钮
     */
    @Override
    public void initButton() {
        //初始化按钮
        OnClickNoDoubleListener clickListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (v == mConfirm) {
                    if (currentPos != 2) {
                        currentPos += 1;
                        AddActivity.this.stepChange.executeChange(currentPos);
                    } else {
                        // step3Fragment exists here because reaching position 2 ran
                        // switchFragment(2), which creates it.
                        if (step3Fragment.checkInput()) {
                            attemptAdd();
                        }
                    }
                } else if (v.getId() == R.id.back) {
                    goBack();
                }

            }
        };
        mConfirm = findViewById(R.id.confirm);
        mConfirm.setOnClickListener(clickListener);
        findViewById(R.id.back).setOnClickListener(clickListener);
    }

    private void goBack(){
        // On the first step back closes the activity; otherwise it steps back one and keeps
        // currentPos matching.
        if (stepChange.getCurrentPosition() != 0) {
            stepChange.executeChange(stepChange.getCurrentPosition() - 1);
            currentPos--;
        } else {
            finish();
        }
    }

    /**
     * 设置管理。
     */
    @Override
    public void initListView() {
        t1Manage = T1Manage.getInstance(this);
        // The T1 info request in getDeviceInfo replies through this callback.
        t1Manage.setmCallBack(this);
    }

    /**
     * fragment切换
     *
     * @param tab
     */
    private void switchFragment(int tab) {
        // Fragments are hidden rather than removed, so each step keeps what the user entered when
        // moving back and forth.
        if (currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
        }
        switch (tab) {
            case 0:
                if (step1Fragment == null) {
                    step1Fragment = new InterconnectedAddStep1Fragment();
                    // Only step 1 is put on the back stack; the back key itself is routed to
                    // goBack by onKeyDown.
                    fragmentManager.beginTransaction().add(R.id.fragment_layout, step1Fragment)
                            .addToBackStack("step1Fragment")
                            .commit();
                } else {
                    fragmentManager.beginTransaction().show(step1Fragment).commit();
                }
                currentFragment = step1Fragment;
                // line and line2 mark progress: both in the plain colour on step 1, the first
                // highlighted on step 2, both on step 3.
                line.setBackgroundColor(getResources().getColor(R.color.interconnected_line));
                line2.setBackgroundColor(getResources().getColor(R.color.interconnected_line));
                break;
            case 1:
                if (step2Fragment == null) {
                    step2Fragment = new InterconnectedAddStep2Fragment();
                    fragmentManager.beginTransaction().add(R.id.fragment_layout, step2Fragment).commit();
                } else {
                    // On a repeat visit to step 2, an existing step-3 fragment gets setName called
                    // before step 2 is shown again.
                    if(step3Fragment != null){
                        step3Fragment.setName();
                    }
                    fragmentManager.beginTransaction().show(step2Fragment).commit();
                }
                currentFragment = step2Fragment;
                line.setBackgroundColor(getResources().getColor(R.color.addDevice_text));
                line2.setBackgroundColor(getResources().getColor(R.color.interconnected_line));
                break;
            case 2:
                if (step3Fragment == null) {
                    step3Fragment = new InterconnectedAddStep3Fragment();
                    fragmentManager.beginTransaction().add(R.id.fragment_layout, step3Fragment).commit();
                } else {
                    fragmentManager.beginTransaction().show(step3Fragment).commit();
                }
                currentFragment = step3Fragment;
                line.setBackgroundColor(getResources().getColor(R.color.addDevice_text));
                line2.setBackgroundColor(getResources().getColor(R.color.addDevice_text));
                break;
            default:
                break;
        }
    }

    /**
     * 开始添加联动事件
     */
    private void attemptAdd() {
        showProgressDialog(getString(R.string.t1_operation_sending), true);
        // Needs fittingArrayList filled by filterFitting, which happens after a trigger device is
        // chosen in step 1.
        int triggerDeviceId = triggerDevices.get(selectTriggerPosition).getDeviceId();
        InterconnectedManage.TRIGGER trogger = InterconnectedManage.TRIGGER.alarm;
        int hisPartId = -1;

        // Every entry except the last is a real part: its string part id is parsed to an int and
        // the trigger comes from the chosen action and the part type.
        if (selectT1FittingPosition != fittingArrayList.size() - 1) {
            T1Fitting hisFitting = fittingArrayList.get(selectT1FittingPosition);
            hisPartId = Integer.parseInt(hisFitting.getDevicePartId());
            trogger = InterconnectedManage.getFittingConditionEnum(selectT1FittingAction, hisFitting.getType());
        }

        int leDeviceId = responseDevices.get(selectResponsePosition).getDeviceId();
        InterconnectedManage.RESPONSE response = InterconnectedManage.getResponseActionEnum(selectResponseAction, responseDevices.get(selectResponsePosition));

        Interconnected interconnected = new Interconnected();
        interconnected.setName(name);
        interconnected.setTriggerDeviceId(triggerDeviceId);
        interconnected.setTriggerPartId(hisPartId);
        interconnected.setTrigger(trogger);
        interconnected.setResponseDeviceId(leDeviceId);
        interconnected.setResponse(response);

        // Milliseconds become seconds since midnight of the epoch day, so the time of day is taken
        // in UTC. Example: 01:30 UTC is 5 400 000 ms, 5400 s, which stays 5400 after the modulo.
        long linkStart = startTime.getTime();
        linkStart /= 1000;
        linkStart = linkStart % (24 * 60 * 60);
        interconnected.setLinkStart((int) linkStart);

        long linkEnd = endTime.getTime();
        linkEnd /= 1000;
        linkEnd = linkEnd % (24 * 60 * 60);
        interconnected.setLinkEnd((int) linkEnd);

        interconnected.setLinkStartRepeat(selectStart);

        InterconnectedManage manage =InterconnectedManage.getInstance(this);
        // The add result comes back to onManageListener with the add action as origin.
        manage.setmCallBack(this);
        manage.add(interconnected);
    }


    @Override
    public void onManageListener(int managerResult, int actionOrigin, Object arg) {
        dismissProgressDialog();

        // -4 is handled as a network failure: only a toast is shown and nothing else changes.
        if(managerResult == -4){
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            return;
        }

        // Origin 4 rebuilds the fitting list from T1Manage.t1Fittings and tells step 1 the device
        // selection is done, as the f1 branch of onActivityResult does without a request.
        if (actionOrigin == 4) {
            filterFitting();
            step1Fragment.selectDeviceComplete();
        } else if (actionOrigin == InterconnectedManage.ACTION.add.ordinal()) {
            // For the add action arg is a Boolean success flag; only success closes the wizard.
            if ((boolean) arg) {
                Tt.show(this, getString(R.string.add_success));
                finish();
            } else {
                showWarningMessage(getString(R.string.t1_operation_failed));
            }
        }
    }


    /**
     * 获取引用fragment的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Each step fragment tags its result with an action string, which selects the field to
            // update.
            switch (data.getAction()) {
                case "step1Fragment.selectT1":
                    int select = data.getIntExtra("select", 0);
                    selectTriggerPosition = select;
                    // Clearing the shared fittings keeps filterFitting from reusing parts of a
                    // previously selected device.
                    T1Manage.t1Fittings = null;
                    Device device = Device.getInstance(triggerDevices.get(select).getType());

                    // T1-type devices need their parts fetched first and finish in
                    // onManageListener; f1 finishes at once, so its list holds only the
                    // whole-device entry.
                    switch (device) {
                        case t1_2:
                        case t1_3:
                        case lht201:
                            getDeviceInfo(select);
                            break;
                        case f1:
                            filterFitting();
                            step1Fragment.selectDeviceComplete();
                            break;
                        default:
                            break;
                    }
                    step1Legal |= 0x01;
                    break;
                case "step1Fragment.selectCondition":
                    selectT1FittingAction = data.getIntExtra("select", 0);
                    step1Fragment.refreshAction();
                    break;
                case "step1Fragment.selectTime":
                    // Missing extras keep the current values, since the defaults passed are the
                    // fields' own values.
                    startTime.setTime(data.getLongExtra("startTime", startTime.getTime()));
                    endTime.setTime(data.getLongExtra("endTime", endTime.getTime()));
                    selectStart = data.getIntExtra("selectStart", selectStart);
                    step1Legal |= 0x02;
                    break;
                case "step2Fragment.selectCondition":
                    selectResponseAction = data.getIntExtra("select", 0);
                    step2Fragment.refreshAction();
                    break;
                default:
                    break;
            }
            // Runs after every result, so the confirm button reappears as soon as both step-1 bits
            // are set.
            checkStepLegal();
        }
    }

    private void checkStepLegal() {
        if(this.step1Legal == 0x3) {
            mConfirm.setVisibility(View.VISIBLE);
        } else {
            mConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * 根据设备位置来获取设备对象。
     * @param position
     */
    private void getDeviceInfo(int position) {
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        t1Manage.setmCallBack(this);
        // The reply arrives in onManageListener, where the progress dialog is dismissed.
        t1Manage.getT1Info(String.valueOf(triggerDevices.get(position).getDeviceId()));
    }

    /**
     * 获取过滤后的部件列表
     */
    private void filterFitting() {
        SingleDevice selectDevice = triggerDevices.get(selectTriggerPosition);
        Device device = Device.getInstance(selectDevice.getType());

        ArrayList<T1Fitting> fittings = new ArrayList<>();
        // The copy keeps later changes to the shared static list from altering this wizard's list.
        if (T1Manage.t1Fittings != null) {
            fittings.addAll(T1Manage.t1Fittings);
        }

        // This whole-device entry is appended last, which attemptAdd relies on; its type is the
        // device value with bit 0x100 set, so a value of 0x02 becomes 0x102.
        T1Fitting t1Fitting = new T1Fitting();
        t1Fitting.setName(selectDevice.getName());
        t1Fitting.setType(device.getValue() | 0x100);
        fittings.add(t1Fitting);

        this.fittingArrayList = fittings;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key to goBack, so it steps back through the wizard instead of
        // leaving or popping fragments.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from the shared InterconnectedManage instance so later replies don't reach this
        // destroyed activity.
        InterconnectedManage.getInstance(this).setmCallBack(null);
    }
}
