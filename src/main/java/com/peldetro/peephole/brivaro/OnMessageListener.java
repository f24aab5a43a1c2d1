/*
 * Receives ICVSSListener callbacks and routes each JSON message by its "method" field. Gson turns
 * the message into the matching event class, which is then posted on the default EventBus. Login
 * replies with code 4000 also set BrivaroManager.isLogin and request the device list. Device-list
 * replies store the list and record the uid of the manager's current device in
 * BrivaroManager.dynamicUid. A disconnect logs the user out, and messages with an empty or unknown
 * method are dropped.
 */
package com.peldetro.peephole.brivaro;

import android.text.TextUtils;
import android.util.Log;

import com.brivaro.icvss.api.ICVSSListener;
import com.google.gson.Gson;
import com.peldetro.helper.Lg;
import com.peldetro.peephole.brivaro.event.AddDeviceResultEvent;
import com.peldetro.peephole.brivaro.event.AddRequestEvent;
import com.peldetro.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.peldetro.peephole.brivaro.event.DeviceListEvent;
import com.peldetro.peephole.brivaro.event.LoginEvent;
import com.peldetro.peephole.brivaro.event.RemoteRestartEvent;
import com.peldetro.peephole.brivaro.event.VideoCloseEvent;
import com.peldetro.peephole.brivaro.event.VideoPlayingEvent;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OnMessageListener implements ICVSSListener {

    private static final String TAG = "OnMessageListener";

    /**
     * Logs the user out on any disconnect, whatever the error code.
     */
    @Override
    public void onDisconnect(int errcode) {
        Log.e(TAG,"onDisconnect");
        BrivaroManager.getInstance().userLogout();
    }

    @Override
    public void onPingPong(int statusCode) {
    }

    @Override
    public void onMeaasgeResponse(JSONObject result) {
        // Every message goes through parseResponse on whatever thread delivers the callback.
        parseResponse(result);
    }

    private void parseResponse(JSONObject jsonObject) {
        Log.e(TAG, jsonObject.toString());

        final String method = jsonObject.optString("method");
        if (TextUtils.isEmpty(method)) {
            return;
        }

        if (method.equals("login")) {//登录
            LoginEvent loginEvent = new Gson().fromJson(jsonObject.toString(), LoginEvent.class);
            EventBus.getDefault().post(loginEvent);
            // The LoginEvent is posted for every code; only 4000 sets the login flag and asks for
            // the device list.
            if (loginEvent.getCode() == 4000) {
                BrivaroManager.isLogin = true;
                if (BrivaroManager.getInstance() != null) {
                    BrivaroManager.getInstance().obtainDeviceList();
                }
            }
        } else if (method.equals("on_addbdy_req")) {//添加设备请求
            AddRequestEvent addRequestEvent = new Gson().fromJson(jsonObject.toString(), AddRequestEvent.class);
            EventBus.getDefault().post(addRequestEvent);
        } else if (method.equals("on_addbdy_result")) {//添加设备结果
            AddDeviceResultEvent addDeviceResultEvent = new Gson().fromJson(jsonObject.toString(), AddDeviceResultEvent.class);
            // For code 4407 the device name is copied into bdyname before the event is posted.
            if (addDeviceResultEvent.getCode() == 4407) {
                addDeviceResultEvent.setBdyname(addDeviceResultEvent.getDevname());
            }
            EventBus.getDefault().post(addDeviceResultEvent);
        } else if (method.equals("restart_device_result")) {//重启设备
            RemoteRestartEvent restartEvent = new Gson().fromJson(jsonObject.toString(), RemoteRestartEvent.class);
            EventBus.getDefault().post(restartEvent);
        } else if (method.equals("bdylist")) {//获取绑定列表
            DeviceListEvent deviceListEvent = new Gson().fromJson(jsonObject.toString(), DeviceListEvent.class);
            EventBus.getDefault().post(deviceListEvent);
            // The list is stored only when it has an online list. The first online entry whose bid
            // equals the current device's uuid supplies dynamicUid; with no match, dynamicUid is
            // left as it was.
            if (deviceListEvent!=null){
                List<DeviceListEvent.OnlineDevice> onlines = deviceListEvent.getOnlines();
                if (onlines!=null){
                    BrivaroManager.getInstance().setBrivaroDeviceList(deviceListEvent);
                    Iterator<DeviceListEvent.OnlineDevice> iterator = onlines.iterator();
                    while (iterator.hasNext()){
                        DeviceListEvent.OnlineDevice device = iterator.next();
                        if (device.getBid().equals(BrivaroManager.getInstance().getBrivaroDevice().getDeviceUuid())){
                            BrivaroManager.dynamicUid = device.getUid();

                            Lg.e(TAG, "UID = " + BrivaroManager.dynamicUid);
                            break;
                        }
                    }
                }
            }

        } else if (method.equals("rmbdy_result")) {//删除设备
            DeleteBrivaroCatEyeEvent deleteBrivaroCatEyeEvent = new Gson().fromJson(jsonObject.toString(), DeleteBrivaroCatEyeEvent.class);
            EventBus.getDefault().post(deleteBrivaroCatEyeEvent);
        } else if (method.equals("call")) {//关闭视频返回结果
            VideoCloseEvent videoCloseEvent = new Gson().fromJson(jsonObject.toString(), VideoCloseEvent.class);
            EventBus.getDefault().post(videoCloseEvent);
        } else if (method.equals("videoplay_status_playing")) {//视频状态
            VideoPlayingEvent status = new Gson().fromJson(jsonObject.toString(), VideoPlayingEvent.class);
            EventBus.getDefault().post(status);
        }

    }

}
