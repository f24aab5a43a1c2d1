/*
 * Settings screen for the camera currently held by FoscamDeviceManager. It shows the camera's name
 * and a type-based icon, and offers rename, admin-account editing, time sync, volume and delete.
 * Volume and time sync go through the presenter, which answers through the view-contract
 * callbacks; time-sync results also arrive as SyncLocalTimeEvent on the EventBus, which is
 * registered only between onResume and onPause. Deletion calls HttpUtil directly with request code
 * 1111, and its outcome comes back through onSuccess and onError. The selector works in steps of 0
 * to 5, while the camera's volume is that step times 20, so 0 to 100.
 */
package com.peldetro.p2p.foscam.ipcsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.RequestCode;
import com.peldetro.p2p.foscam.event.SyncLocalTimeEvent;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.NumberSelector;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoscamIpcSettingActivity extends MyBaseActivity
    implements NumberSelector.OnNumberListener, FoscamDeviceSettingContract.FoscamDeviceSettingView,
    HttpUtil.OnHttpCallback {
  private static final String TAG = "FoscamIpcSettingActivity";

  private TextView mCustomizedActionbarTitle = null;
  private NumberSelector mVolumeSelector = null;
  private int mLastVolume = 0; // set IPC 储存原音量，当设置音量不成功重新设置显示原音量   Set original audio volume for IPC, when the set volume is not successful, reset the display to original audio volume
  private int mCurrentVolume = 0;  //set IPC 音量  Set IPC volume
  private FoscamDeviceSettingContract.FoscamDeviceSettingPresenter mFoscamDeviceSettingPresenter;
  private TextView mFoscamIpcSettingDelete = null;
  private TextView mDevName = null;
  /**
   * Checked before the delete confirmation is shown; the delete success and failure callbacks set
   * it back to false.
   */
  private boolean                    isDeling         = false;
  private ImageView mIpcIcon;
  public FoscamIpcSettingActivity() {
    layoutResID = R.layout.activity_foscam_ipcsetting;
    onCreateFlag = true;
  }
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.initActivity();
    initView();
  }

  @Override protected void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
    // A new presenter is built on every resume, after the bus is registered, so any clicks that
    // follow use this instance.
    mFoscamDeviceSettingPresenter = new FoscamDeviceSettingPresenter(this);
    // When offline, the volume read is skipped, but the presenter and the bus registration are
    // already in place.
    if (!NetControl.isNetworkAvailable(this)){
      Tt.show(this,getString(R.string.netException));
      return;
    }
    // set音量从IPC同步到界面  Set the volume from IPC to the interface
    sycAudioVolumeFromIPC();
  }

  @Override public void initView() {
    OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
      @Override public void onNoDoubleClick(View v) {
        // The back button is exempt from the network check, so the user can always leave the
        // screen while offline.
        if (!NetControl.isNetworkAvailable(FoscamIpcSettingActivity.this)&&v.getId() != R.id.customizedActionbarUpback){
          Tt.show(FoscamIpcSettingActivity.this,getString(R.string.netException));
          return;
        }
        switch (v.getId()) {
          case R.id.customizedActionbarUpback:
            finish();
            break;
          case R.id.foscamIpcSettingDelete:// IP摄像机设置_删除_Text is Clickable
            handlerDeviceDel();
            break;
          case R.id.foscamLayoutDeviceSettingRename:
            goRename();
            break;
          case R.id.foscamLayoutDeviceSettingModifyAdmin:
            goModifyAdminAccount();
            break;
          case R.id.foscamLayoutDeviceSettingSycTime:
            showSyncTimeLoadingAnim();
            mFoscamDeviceSettingPresenter.setSystemTime();
            break;
        }
      }
    };

    // 返回按钮  Back button
    findViewById(R.id.customizedActionbarUpback).setOnClickListener(listener);
    // Customized Actionbar标题  Customized Actionbar title
    mCustomizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
    mCustomizedActionbarTitle.setText(getResources().getString(R.string.Foscam_Setting_Title));

    mFoscamIpcSettingDelete = (TextView) findViewById(R.id.foscamIpcSettingDelete);
    mFoscamIpcSettingDelete.setOnClickListener(listener);

    findViewById(R.id.foscamLayoutDeviceSettingRename).setOnClickListener(listener);
    mDevName=(TextView)findViewById(R.id.foscamDeviceSettingName);
    // The name is read once here; after a rename it is refreshed from the result in
    // onActivityResult.
    mDevName.setText(FoscamDeviceManager.getInstance().getmFoscamDevice().getName());

    findViewById(R.id.foscamLayoutDeviceSettingModifyAdmin).setOnClickListener(listener);
    findViewById(R.id.foscamLayoutDeviceSettingSycTime).setOnClickListener(listener);

    // 音量调节  volume adjustment
    mVolumeSelector = (NumberSelector) findViewById(R.id.volume_selector);

    // Combined with the ×20 scaling in onNumberChange and setAudioVolume, selector value 5
    // corresponds to camera volume 100.
    mVolumeSelector.setValues(0, 5, 1);
    mVolumeSelector.setNumberListener(this);
    mIpcIcon=(ImageView)findViewById(R.id.ipc_ico);
    // Any type other than these two keeps the icon set in the layout.
    switch (FoscamDeviceManager.getInstance().getmFoscamDevice().getType()){
      case 1103:
        mIpcIcon.setImageResource(R.mipmap.device_foscam_ptz_icon);
        break;
      case 1104:
        mIpcIcon.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
        break;
      default:
        break;
    }
  }


  // -----------------------摄像机删除----------------------------------------------------------------
  private void handlerDeviceDel(){
    if (isDeling) return;
    // Only the confirm button is wired; on confirm the manager is released and then an HTTP DELETE
    // is sent to devices/<deviceId> with the session token.
    showConfirmMessage(R.string.t1_delete_remind,
        new DialogInterface.OnClickListener[] { (dialog, which) -> {
          FoscamDeviceManager.getInstance().overallRelease();
          HttpUtil httpUtil = HttpUtil.getI();
          // Routes the reply to onSuccess or onError below, where code 1111 identifies this delete
          // request.
          httpUtil.setEntireCallback(this);
          httpUtil.Del("devices/" + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId()
              , null, 1111 ,
              MySampleDate.get().getToKen());
        } });
  }
  private void setDeviceDeletingUI() {
    mFoscamIpcSettingDelete.setText(getString(R.string.Deling));
  }

  @Override public void setDeviceDeleteSuccessUI() {
    isDeling = false;
    Toast.makeText(this, this.getResources().getString(R.string.DelSuccess), Toast.LENGTH_SHORT)
        .show();
    mFoscamIpcSettingDelete.setText(getResources().getString(R.string.DelDevice));
  }

  @Override public void setDeviceDeleteFailUI()  {
    isDeling = false;
    Toast.makeText(this, this.getResources().getString(R.string.DelFail), Toast.LENGTH_SHORT)
        .show();
  }

  @Override protected void onPause() {
    EventBus.getDefault().unregister(this);
    super.onPause();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * @Name onKeyDown.
   * @Description 判断返回键，结束当前的Activity . Judgment return key, end the current Activity
   * @Return boolean.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returns true for every key code, so no key event reaches the base class; only back also
    // finishes the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Lg.e(TAG,"onKeyDown()");
      finish();
    }
    return true;
  }

  @Override public void initListView() {

  }

  @Override public void initButton() {

  }

  @Override public void setAudioVolume(int volume) {
    // Integer division turns the camera value into a selector step, for example 60 becomes 3 and
    // 79 also becomes 3; both saved values are set to that step.
    mVolumeSelector.setCurrentValue(volume / 20);
    mCurrentVolume = volume / 20;
    mLastVolume = mCurrentVolume;
  }

  @Override public void getAudioVolumeFailed(String errMsg) {
    Tt.show(this, errMsg);
    // 获取音量失败，重置为上次保存的值  Failed to get volume, reset to last saved value
    mVolumeSelector.setCurrentValue(mCurrentVolume);
  }

  @Override public void getAudioVolumeSuccess() {

  }

  @Override public void setAudioVolumeSuccess() {
    // Records the current step as the value to fall back to if a later set fails.
    mLastVolume = mCurrentVolume;
  }

  @Override public void setAudioVolumeFailed(String errMsg) {
    Tt.show(this, errMsg);
    // 设置音量失败，重置为上次保存的值  Failed to set volume, reset to last saved value
    mVolumeSelector.setCurrentValue(mLastVolume);
  }

  @Override public void showSyncTimeLoadingAnim() {
    super.showCustomProgressDialog();
  }

  @Override public void setSyncTimeSuccessUI() {
    super.dismissCustomProgressDialog();
    Tt.show(this, getResources().getString(R.string.Foscam_SyncTimeSuccess));
  }

  @Override public void setSyncTimeFailedUI() {
    super.dismissCustomProgressDialog();
    Tt.show(this, getResources().getString(R.string.Foscam_SyncTimeFailure));
  }

  private void goRename() {
    Intent intent = new Intent(this, FoscamRenameActivity.class);
    startActivityForResult(intent, RequestCode.RequestCode_FoscamDevSetting_Rename);
  }
  private void goModifyAdminAccount() {
    Intent intent = new Intent(this, FoscamModifyAdminAccountActivity.class);
    startActivity(intent);
  }
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode==RequestCode.RequestCode_FoscamDevSetting_Rename){
      if(data==null) return;
      // The rename screen's result is accepted only when its action is "IPCRenameDevice"; the new
      // name is in the "DeviceName" extra.
      if(data.getAction().equals("IPCRenameDevice")) mDevName.setText(data.getStringExtra("DeviceName"));
      return;
    }
  }

  @Override public void onNumberChange(int value) {
    // Converts the selector step to the camera's scale, for example step 3 is sent as 60.
    sycAudioVolumeToIPC(value * 20);
  }

  /**
   * @Name sycAudioVolumeFromIPC.
   * @Description 从IPC获取音量. Get the volume from IPC
   * @Return void.
   */
  private void sycAudioVolumeFromIPC() {
    mFoscamDeviceSettingPresenter.getAudioVolume();
  }

  /**
   * @Name sycAudioVolumeToIPC.
   * @Description 同步音量到IPC. Synchronous volume to IPC
   * @Param audioVolume audioVolume.
   * @Return void.
   */
  private void sycAudioVolumeToIPC(int audioVolume) {
    mFoscamDeviceSettingPresenter.setAudioVolume(audioVolume);
  }

  @Override public void onSuccess(int result,String backMessage,int requestCode) {
    // A successful delete opens HnActivity; this screen is not finished here.
    if(requestCode==1111){
      Intent intent = new Intent();
      intent.setClass(FoscamIpcSettingActivity.this, HnActivity.class);
      startActivity(intent);
    }

  }

  @Override public void onError(int result,String backMessage,int requestCode){
    if(requestCode==1111){
      Toast.makeText(FoscamIpcSettingActivity.this, backMessage, Toast.LENGTH_SHORT).show();
      Lg.e(TAG,"result = "+backMessage);
    }
  }

  /**
   * Delivered on the main thread, so the progress dialog and toasts can be touched directly;
   * result codes other than 0 and 1 are ignored and leave the dialog showing.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onSyncLocalTimeEvent(
      SyncLocalTimeEvent event) {
    if(event ==null){
      return ;
    }
    // 0: 同步成功  success, 1: 同步失败  failure
    switch (event.getSycResult()){
      case 0:
        setSyncTimeSuccessUI();
        break;
      case 1:
        setSyncTimeFailedUI();
        break;
      default:
        break;
    }
  }

}
