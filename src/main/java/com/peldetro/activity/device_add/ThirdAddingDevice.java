/*
 * Adds a camera by sending the phone's Wi-Fi credentials to it, then registering it to the user's
 * cloud account, and shows each stage on screen. onCreate reads the raw serial and Wi-Fi name and
 * password from the Intent and derives the Ezviz serial and verification code. init then starts
 * Wi-Fi configuration with a discovery listener and, at the same time, a state inquiry whose
 * replies go to StateHandler. StateHandler chains inquiry success into the add request, and add
 * success into an account sync POST. Every outcome ends in updateActivity, which sets the tip, the
 * button label and the isReTry/isSubmiting flags that onClick reads to choose between retrying and
 * going home.
 */
package com.peldetro.activity.device_add;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.control.DeviceControl;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.widget.MySampleDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThirdAddingDevice extends MyBaseActivity implements View.OnClickListener ,DeviceControl.OnDeviceListing,HttpUtil.OnHttpCallback{

    private static String TAG = "ThirdAddingDevice";

    //设备Wifi名称
    private String mWi_FiID;
    //设备Wifi密码
    private String mWi_FiPassword;
    //设备序列号
    private String mDeviceSerialNumber;
    /**
     * Result map kept from onResult, stored only when the result code is 0.
     */
    private HashMap<String,String> mDevMap;

    /**
     * Set once a WIFI state is seen for this camera's serial; a PLAT state is ignored until this
     * is true.
     */
    private boolean isOnWifi = false;
    private boolean isOnPlat = false;
    /**
     * Chosen by updateActivity: when true the button restarts configuration, otherwise it returns
     * to the home activity.
     */
    private boolean isReTry = false;
    /**
     * Set only by the AlreadlyAddState outcome and read by handlerButton.
     */
    private boolean isAddDeviceSuccess = false;
    /**
     * True while a retry is running so repeated presses are ignored; each final outcome in
     * updateActivity clears it, while the WIFI and PLAT progress steps leave it set.
     */
    private boolean isSubmiting = false;

    private String mEzvizDevSerial;
    private String mEzvizDevVerif;

    private TextView mTitleString;
    private TextView tvTip1;
    private TextView tvButton;

    //转换动画
    private SimpleChange change;

    //萤石云设备处理类
    private EzDeviceHelper mControl;

    /**
     * Created with the activity, so runnables posted here from discovery callbacks run on the
     * thread that owns the views.
     */
    protected Handler preHandler = new Handler();

    /**
     * Sets the inherited layout and create flag before onCreate runs.
     */
    public ThirdAddingDevice(){
        layoutResID = R.layout.adding_third;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        initActivity();

        //从 Intent 获取参数
        Intent intent = getIntent();
        // Without an Intent the serial and Wi-Fi fields stay null.
        if (intent != null){

            mDeviceSerialNumber = intent.getStringExtra("DeviceSerialNumber");
            mWi_FiID = intent.getStringExtra("WifiID");
            mWi_FiPassword = intent.getStringExtra("WifiPassword");

            // Both Ezviz values come from the one raw serial string; the serial is later matched
            // against discovered devices and the verification code is sent with the add request.
            mEzvizDevSerial = EzDeviceHelper.getEzvizDeviceSerial(mDeviceSerialNumber);
            mEzvizDevVerif = EzDeviceHelper.getEzvizDeviceVerificatin(mDeviceSerialNumber);
        }

        Lg.i(TAG,"Ez序列号 :"+mEzvizDevSerial);
        Lg.i(TAG,"Ez验证码 :******");
        Lg.i(TAG,"WifiID :"+mWi_FiID);
        Lg.i(TAG,"WifiPassword :******");

        // Must run after the Intent is read, because it needs the serial for the model images and
        // the Wi-Fi fields to start configuration.
        init();
    }

    private void init(){
        mControl = EzDeviceHelper.getI(this);
        tvTip1 = (TextView) findViewById(R.id.thirdAddingDevice_tvTip1);
        tvButton = (TextView)findViewById(R.id.thirdAddingDevice_tvButton);

        findViewById(R.id.thirdAddingDevice_BackLeft).setOnClickListener(this);
        //设置设备图片
        ImageView imv = (ImageView) findViewById(R.id.thirdAddingDevice_ipcLogo);

        // Both checks run, so a model string containing both markers ends with the C2C images; a
        // model matching neither keeps the layout's default images.
        String devicemodel = EzDeviceHelper.getEzvizDeviceModel(mDeviceSerialNumber);
        ImageView iv2 = (ImageView) findViewById(R.id.add_device_pic);
        ImageView iv3 = (ImageView) findViewById(R.id.add_device_pic2);
        if(devicemodel.contains("CS-C6")){
            imv.setImageResource(R.mipmap.ipc_c6);
            iv2.setImageResource(R.mipmap.ipc_c6);
            iv3.setImageResource(R.mipmap.ipc_c6);
        }

        if(devicemodel.contains("CS-C2C")){
            imv.setImageResource(R.mipmap.ipc_c2c);
            iv2.setImageResource(R.mipmap.ipc_c2c);
            iv3.setImageResource(R.mipmap.ipc_c2c);
        }

        tvButton.setOnClickListener(this);

        startConfigEzDeviceWifi();
    }

    /**
     * Starts DeviceControl with the same credentials and registers this activity so its reply
     * arrives in onResult.
     */
    private void setDeviceWifi(){
        DeviceControl con = DeviceControl.Maker();
        con.startDevice(this, mWi_FiID, mWi_FiPassword);
        con.setOnDeviceListing(this);
    }

    /**
     * Used for the first attempt and for every retry; each call gives configuration a new
     * discovery listener and the inquiry a new StateHandler.
     */
    private void startConfigEzDeviceWifi(){

        EzDeviceHelper.setWifi(mWi_FiID, mWi_FiPassword);
        EzDeviceHelper.configWifi(this, new MyDeviceDiscoveryListener());

        inquiryEvzizDevState();
    }

    /**
     * Reply to the syncAccount POST; it is only logged, and the screen does not change.
     */
    @Override
    public void onSuccess(int requestCode, String Msg, int eventCode) {

        EnumEvent event = EnumEvent.intMapValue(eventCode);

        Lg.i(TAG,"onSuccess :"+event);

        switch (event) {
            case SyncAccountEvent:
                Lg.i(TAG,"Sync success! ");
                break;
            default:
                break;
        }
    }

    /**
     * Failure of the sync POST; as with success, only logged.
     */
    @Override
    public void onError(int resultCode, String resultMsg, int eventCode) {
        Lg.e(TAG, "同步失败" + resultCode);

        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG,"onError :"+event);

        switch (event) {
            case SyncAccountEvent:
                Lg.i(TAG,"Sync fail ! ");
                break;
            default:
                break;
        }
    }

    /**
     * Carries a DeviceInfo from the discovery callback onto preHandler, where run casts it back
     * and parses it.
     */
    protected class MmRunnable implements Runnable{
        private Object object;

        public MmRunnable(Object object){
            this.object = object;
        }

        @Override
        public void run() {
            parseEzDeviceInfo((DeviceInfo) object);
        }
    }

    /**
     * Reports with no info or no state, or whose serial differs from the derived Ezviz serial, are
     * dropped. A WIFI report shows the first progress tip and sets isOnWifi; a later PLAT report
     * shows the cloud tip. For the sequence PLAT, WIFI, PLAT, only the second and third reports
     * update the screen.
     */
    private void parseEzDeviceInfo(DeviceInfo object){

        Lg.i(TAG, "解析Ez 设备信息");

        //1、WiFi 设置成功
        EnumEvent event = EnumEvent.WiFiSetSuccess;
        DeviceInfo deviceInfo = object;

        if (deviceInfo == null || deviceInfo.getState() == null) {
            return;
        }
        Lg.i(TAG, "SerialNo：" + deviceInfo.getSerialNo());
        Lg.i(TAG, "Stat    :" + deviceInfo.getState().name());

        //判断设备序列号是否相等
        if (!mEzvizDevSerial.equals(deviceInfo.getSerialNo())) {
            return;
        }
        //2、Wifi
        if ("WIFI".equals(deviceInfo.getState().name())) {
            event = EnumEvent.WiFiSetSuccess;
            updateActivity(event.getEventCode());
            isOnWifi = true;
        }

        if (isOnWifi && "PLAT".equals(deviceInfo.getState().name())){
            event = EnumEvent.PLATRegisterSuccess;
            // WiFi->PLAT
            updateActivity(event.getEventCode());
        }
    }

    /**
     * Maps the code back to an event and applies one outcome. Outcome branches show the button and
     * clear isSubmiting; those with retry set isReTry and show the back arrow, while the others
     * send the user home through a dialog.
     */
    private void updateActivity(int stateValuer){
        Lg.i(TAG, "更新当前Activity state valuer:" + stateValuer);

        EnumEvent event = EnumEvent.intMapValue(stateValuer);

        Lg.i(TAG, "更新当前Activity event:" + event);

        switch (event) {
            // Progress steps only change the tip; the button and flags keep their values.
            case WiFiSetSuccess://链接到设备成功
                tvTip1.setText(R.string.addingDevice_Third_tip1_2);
                break;
            case PLATRegisterSuccess://通知云服务器成功
                tvTip1.setText(R.string.addingDevice_Third_tip2_2);
                break;
            // Uses mTitleString and change, assigned in initView, and switches to panel 1, the
            // confirm panel in initView's list.
            case AddSuccess://添加成功
                tvTip1.setText(getResources().getString(R.string.addingDevice_success));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                mTitleString.setText(R.string.add_title);
                change.executeChange(1);
                break;
            // Treated as success: the button reads Finish and handlerButton would go home instead
            // of reconfiguring.
            case AlreadlyAddState://添加成功（自己账号中已经添加过此设备。）
                isAddDeviceSuccess = true;

                tvTip1.setText(getResources().getString(R.string.addingDevice_Third_tip3_3));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.Finish));
                isSubmiting = false;
                isReTry = false;

                showCancelAddWarning(R.string.addingDevice_Third_tip3_3);
                break;
            case FindDeviceError120022://当前设备被其他用户添加
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_LineAndOthenAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;

                showCancelAddWarning(R.string.addingDeviceThird_LineAndOthenAdd);
                break;
            case FindDeviceResult120020://在线并且被自己添加
            case FindDeviceResult20020:
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_LineAndSelfAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;

                showCancelAddWarning(R.string.addingDeviceThird_LineAndSelfAdd);
                break;
            case FindDeviceResult120029://离线并且被自己添加
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_offLineAndSelfAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;

                showCancelAddWarning(R.string.addingDeviceThird_offLineAndSelfAdd);
                break;
            case FindDeviceResult120024://离线并且被其他用户添加
            case AddEzDeviceFailCode120024: // same code; intMapValue(120024) returns this constant
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_offLineAndOthenAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;

                showCancelAddWarning(R.string.addingDeviceThird_offLineAndOthenAdd);
                break;
            // Offline and not yet added can be retried, so the button reads retry and the back
            // arrow returns.
            case FindDeviceResult120023://离线并且没被添加
                tvTip1.setText(getResources().getString(R.string.OffLineAndNotAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;

                showCancelAddWarning(R.string.OffLineAndNotAdd);
                break;
            // Unlike the other outcomes, this dialog finishes the activity rather than opening the
            // home activity.
            case FindDeviceError120012://添加设备出错
            case FindDeviceError20012://添加失败
                tvTip1.setText(getResources().getString(R.string.AddDeviceFail));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;

                showWarningMessageWithoutCancel(
                        R.string.AddDeviceFail,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                break;
            case FindDeviceResult120002:
                tvTip1.setText(getResources().getString(R.string.AddDeviceFail120002));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;

                showCancelAddWarning(R.string.AddDeviceFail120002);
                break;
            case FindDeviceResult10000:
                tvTip1.setText(getResources().getString(R.string.unstableNet));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;

                showCancelAddWarning(R.string.unstableNet);
                break;
            default:
                break;
        }
    }

    /**
     * Stops configuration so discovery does not keep reporting after the screen is gone.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
       //设备配网，停止事件
        Lg.i(TAG,"onDestroy");
        EzDeviceHelper.stopEzvizConfigWifi();
    }

    //查询设备状态
    private void inquiryEvzizDevState(){
        Lg.i(TAG,"inquiry Evziz Dev State");
        mControl.InquiryEZCameraInfo(mEzvizDevSerial,new StateHandler());
    }

    /**
     * The confirm-panel button and the tip button share one handler.
     */
    @Override
    public void onClick(View view){
        switch (view.getId()){
            //添加失败 - 确认
            case (R.id.add_button2):
            case (R.id.thirdAddingDevice_tvButton):

                if (isSubmiting) {
                    return;
                }
                // A retry hides the button and back arrow and shows the loading text until
                // updateActivity reports a new outcome.
                if (isReTry) {
                    tvButton.setVisibility(View.GONE);
                    isSubmiting = true;
                    startConfigEzDeviceWifi();
                    tvTip1.setText(getString(R.string.hard_loading));
                    findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.GONE);
                } else {
                    backMainActivity();
                }
                break;
            // The back arrow only closes this activity.
            case (R.id.thirdAddingDevice_BackLeft):
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Turns inquiry and add replies into screen updates. Inquiry success passes this same handler
     * to addEzvizDevice, so the add result returns here as AddEzDeviceSuccess or AddEzDeviceFail.
     * Add success shows the success panel and then starts the account sync.
     */
    private class StateHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            Lg.i(TAG,"StateHandler msg what:"+ msg.what);

            EnumEvent event = EnumEvent.intMapValue(msg.what);

            Lg.i(TAG,"Message :"+event);

            super.handleMessage(msg);
            switch (event){
                case FindDeviceError120012:
                case FindDeviceError20012:
                    Lg.e(TAG,"添加失败 :"+msg.what);
                    updateActivity(msg.what);
                    break;
                case FindDeviceResult120002:
                    Lg.e(TAG,"设备不存在！");
                    updateActivity(msg.what);
                    break;
                case InquiryEZCameraInfoSuccess:
                    Lg.i(TAG,"查询设备状态成功，进行IPC添加");
                    mControl.addEzvizDevice(mEzvizDevSerial,mEzvizDevVerif,this);
                    break;
                case AddEzDeviceSuccess:
                    Lg.i(TAG,"添加设备成功 ！");
                    updateActivity(EnumEvent.AddSuccess.getEventCode());

                    syncAccount();

                    break;
                case AddEzDeviceFail:
                    Lg.e(TAG,"添加Ez设备失败！");
                    updateActivity(EnumEvent.FindDeviceError20012.getEventCode());
                    break;
                // The failure carries its result code as text in msg.obj; it is parsed and passed
                // on so updateActivity picks the matching outcome.
                case InquiryEZCameraInfoFail:
                    Lg.e(TAG,"查询IPC失败！");
                    updateActivity(Integer.parseInt(msg.obj.toString()));
                    break;
                default:
                    Lg.e(TAG,"其它what :"+msg.what);
                    Lg.e(TAG,"其它obj :"+msg.obj);
                    // A rejected add arrives with the SDK's error code as what: a code with a
                    // result of its own shows it, any other code shows the add failure.
                    updateActivity(event == EnumEvent.NoEvent ? EnumEvent.FindDeviceError20012.getEventCode() : msg.what);
                    break;
            }
        }
    }

    /**
     * Only found devices are acted on; lost devices and errors are only logged.
     */
    public class MyDeviceDiscoveryListener implements DeviceDiscoveryListener {
        @Override
        public void onDeviceLost(DeviceInfo deviceInfo) {
            Lg.i(TAG,"发现设备丢失 :"+deviceInfo.getState().name());
        }

        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            Lg.i(TAG,"发现到设备:"+deviceInfo.getState().name());
            // Posting moves parsing onto preHandler's thread, where the views may be changed.
            preHandler.post(new MmRunnable(deviceInfo));
        }

        @Override
        public void onError(String s, int i) {
            Lg.i(TAG,"查找设备出错 ："+ s);
        }
    }

    /**
     * DeviceControl reply; the map is kept and the tip font reset only when resultCode is 0.
     */
    @Override
    public void onResult(int resultCode, HashMap<String,String> result){
        Lg.i(TAG,"result:"+result.toString());

        if (resultCode==0) {
            mDevMap = result;
            tvTip1.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Goes home after an already-added result; otherwise starts configuration again.
     */
    private void handlerButton(){
        if(isAddDeviceSuccess){
            backMainActivity();
            return ;
        }
        reSetWifi();
    }

    /**
     * SINGLE_TOP reuses HnActivity if it is already on top; this activity is not finished here.
     */
    private void backMainActivity(){
        Intent intent = new Intent(this,HnActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void reSetWifi(){
        startConfigEzDeviceWifi();
    }

    /**
     * Posts the stored login account as tel, with the saved token, to the sync endpoint. The
     * callback is registered before the POST so the reply, tagged with the SyncAccountEvent code,
     * reaches onSuccess or onError.
     */
    private void syncAccount(){
        Lg.i(TAG," 开始同步");
        MySampleDate date = MySampleDate.get();
        String account = date.getStringValue("LoginAccount");
        HashMap<String ,String > map = new HashMap<>();
        map.put("tel",account);
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Post("ysyun/sync",map,EnumEvent.SyncAccountEvent.getEventCode(),MySampleDate.get().getToKen());
    }

    /**
     * Android reports the SSID wrapped in quotes when it decodes as text, so "Home" in quotes
     * becomes Home. With Wi-Fi off, a dialog that closes the activity is shown and an empty name
     * is returned.
     */
    private String getSsid(){ //获取手机当前连的wifi
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if(wifiManager.isWifiEnabled()){
            String wifiId = wifiManager.getConnectionInfo().getSSID();
            if (wifiId.startsWith("\"") && wifiId.endsWith("\"")){
                wifiId = wifiId.substring(1,wifiId.length() - 1);
            }
            return wifiId;

        }else {

            showWarningMessage(R.string.add_wifi_disable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            return "";
        }
    }

    /**
     * Shows the phone's current network name and the loading title, and builds the two-panel
     * switcher that updateActivity and initListView drive.
     */
    @Override
    public void initView() {
        ((TextView)findViewById(R.id.wifi_name2)).setText(getString(R.string.add_ing, getSsid()));
        mTitleString = (TextView)findViewById(R.id.title_string);
        mTitleString.setText(R.string.hard_loading);

        final List views = new ArrayList<>();
        views.add(findViewById(R.id.add_anim));
        views.add(findViewById(R.id.add_confirm));

        // Index 0 is the animation panel and 1 the confirm panel; changeOther hides every panel
        // except the chosen one, so only one is visible at a time.
        change = new SimpleChange(this, null, 0, 0) {
            @Override
            public void changeOther(int nowIndex) {
                for (int i=0; i<views.size(); i++) {
                    if (i != nowIndex) {
                        ((View) views.get(i)).setVisibility(View.GONE);
                    }
                }
                ((View)views.get(nowIndex)).setVisibility(View.VISIBLE);

            }
        };
    }

    @Override
    public void initButton() {
        findViewById(R.id.add_button2).setOnClickListener(this);
    }

    /**
     * The cast needs add_connect_anim's drawable to be an AnimationDrawable. The screen starts on
     * the animation panel.
     */
    @Override
    public void initListView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.add_progress_anim);
        findViewById(R.id.temp).startAnimation(animation);

        ImageView iv = (ImageView) findViewById(R.id.add_connect_anim);
        ((AnimationDrawable)iv.getDrawable()).start();

        change.executeChange(0);
    }

    /**
     * The dialog has no cancel choice; confirming opens the home activity.
     */
    public void showCancelAddWarning(int msgID){
        showWarningMessageWithoutCancel(msgID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                backMainActivity();
            }
        });
    }
}
