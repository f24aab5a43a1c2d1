/*
 * Sends REST requests for one F1 alarm device through the shared HttpUtil and turns the replies
 * into calls on an OnManageCallBack. The requests cover arming and disarming, device details,
 * event history, settings edits and deletion. Every request method registers this object with
 * setEntireCallback just before sending and tags the request with the ordinal of an Action value.
 * onSuccess maps that ordinal back with Action.getInstance to decide how to parse the body. The
 * token is read once in the constructor and sent with every request, and a parsed GetDeviceInfo
 * reply is also kept in the static f1 field.
 */
package com.peldetro.control;

import com.google.gson.Gson;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.F1;
import com.ralsanix.T1Event;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class F1Manage implements HttpUtil.OnHttpCallback {
    private String TAG = F1Manage.class.getName();
    private HttpUtil.OnManageCallBack callBack;
    private HttpUtil util;
    /**
     * Read once in the constructor from the "ToKen" preference, so a token stored later is not
     * seen by this instance.
     */
    private String tokey;
    /**
     * Shared by all instances; replaced by each GetDeviceInfo reply that parses, and left as it
     * was when parsing fails.
     */
    public static F1 f1;

    public F1Manage(HttpUtil.OnManageCallBack callBack) {
        this.callBack = callBack;
        util = HttpUtil.getI();
        // Registered here and again before every request below, so that HttpUtil reports the reply
        // back to this object.
        util.setEntireCallback(this);
        this.tokey = MySampleDate.get().getStringValue("ToKen");
    }

    /**
     * After this call, onSuccess and onError still log the reply but return before notifying
     * anyone.
     */
    public void clearListener() {
        callBack = null;
    }

    /**
     * 设防撤防操作..
     *
     * @param deviceId
     * @param action   OperatingAlarm、OperatingDisarm
     */
    public void doArmOperating(int deviceId, Action action) {
        HashMap<String, String> map = new HashMap<>();
        // An Action other than OperatingAlarm or OperatingDisarm adds nothing to the map, so the
        // PUT goes out with an empty body.
        switch (action) {
            case OperatingAlarm:
                map.put("defendState", "1");
                break;
            case OperatingDisarm:
                map.put("defendState", "3");
                break;
        }

        util.setEntireCallback(this);
        // The request is tagged Operating rather than the chosen alarm or disarm value, so
        // onSuccess handles both the same way.
        util.Put("devices/" + deviceId, map, Action.Operating.ordinal(), tokey);
    }

    /**
     * 获取F1信息..
     *
     * @param devoceId
     */
    public void getDeviceInfo(String devoceId) {
        util.setEntireCallback(this);
        util.Get("devices/" + devoceId, null, Action.GetDeviceInfo.ordinal(), tokey);
    }

    /**
     * 获取F1事件
     *
     * @param offset
     */
    public void getEventHistory(F1 alarmDevice, int offset) {
        if (alarmDevice == null) return;
        HashMap<String, String> map = new HashMap<>();
        // offset is a 1-based page number with 20 rows per page: offset 1 gives start 0, and
        // offset 3 gives start 40.
        map.put("start", String.valueOf((offset - 1) * 20));
        map.put("limit", "20");
        map.put("triggerType", "4");
        map.put("deviceId", alarmDevice.getDeviceId() + "");
        util.setEntireCallback(this);
        util.Get("events", map, Action.GetEvent.ordinal(), tokey);
    }

    /**
     * 修改名处名称
     */
    public void editName(F1 alarmDevice) {

        HashMap<String, String> map = new HashMap<>();
        // String.valueOf turns a null name into the text "null" instead of failing.
        map.put("name", String.valueOf(alarmDevice.getName()));
        util.setEntireCallback(this);
        util.Put("devices/" + alarmDevice.getDeviceId(), map, Action.EditName.ordinal(), tokey);
    }

    /**
     * 修改音量大小
     */
    public void editSirenVolume(F1 alarmDevice) {
        HashMap<String, String> map = new HashMap<>();
        // Only the field being edited is sent; the device's other settings are not part of this
        // PUT.
        map.put("sirenVolume", String.valueOf(alarmDevice.getSirenVolume()));
        util.setEntireCallback(this);
        util.Put("devices/" + alarmDevice.getDeviceId(), map, Action.EditSirenVolume.ordinal(), tokey);
    }

    /**
     * 修改报警时间
     */
    public void editSirenDuration(F1 alarmDevice) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sirenDuration", String.valueOf(alarmDevice.getSirenDuration()));
        util.setEntireCallback(this);
        util.Put("devices/" + alarmDevice.getDeviceId(), map, Action.EditSirenDuration.ordinal(), tokey);
    }

    /**
     * 修改灵敏度
     */
    public void editSensibility(F1 alarmDevice) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sensibility", String.valueOf(alarmDevice.getSensibility()));
        util.setEntireCallback(this);
        util.Put("devices/" + alarmDevice.getDeviceId(), map, Action.EditSensibility.ordinal(), tokey);
    }

    /**
     * 删除F1
     *
     * @param alarmDevice
     */
    public void deleteT1(F1 alarmDevice) {
        util.setEntireCallback(this);
        // onSuccess reports the result of this delete as whether the reply body contains ":1".
        util.Del("devices/" + alarmDevice.getDeviceId(), null, Action.Delete.ordinal(), tokey);
    }


    @Override
    public void onSuccess(int httpCode, String content, int requestID) {
        Lg.i(TAG, " onSuccess result:" + content);
        // Logging happens before this check, so replies are still logged after clearListener.
        if (callBack == null)  return;
        // The request id is the ordinal given when the request was sent, so it maps back to that
        // same Action.
        Action action = Action.getInstance(requestID);
        switch (action) {
            case GetDeviceInfo:
                try {
                    // If parsing fails, the receiver gets code -4 and a null payload instead of
                    // the HTTP code.
                    f1 = new Gson().fromJson(content, F1.class);
                    callBack.onManageListener(httpCode, requestID, f1);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onManageListener(-4, requestID, null);
                }

                break;
            case GetEvent:
                try {
                    // parseArray yields an array, and Arrays.asList wraps it as a fixed-size list,
                    // so the receiver cannot add or remove events.
                    List<T1Event> eventArrayList = Arrays.asList(JsonHelper.parseArray(content, T1Event.class));
                    callBack.onManageListener(httpCode, requestID, eventArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onManageListener(-4, requestID, null);
                }
                break;
            // The write operations pass on only the HTTP code; the reply body is not read.
            case Operating:
                callBack.onManageListener(httpCode, requestID, null);
                break;
            case EditName:
                callBack.onManageListener(httpCode, requestID, null);
                break;
            case EditSirenDuration:
                callBack.onManageListener(httpCode, requestID, null);
                break;
            case EditSirenVolume:
                callBack.onManageListener(httpCode, requestID, null);
                break;
            case EditSensibility:
                callBack.onManageListener(httpCode, requestID, null);
                break;
            case Delete:
                // The payload is a Boolean: true when the body contains ":1" anywhere, false
                // otherwise.
                callBack.onManageListener(httpCode, requestID, content.contains(":1"));
                break;

        }
    }

    @Override
    public void onError(int httpCode, String error, int requestID) {
        Lg.i(TAG, " onError result:" + ComBase.transferUTF8(error));
        if (callBack == null)
            return;
        // Every error reports -1 as the request id; the HTTP code and the raw error text are
        // passed on.
        callBack.onManageListener(httpCode, -1, error);
    }

    /**
     * F1 设备信息的请求ID
     */
    public enum Action {
        /**
         * Ordinals double as request ids. OperatingAlarm and OperatingDisarm only choose the
         * defend state and are never sent as ids.
         */
        GetDeviceInfo, GetEvent, Operating, OperatingAlarm, OperatingDisarm, EditName, EditSirenDuration, EditSirenVolume, EditSensibility, Delete;

        /**
         * Linear search over values(); returns null when no ordinal matches.
         */
        public static Action getInstance(int value) {
            for (Action code : values()) {
                if (code.ordinal() == value)
                    return code;
            }
            return null;
        }
    }


}
