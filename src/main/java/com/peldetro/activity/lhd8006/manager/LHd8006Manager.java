/*
 * Wraps the REST calls for one alarm-host device and turns the replies into events for a single
 * listener. Each request method fills a HashMap of form fields, registers a callback on the shared
 * HttpUtil instance, and sends GET, POST, PUT or DEL with an integer action code and the token
 * read in getInstance. Replies come back through onSuccess, which switches on that action code.
 * Where needed it parses the JSON into partition, RFID, GSM or fitting lists, caches them in
 * fields, and hands the result to the OnManageCallBack. setmCallBack must be called before any
 * reply arrives, because onSuccess calls mCallBack without checking for null.
 */
package com.peldetro.activity.lhd8006.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.Gsm;
import com.peldetro.activity.lhd8006.bean.Lhd8006;
import com.peldetro.activity.lhd8006.bean.Partition;
import com.peldetro.activity.lhd8006.bean.Rfid;
import com.peldetro.activity.lhd8006.bean.T1WenShiDu;
import com.peldetro.control.PushInfoManage;
import com.peldetro.control.T1Manage;
import com.peldetro.control.TimingManage;
import com.peldetro.helper.JsonHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.T1Fitting;
import com.ralsanix.Timing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnHttpCallback itself so addTiming and updateTiming can register this object
 * directly. The other requests register the httpCallback wrapper, which forwards to the same
 * onSuccess and onError.
 */
public class LHd8006Manager implements HttpUtil.OnHttpCallback {
    /**
     * Operation codes accepted by doArmOperating. Each maps to a defendState string there: stay to
     * "2", disarm to "3", away to "1".
     */
    public final static int OPERATING_STAY = 0;
    public final static int OPERATING_DISARM = 1;
    public final static int OPERATING_AWAY = 2;
    /**
     * Listener code used when partitions arrive inside the device-info reply (action 3). A plain
     * partition query reports under GET_PARTION_LIST instead.
     */
    public static final int PARTION_LIST = 0x4D;
    /**
     * Action codes are passed to HttpUtil, come back as the action argument of onSuccess, and are
     * reused as the code given to the listener. They must stay distinct from one another and from
     * the literals 3, 4, 5 and -1 used below.
     */
    public final static int EDIT_DELAY = 6;
    public final static int ADD_RFID = 0xf;
    public final static int ADD_T1_FITTING = 10;
    public final static int DELETE_RFID = 11;
    public final static int GET_RFID = 9;
    /**
     * Equals the literal 23 that deleteFitting passes, so its reply lands in the DELETE_FITTING
     * case.
     */
    public final static int DELETE_FITTING = 23;
    public final static int ADD_PARTION = 0x4F;
    public final static int DELETE_PARTION= 0x50;
    public final static int EDIT_DELAY_ENABLE = 7;
    public final static int EDIT_NAME = 8;
    public final static int INTONET_ZIGBEE = 0x16;
    public final static int SILENCE = 0x15;
    public final static int CONFIGURE_RFID = 0xc;
    public final static int RENAME_RFID= 0xd;
    public final static int OBTAIN_GSM= 0xe;
    public static final int GET_PARTION_LIST = 0x4E;

    /**
     * Lazily created singleton. Every caller of getInstance shares the cached lists, the token and
     * the listener.
     */
    private static LHd8006Manager lHd8006Manager;
    /**
     * Cached results. partitionList, gsmList and rfidList are replaced with a new list on each
     * parse, so a reference taken earlier keeps the old contents.
     */
    private List<Partition> partitionList;
    private Lhd8006 lhd8006;
    private List<Gsm> gsmList;
    private List<Rfid> rfidList;
    /**
     * Auth token sent with every request. It is re-read from MySampleDate under the key "ToKen" on
     * every getInstance call.
     */
    private String tokey;
    /**
     * Unlike the other lists, this one is cleared and refilled in place after the first load, so
     * holders of the reference see new fittings.
     */
    public ArrayList<T1Fitting> t1Fittings;
    private String TAG = LHd8006Manager.class.getSimpleName();

    private LHd8006Manager(Context context) {
    }
    /**
     * Receives (type, code, payload). The payload is a raw body, a parsed list, a Boolean or a
     * string resource id, depending on the code.
     */
    private HttpUtil.OnManageCallBack mCallBack;
    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }
    /**
     * Adapter that sends HttpUtil results back into the outer onSuccess and onError, so both
     * registration styles share one dispatch.
     */
    protected HttpUtil.OnHttpCallback httpCallback = new HttpUtil.OnHttpCallback() {
        @Override
        public void onSuccess(int type, String result, int action) {
            LHd8006Manager.this.onSuccess(type, result, action);
        }

        @Override
        public void onError(int type, String result, int action) {
            LHd8006Manager.this.onError(type, result, action);
        }
    };
    /**
     * Sends a DELETE to parts/{partId}. onSuccess turns the reply into a Boolean under
     * DELETE_FITTING.
     */
    public void deleteFitting(String partId){
        util.setEntireCallback(httpCallback);
        util.Del("parts/"+partId,null,23,tokey);
    }

    /**
     * The barcode is upper-cased before sending, so a null barcode throws here. The success reply
     * is forwarded as a string resource id, not as the body.
     */
    public void addFittingNew(int deviceId, String barcode) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> params = new HashMap<>();
        params.put("barcode", barcode.toUpperCase());
        params.put("deviceId", String.valueOf(deviceId));
        util.Post("parts/new", params, ADD_T1_FITTING, tokey);
    }

    private HttpUtil util = HttpUtil.getI();
    /**
     * The context is used only when the instance is first created. The token is refreshed on each
     * call, so a newly stored token applies to every request made after the next getInstance.
     */
    public static LHd8006Manager getInstance(Context mContext) {
        if (lHd8006Manager == null) {
            lHd8006Manager = new LHd8006Manager(mContext);
        }
        lHd8006Manager.tokey = MySampleDate.get().getStringValue("ToKen");
        return lHd8006Manager;
    }

    /**
     * regularTime is treated as seconds (times 1000 for a Date). It is sent as seconds since
     * midnight in the zone given by T1Manage.getChinaStandarTime: for example 08:30 there becomes
     * 8*3600 + 30*60 = 30600.
     */
    public void addTiming(int deviceId, Timing t, int partition) {
        HashMap<String, String> params = new HashMap();
        params.put("deviceId", String.valueOf(deviceId));
        params.put("type", String.valueOf(t.getType()));
        params.put("isActive", String.valueOf(t.isActive()));
        Calendar cycleTime = T1Manage.getChinaStandarTime(new Date(t.getRegularTime() * 1000));
        params.put("regularTime", String.valueOf(60 * 60 * cycleTime.get(Calendar.HOUR_OF_DAY) + 60 * cycleTime.get(Calendar.MINUTE)));
        Calendar localTime = Calendar.getInstance();
        localTime.setTime(new Date(t.getRegularTime() * 1000));
        int repeat = t.getRegularRepeat();
        // If the converted day-of-year differs from the local one, the repeat selection is passed
        // through T1Manage.changeSelect: false when the converted day is later, true when it is
        // earlier. It is sent unchanged on the same day.
        if (cycleTime.get(Calendar.DAY_OF_YEAR) > localTime.get(Calendar.DAY_OF_YEAR)) {
            repeat = T1Manage.changeSelect(repeat, false);
        } else if (cycleTime.get(Calendar.DAY_OF_YEAR) < localTime.get(Calendar.DAY_OF_YEAR)) {
            repeat = T1Manage.changeSelect(repeat, true);
        }
        params.put("regularRepeat", String.valueOf(repeat));
        params.put("partition", String.valueOf(partition));
        // Registers this object rather than the wrapper. The reply comes back with the
        // TimingManage add ordinal as its action.
        util.setEntireCallback(this);
        util.Post("devices/regulardefend", params, TimingManage.ACTION.add.ordinal(), tokey);
    }

    /**
     * Uses action -1. No case in onSuccess matches it, so the listener is never told about the
     * reply.
     */
    public void singleFittingReconnect(String partId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Post("parts/" + partId + "/conn", params, -1, tokey);
    }

    public void addPartion(String deviceId,String name){
        HashMap<String, String> params = new HashMap();
        params.put("name",name);
        util.setEntireCallback(httpCallback);
        util.Post("device/" + deviceId + "/partition" , params, ADD_PARTION, tokey);
    }

    public void deletePartion(String deviceId,String partitionId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Del("device/" + deviceId + "/partition" + partitionId , params, DELETE_PARTION, tokey);
    }

    /**
     * Sends all four partition settings in one PUT. Its reply reaches the listener under the
     * DELETE_PARTION code.
     */
    public void configurePartion(String deviceId,Partition partition){
        HashMap<String, String> params = new HashMap();
        params.put("defendState",String.valueOf(partition.getDefendState()));
        params.put("delayEnable",String.valueOf(partition.getDelayEnable()));
        params.put("alarmDelay",String.valueOf(partition.getAlarmDelay()));
        params.put("dependDelay",String.valueOf(partition.getDependDelay()));
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId + "/partition/" + partition.getPartition(), params, DELETE_PARTION, tokey);
    }

    /**
     * Same request as getPartitionList, but with a String id. onSuccess expects the reply to be a
     * top-level JSON array.
     */
    public void getPartion(String deviceId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Get("device/" + deviceId + "/partition" , params, GET_PARTION_LIST, tokey);
    }

    /**
     * Only the key named by delayType is added, so any value other than "alarmDelay" or
     * "dependDelay" sends an empty body. A null delayType throws.
     */
    public void editDelay(String deviceId,String delayType,int delay ,int partition){
        HashMap<String, String> params = new HashMap();
        if (delayType.equals("alarmDelay")){
            params.put("alarmDelay",String.valueOf(delay));
        }else if (delayType.equals("dependDelay")){
            params.put("dependDelay",String.valueOf(delay));
        }
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId + "/partition/" + partition, params, EDIT_DELAY, tokey);
    }

    /**
     * String.valueOf on the Boolean gives "true" or "false", or "null" if delayEnable is null.
     */
    public void editDelayEnable(String deviceId,Boolean delayEnable ,int partition){
        HashMap<String, String> params = new HashMap();
        params.put("delayEnable",String.valueOf(delayEnable));
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId + "/partition/" + partition, params, EDIT_DELAY_ENABLE, tokey);
    }

    public void addRFID(String deviceId,Rfid rfid){
        HashMap<String, String> params = new HashMap();
        params.put("deviceId",deviceId);
        params.put("name",rfid.getName());
        params.put("actionScope",String.valueOf(rfid.getActionScope()));
        util.setEntireCallback(httpCallback);
        util.Post("rfid/" , params , ADD_RFID, tokey);
    }

    public void deleteRFID(String rfidId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Del("rfid/" + rfidId, params, DELETE_RFID, tokey);
    }

    /**
     * The device id goes in the params of a GET. The reply is parsed into rfidList and forwarded
     * under GET_RFID.
     */
    public void obtainRFID(String deviceId){
        HashMap<String, String> params = new HashMap();
        params.put("deviceId",deviceId);
        util.setEntireCallback(httpCallback);
        util.Get("rfid/", params, GET_RFID, tokey);
    }

    /**
     * Addresses the RFID by getDeviceRfidPk and sends its name, scope, partition and pgm together.
     */
    public void configureRFID(Rfid rfid){
        HashMap<String, String> params = new HashMap();
        params.put("name",rfid.getName());
        params.put("actionScope",String.valueOf(rfid.getActionScope()));
        params.put("partition",String.valueOf(rfid.getPartition()));
        params.put("pgm",String.valueOf(rfid.getPgm()));
        util.setEntireCallback(httpCallback);
        util.Put("rfid/" + rfid.getDeviceRfidPk(), params, CONFIGURE_RFID, tokey);
    }

    public void renameRFID(String rfidId,String name){
        HashMap<String, String> params = new HashMap();
        params.put("name",name);
        util.setEntireCallback(httpCallback);
        util.Put("rfid/" + rfidId, params, RENAME_RFID, tokey);
    }

    /**
     * The permission values are turned into strings by concatenating them with "". The reply is
     * forwarded under the DELETE_PARTION code.
     */
    public void addGSM(String deviceId,Gsm gsm){
        HashMap<String, String> params = new HashMap();
        params.put("deviceId",deviceId);
        params.put("tel",gsm.getTel());
        params.put("permissionDefend",gsm.getPermissionDefend() + "");
        params.put("permissionTalk", gsm.getPermissionTalk() + "");
        params.put("permissionAlarm", gsm.getPermissionAlarm() + "");
        util.setEntireCallback(httpCallback);
        util.Post("gsm/whitelist" , params , DELETE_PARTION, tokey);
    }

    public void deleteGSM(String gsmId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Del("gsm/whitelist" + gsmId, params, DELETE_PARTION, tokey);
    }

    /**
     * The reply is parsed as a JSON array into gsmList and forwarded under OBTAIN_GSM.
     */
    public void obtainGSM(String deviceId){
        HashMap<String, String> params = new HashMap();
        params.put("deviceId",deviceId);
        util.setEntireCallback(httpCallback);
        util.Get("gsm/whitelist", params, OBTAIN_GSM, tokey);
    }

    /**
     * All three PSTN methods report their replies to the listener under the DELETE_PARTION code,
     * so a listener cannot tell them apart by code alone.
     */
    public void addPSTN(String deviceId,String tel){
        HashMap<String, String> params = new HashMap();
        params.put("deviceId",deviceId);
        params.put("tel",tel);
        util.setEntireCallback(httpCallback);
        util.Post("pstn/center" , params , DELETE_PARTION, tokey);
    }

    public void deletePSTN(String pstnId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Del("pstn/center" + pstnId, params, DELETE_PARTION, tokey);
    }

    public void obtainPSTN(String deviceId){
        HashMap<String, String> params = new HashMap();
        params.put("deviceId",deviceId);
        util.setEntireCallback(httpCallback);
        util.Post("pstn/center" , params , DELETE_PARTION, tokey);
    }

    /**
     * Repeats the time and repeat conversion of addTiming, so both must change together. The
     * timing is addressed by getRegularDefendId and no device id is sent.
     */
    public void updateTiming(Timing t, int partition) {
        HashMap<String, String> params = new HashMap();
        params.put("type", String.valueOf(t.getType()));
        params.put("isActive", String.valueOf(t.isActive()));
        Calendar cycleTime = T1Manage.getChinaStandarTime(new Date(t.getRegularTime() * 1000));
        params.put("regularTime", String.valueOf(60 * 60 * cycleTime.get(Calendar.HOUR_OF_DAY) + 60 * cycleTime.get(Calendar.MINUTE)));
        Calendar localTime = Calendar.getInstance();
        localTime.setTime(new Date(t.getRegularTime() * 1000));
        int repeat = t.getRegularRepeat();
        if (cycleTime.get(Calendar.DAY_OF_YEAR) > localTime.get(Calendar.DAY_OF_YEAR)) {
            repeat = T1Manage.changeSelect(repeat, false);
        } else if (cycleTime.get(Calendar.DAY_OF_YEAR) < localTime.get(Calendar.DAY_OF_YEAR)) {
            repeat = T1Manage.changeSelect(repeat, true);
        }
        params.put("regularRepeat", String.valueOf(repeat));
        params.put("partition", String.valueOf(partition));
        util.setEntireCallback(this);
        // ACTION.update.ordinal() is 2. onSuccess has no case 2, so nothing is forwarded for this
        // reply.
        util.Put("devices/regulardefend/" + t.getRegularDefendId(), params, ACTION.update.ordinal(), tokey);
    }

    /**
     * Dispatches on the action code the request sent. Actions with no case, such as 5, -1,
     * SILENCE, INTONET_ZIGBEE and GET_DEVICE_NEW_VERSION, end here silently.
     */
    @Override
    public void onSuccess(int type, String result, int action) {
    switch (action){
        // Device-info reply from getT1Info. It fires up to three listener calls in order: code 3
        // with the device, code 4 with the fittings, then PARTION_LIST with the partitions.
        case 3:
            try {
                lhd8006 = new Gson().fromJson(result,Lhd8006.class);
                // Records the siren duration under the device id in the shared PushInfoManage map.
                // If Gson fails, the exception is only printed and lhd8006 keeps its previous
                // value, possibly null.
                PushInfoManage.DEVICE_ALARM_TIME.put(lhd8006.getDeviceId(), lhd8006.getSirenDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, forwarding whatever lhd8006 currently holds.
            mCallBack.onManageListener(type, 3, lhd8006);
            // A child missing type or manufacturerCode makes parseInt throw out of onSuccess. In
            // that case the fitting and partition callbacks are never made.
            ArrayList<T1Fitting> list = getFittingListFromResult(result);
            if (t1Fittings == null) {
                t1Fittings = list;
            } else {
                t1Fittings.clear();
                t1Fittings.addAll(list);
            }
            mCallBack.onManageListener(type, 4, t1Fittings);
            try {
                // If the reply has no "partitions" array, the JSONException skips only the
                // PARTION_LIST callback; codes 3 and 4 have already been sent.
                JSONArray jsonArray = new JSONObject(result).getJSONArray("partitions");
                partitionList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++){
                    Partition partition = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Partition.class);
                    partitionList.add(partition);
                }
                mCallBack.onManageListener(type, PARTION_LIST, partitionList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        // These cases forward the raw reply body unchanged, so the listener must parse it if
        // needed.
        case EDIT_DELAY:
            mCallBack.onManageListener(type,EDIT_DELAY,result);
            break;
        case EDIT_DELAY_ENABLE:
            mCallBack.onManageListener(type,EDIT_DELAY_ENABLE,result);
            break;
        case EDIT_NAME:
            mCallBack.onManageListener(type,EDIT_NAME,result);
            break;
        case ADD_PARTION:
            mCallBack.onManageListener(type,ADD_PARTION,result);
            break;
        case DELETE_PARTION:
            mCallBack.onManageListener(type,DELETE_PARTION,result);
            break;
        case GET_PARTION_LIST:
            try {
                // A body that is not a JSON array skips the callback, and partitionList keeps its
                // previous list.
                JSONArray jsonArray = new JSONArray(result);
                partitionList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++){
                    Partition partition = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Partition.class);
                    partitionList.add(partition);
                }
                mCallBack.onManageListener(type, GET_PARTION_LIST, partitionList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case GET_RFID:
            try {
                JSONArray jsonArray = new JSONArray(result);
                rfidList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++){
                    Rfid rfid = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Rfid.class);
                    rfidList.add(rfid);
                }
                mCallBack.onManageListener(type, GET_RFID, rfidList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case ADD_RFID:
            mCallBack.onManageListener(type, ADD_RFID, result);
            break;
        case ADD_T1_FITTING:
            // Sends a string resource id rather than the reply, so the listener can show a fixed
            // success message.
            mCallBack.onManageListener(type, ADD_T1_FITTING, R.string.t1_add_fitting_success);
            break;
        case DELETE_FITTING:
            // Exact text match. A body of {"result":1} gives true, while {"result": 1} with a
            // space after the colon gives false.
            mCallBack.onManageListener(type, DELETE_FITTING, result.contains("\"result\":1"));
            break;
        case DELETE_RFID:
            mCallBack.onManageListener(type, DELETE_RFID, result);
            break;
        case CONFIGURE_RFID:
            mCallBack.onManageListener(type, CONFIGURE_RFID, result);
            break;
        case RENAME_RFID:
            mCallBack.onManageListener(type, RENAME_RFID, result);
            break;
        case OBTAIN_GSM:
            try {
                JSONArray jsonArray = new JSONArray(result);
                gsmList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++){
                    Gsm gsm = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Gsm.class);
                    gsmList.add(gsm);
                }
                mCallBack.onManageListener(type, OBTAIN_GSM, gsmList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;

    }
    }
    /**
     * Requests with action 3, which onSuccess unpacks into the device, its fittings and its
     * partitions.
     */
    public void getT1Info(String deviceId) {
        util.setEntireCallback(httpCallback);
        util.Get("devices/" + deviceId, null, 3, tokey);
    }

    /**
     * define 操作
     * @param deviceId 设备
     * @param operation 操作类型
     * @param partition 防区
     */
    public void doArmOperating(int deviceId, int partition, int operation) {
        // An operation other than the three constants leaves params empty. The request still goes
        // out with action 5, which onSuccess has no case for.
        HashMap<String, String> params = new HashMap();
        switch (operation) {
            case OPERATING_STAY:
                params.put("defendState","2");
                break;
            case OPERATING_DISARM:
                params.put("defendState","3");
                break;
            case OPERATING_AWAY:
                params.put("defendState", "1");
                break;
        }
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId + "/partition/" + partition, params, 5, tokey);
    }

    /**
     * Passes the allowed join time through as allowTime, without checking its range.
     */
    public void intonetZigbee(int deviceId, int intonetAllowTime) {
        HashMap<String, String> params = new HashMap();
        params.put("allowTime", String.valueOf(intonetAllowTime));
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId + "/intonet", params, INTONET_ZIGBEE, tokey);
    }
    /**
     * The alarm device id is read into the URL before the shared alarm state is reset, so these
     * lines must stay in this order. The reset happens right after sending, whatever the reply.
     */
    public void silence() {
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Post("devices/" + PushInfoManage.ALARM_DEVICE_ID + "/mute", params, SILENCE, tokey);
        PushInfoManage.ALARM_DEVICE_ID = 0;
        PushInfoManage.ALARM_TIME = 0L;
    }
    /**
     * Only update is used, in updateTiming, through its ordinal 2. Reordering the constants
     * changes the action that call sends.
     */
    public enum ACTION {
        add, delete, update, query;
    }

    /**
     * 检测设备是否有新版本
     */
    public final static int GET_DEVICE_NEW_VERSION = 24 - 6;
    /**
     * Requests the devices/version2 path for the device with action GET_DEVICE_NEW_VERSION, which
     * evaluates to 18.
     */
    public void checkUpdateInfo(String deviceId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Get("devices/version2/" + deviceId, params, GET_DEVICE_NEW_VERSION, tokey);
    }

    /**
     * PUTs only the name field to the device. The raw reply is forwarded under EDIT_NAME.
     */
    public void editName(String deviceId,String deviceName) {
        HashMap<String, String> params = new HashMap();
        params.put("name",deviceName);
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId, params, EDIT_NAME, tokey);
    }

    public void getPartitionList(int deviceId){
        HashMap<String, String> params = new HashMap();
        util.setEntireCallback(httpCallback);
        util.Get("device/" + deviceId + "/partition", params, GET_PARTION_LIST, tokey);
    }


    /**
     * Builds one T1Fitting per map that JsonHelper.obtianFieldMaps extracts from "children". The
     * ids and barcode are copied as they are, and type and manufacturerCode are always parsed, so
     * either missing throws NumberFormatException.
     */
    protected ArrayList<T1Fitting> getFittingListFromResult(String result) {
        ArrayList<T1Fitting> list = new ArrayList();
        for (HashMap<String, String> map : JsonHelper.obtianFieldMaps(result, "children")) {
            T1Fitting f = new T1Fitting();
            T1WenShiDu wen = new T1WenShiDu();
            f.setUserId(map.get("userId"));
            f.setDeviceId(map.get("deviceId"));
            f.setDevicePartId(map.get("devicePartId"));
            f.setBarCode(map.get("barcode"));
            f.setType(Integer.parseInt(map.get("type")));
            f.setManufacturerCode(Integer.parseInt(map.get("manufacturerCode")));
            // Every optional field is set only when present, so an absent key leaves the
            // T1Fitting's own default. Boolean.parseBoolean gives false for anything but "true" in
            // any case, while the parseInt, parseLong and parseFloat calls throw on text that is
            // not a number.
            if (map.get("partCode") != null) {
                f.setPartCode(Integer.parseInt(map.get("partCode")));
            }
            if (map.get("name") != null) {
                f.setName(map.get("name"));
            }
            if (map.get("location") != null) {
                f.setPosition(map.get("location"));
            }

            if (map.get("masterUnDefend") != null) {
                f.setMasterUnDefend(Boolean.parseBoolean(map.get("masterUnDefend")));
            }
            if (map.get("masterAwayDefend") != null) {
                f.setMasterAwayDefend(Boolean.parseBoolean(map.get("masterAwayDefend")));
            }
            if (map.get("masterHomeDefend") != null) {
                f.setMasterHomeDefend(Boolean.parseBoolean(map.get("masterHomeDefend")));
            }
            if (map.get("state") != null) {
                f.setState(Integer.parseInt(map.get("state")));
            }
            if (map.get("dataState") != null) {
                f.setDataState(Integer.parseInt(map.get("dataState")));
            }
            if (map.get("lowVoltage") != null) {
                f.setLowVoltage(Boolean.parseBoolean(map.get("lowVoltage")));
            }
            if (map.get("zigbeeMacAddress") != null) {
                f.setZigbeeMacAddress(map.get("zigbeeMacAddress"));
            }
            if (map.get("deleteOn") != null) {
                f.setDeleteOn(Long.parseLong(map.get("deleteOn")));
            }
            if (map.get("addOn") != null) {
                f.setAddOn(Long.parseLong(map.get("addOn")));
            }
            if (map.get("sirenDuration") != null) {
                f.setSirenDuration(Integer.parseInt(map.get("sirenDuration")));
            }
            if (map.get("sirenVolume") != null) {
                f.setSirenVolume(Integer.parseInt(map.get("sirenVolume")));
            }
            if (map.get("lightSwitch") != null) {
                f.setLightSwitch(Boolean.parseBoolean(map.get("lightSwitch")));
            }
            if (map.get("sirenSwitch") != null) {
                f.setSirenSwitch(Boolean.parseBoolean(map.get("sirenSwitch")));
            }
            if (map.get("offNet") != null) {
                f.setOffNet(Boolean.parseBoolean(map.get("offNet")));
            }
            if (map.get("productVersion") != null) {
                f.setProductVersion(map.get("productVersion"));
            }
            if (map.get("description") != null) {
                f.setDescription(map.get("description"));
            }
            if (map.get("warningDirection") != null) {
                f.setWarningDirection(Integer.parseInt(map.get("warningDirection")));
            }
            if (map.get("temperature") != null) {
                f.setTemperature(Float.parseFloat(map.get("temperature")));
            }
            if (map.get("maxTemperature") != null) {
                f.setMaxTemperature(Float.parseFloat(map.get("maxTemperature")));
            }
            if (map.get("minTemperature") != null) {
                f.setMinTemperature(Float.parseFloat(map.get("minTemperature")));
            }
            if (map.get("humidness") != null) {
                f.setHumidness(Float.parseFloat(map.get("humidness")));
            }
            if (map.get("maxHumidness") != null) {
                f.setMaxHumidness(Float.parseFloat(map.get("maxHumidness")));
            }
            if (map.get("minHumidness") != null) {
                f.setMinHumidness(Float.parseFloat(map.get("minHumidness")));
            }
            list.add(f);
        }
        return list;
    }

    @Override
    public void onError(int type, String result, int action) {

    }
}
