/*
 * Manages linkage schemes over the shared HttpUtil: a trigger condition on one device leads to a
 * response such as a photo, a recording or online TV on another device. It also maps stored
 * trigger and response codes to enum values, picker positions and display strings. Callers get the
 * single instance from getInstance, which rereads the token on every call, and attach a receiver
 * with setmCallBack. add and update reduce the scheme's start and end timestamps to seconds since
 * midnight and change the end-day repeat when the window crosses midnight. Replies are routed by
 * the ACTION ordinal sent with each request, and each list reply is also kept in the static infos
 * field.
 */
package com.peldetro.control;

import android.content.Context;

import com.peldetro.R;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.Interconnected;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class InterconnectedManage implements HttpUtil.OnHttpCallback {
    private String TAG = getClass().getSimpleName();
    private HttpUtil.OnManageCallBack mCallBack;
    private static InterconnectedManage manage;
    private HttpUtil util;
    private String tokey;
    /**
     * Replaced on every getList reply, even when no receiver is attached; onSuccess hands the
     * receiver a separate parse of the same body.
     */
    public static Interconnected[] infos;


    private InterconnectedManage(Context context) {
        util = HttpUtil.getI();
    }

    /**
     * The first call creates the instance. Every call rereads the "ToKen" preference, so later
     * requests use the most recently stored token.
     */
    public static InterconnectedManage getInstance(Context context) {
        if (manage == null) manage = new InterconnectedManage(context);
        manage.tokey = MySampleDate.get().getStringValue("ToKen");
        return manage;
    }

    /**
     * Replaces any earlier receiver; with null, replies are only logged, and getList replies still
     * update infos.
     */
    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /***
     * 触发器枚举
     */
    public enum TRIGGER {

        /**
         * value is the code sent as triggerCondition; position is what getFittingConditionPosition
         * returns for device groups 1 to 3.
         */
        alarm(100, 0), valveON(102, 1), valveOFF(101, 2), tamperOFF(121, 3), tamperON(122, 4);

        TRIGGER(int value, int position) {
            this.value = value;
            this.position = position;
        }

        private int position;
        private int value;

        public int getValue() {
            return value;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Looks up by server code, not by position, and returns null when no constant has that
         * code.
         */
        public static TRIGGER getInstance(int value) {
            for (TRIGGER code : values()) {
                if (code.getValue() == value) return code;
            }
            return null;
        }
    }

    /**
     * 响应 枚举
     */
    public enum RESPONSE {
        /**
         * value is sent as responseType; position follows the order of getResponseAction's list
         * and of getResponseActionEnum.
         */
        takePhoto(101, 0), recording(102, 1), onlineTV(103, 2);

        RESPONSE(int value, int position) {
            this.value = value;
            this.position = position;
        }

        private int value;
        private int position;

        public int getPosition() {
            return position;
        }

        public int getValue() {
            return value;
        }

        public static RESPONSE getInstance(int value) {
            for (RESPONSE code : values()) {
                if (code.getValue() == value) return code;
            }
            return null;
        }
    }

    /**
     * 添加联动方案
     *
     * @param infomation
     */
    public void add(Interconnected infomation) {
        util.setEntireCallback(this);
        HashMap<String, String> body = new HashMap<>();
        // New schemes are always created enabled. getTrigger and getResponse must be non-null
        // here, whereas update falls back to the stored codes.
        body.put("name", infomation.getName());
        body.put("linkEnable", String.valueOf(true));
        body.put("triggerDeviceId", String.valueOf(infomation.getTriggerDeviceId()));
        // -1 means no part is chosen, and triggerPartId is then left out of the body.
        if (infomation.getTriggerPartId() != -1)
            body.put("triggerPartId", String.valueOf(infomation.getTriggerPartId()));
        body.put("triggerCondition", String.valueOf(infomation.getTrigger().getValue()));
        body.put("responseDeviceId", String.valueOf(infomation.getResponseDeviceId()));
        body.put("responseType", String.valueOf(infomation.getResponse().getValue()));

        // getLinkStart is treated as seconds and multiplied by 1000 for Date; only the hour and
        // minute of the returned calendar are kept, so the date and the seconds are dropped.
        Calendar bg = T1Manage.getChinaStandarTime(new Date(infomation.getLinkStart() * 1000));
        //联动开始时间
        int start = bg.get(Calendar.HOUR_OF_DAY) * 60 * 60 + bg.get(Calendar.MINUTE) * 60;

        //联动结束时间
        Calendar ed = T1Manage.getChinaStandarTime(new Date(infomation.getLinkEnd() * 1000));
        int end = ed.get(Calendar.HOUR_OF_DAY) * 60 * 60 + ed.get(Calendar.MINUTE) * 60;
        // Both values are already below 86400 (23:59 gives 86340), so the modulo leaves them
        // unchanged; for example, 22:30 gives 81000 and 06:15 gives 22500.
        start = start % (60 * 60 * 24);
        end = end % (60 * 60 * 24);
        // Equal start and end means the whole day, so the window becomes 0 to 86400.
        if (start == end) {
            start = 0;
            end = 60 * 60 * 24;
        }
        int startRepeat = infomation.getLinkStartRepeat();
        int endRepeat = startRepeat;
        // An end at or before the start means the window crosses midnight, for example 81000 to
        // 22500. The end repeat then comes from T1Manage.changeSelect applied to the start repeat;
        // otherwise the end repeat equals the start repeat.
        if (start >= end) {
            endRepeat = T1Manage.changeSelect(infomation.getLinkStartRepeat(), false);
        }
        body.put("linkStart", String.valueOf(start));
        body.put("linkEnd", String.valueOf(end));
        // linkStartRepeat is sent unchanged; only linkEndRepeat can differ from it.
        body.put("linkStartRepeat", String.valueOf(infomation.getLinkStartRepeat()));
        body.put("linkEndRepeat", String.valueOf(endRepeat));

        util.Post("devices/link", body, ACTION.add.ordinal(), tokey);
    }


    /**
     * 更新联动状态
     *
     * @param infomation
     */
    public void update(Interconnected infomation) {
        // Unlike add, this body has no trigger or response device ids and keeps the scheme's own
        // linkEnable. A null trigger or response enum falls back to the raw stored code.
        util.setEntireCallback(this);
        HashMap<String, String> body = new HashMap<>();
        body.put("name", infomation.getName());
        body.put("linkEnable", String.valueOf(infomation.isLinkEnable()));
        if (infomation.getTrigger() != null)
            body.put("triggerCondition", String.valueOf(infomation.getTrigger().getValue()));
        else body.put("triggerCondition", String.valueOf(infomation.getTriggerCondition()));
        if (infomation.getResponse() != null)
            body.put("responseType", String.valueOf(infomation.getResponse().getValue()));
        else body.put("responseType", String.valueOf(infomation.getResponseType()));

        // Same time reduction and midnight handling as in add, so 22:30 to 06:15 again gives 81000
        // to 22500 with a changed end repeat.
        Calendar bg = T1Manage.getChinaStandarTime(new Date(infomation.getLinkStart() * 1000));
        //联动开始时间
        int start = bg.get(Calendar.HOUR_OF_DAY) * 60 * 60 + bg.get(Calendar.MINUTE) * 60;

        //联动结束时间
        Calendar ed = T1Manage.getChinaStandarTime(new Date(infomation.getLinkEnd() * 1000));
        int end = ed.get(Calendar.HOUR_OF_DAY) * 60 * 60 + ed.get(Calendar.MINUTE) * 60;
        start = start % (60 * 60 * 24);
        end = end % (60 * 60 * 24);
        if (start == end) {
            start = 0;
            end = 60 * 60 * 24;
        }
        int startRepeat = infomation.getLinkStartRepeat();
        int endRepeat = startRepeat;
        if (start >= end) {
            endRepeat = T1Manage.changeSelect(infomation.getLinkStartRepeat(), false);
        }
        body.put("linkStart", String.valueOf(start));
        body.put("linkEnd", String.valueOf(end));
        body.put("linkStartRepeat", String.valueOf(infomation.getLinkStartRepeat()));
        body.put("linkEndRepeat", String.valueOf(endRepeat));


        // The scheme is addressed by its deviceLinkId in the path.
        util.Put("devices/link/" + infomation.getDeviceLinkId(), body, ACTION.update.ordinal(), tokey);
    }

    /***
     * 启/停用方案
     * @param infomation
     */
    public void enable(boolean isEnable, Interconnected infomation) {
        // Sends only name, linkEnable and responseType, with no time fields, under the update
        // request id, so onSuccess handles it exactly like a full update.
        util.setEntireCallback(this);
        HashMap<String, String> body = new HashMap<>();
        body.put("name", infomation.getName());
        body.put("linkEnable", String.valueOf(isEnable));
        if (infomation.getResponse() != null)
            body.put("responseType", String.valueOf(infomation.getResponse().getValue()));
        else body.put("responseType", String.valueOf(infomation.getResponseType()));
        util.Put("devices/link/" + infomation.getDeviceLinkId(), body, ACTION.update.ordinal(), tokey);
    }

    /***
     * 删除联动
     * @param id
     */
    public void delete(int id) {
        util.setEntireCallback(this);
        // A delete reports true with the HTTP code on success, and false with -1 on error.
        util.Del("devices/link/" + id, null, ACTION.delete.ordinal(), tokey);
    }

    /***
     * 获取单条询动
     * @param id
     */
    public void getSingle(int id) {
        util.setEntireCallback(this);
        // onSuccess and onError both do nothing for getSingle replies, so no callback follows this
        // request.
        util.Get("devices/link/" + id, null, ACTION.getSingle.ordinal(), tokey);
    }

    /***
     * 获取 联动列表
     * @param start
     */
    public void getList(int start, int... number) {
        util.setEntireCallback(this);
        HashMap<String, String> body = new HashMap<>();
        body.put("start", String.valueOf(start));
        // number is optional: getList(0) asks for 10 rows and getList(0, 25) for 25, and any
        // further values are ignored.
        body.put("limit", String.valueOf(number.length == 0 ? 10 : number[0]));
        util.Get("devices/link", body, ACTION.getList.ordinal(), tokey);
    }

    /***
     * 获取条件列表
     * @param context
     * @param type
     * @return
     */
    public static ArrayList<String> getFittingCondition(Context context, int type) {
        // The list holds a single arm entry, which is position 0.
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.t1_arm));
        return list;
    }

    /***
     * 获取条件字段
     * @param context
     * @param deviceType 设备类型字段
     * @param key
     * @return
     */
    public static String getFittingConditionString(Context context, int deviceType, TRIGGER key) {
        // The arm label is the default for device groups with no wording of their own and for keys
        // other than valveON and valveOFF.
        String trigger = context.getString(R.string.t1_arm);

        // The group is bits 4 to 7 of deviceType: 0x31 gives 3 and 0x25 gives 2.
        byte temp = (byte) (deviceType >> 4 & 0xf);
        switch (temp) {
            case 0x01:
            case 0x02:
                switch (key) {
                    case valveON:
                        trigger = context.getString(R.string.t1_fitting_infrared_open);
                        break;
                    case valveOFF:
                        trigger = context.getString(R.string.t1_fitting_infrared_close);
                        break;
                }
                break;
            case 0x03:
                // In group 3, only exactly 0x31 uses the door-state wording; other group-3 types
                // such as 0x32 use the magnetic wording.
                if (deviceType == 0x31) {
                    switch (key) {
                        case valveON:
                            trigger = context.getString(R.string.t1_fitting_action_statue_door_open);
                            break;
                        case valveOFF:
                            trigger = context.getString(R.string.t1_fitting_action_statue_door_close);
                            break;
                    }
                } else
                    switch (key) {
                        case valveON:
                            trigger = context.getString(R.string.t1_fitting_magnetic_open);
                            break;
                        case valveOFF:
                            trigger = context.getString(R.string.t1_fitting_magnetic_close);
                            break;
                    }
                break;

        }

        return trigger;
    }

    /**
     * For groups 1 to 3, condition 1 gives valveON and 2 gives valveOFF; any other condition or
     * group gives alarm. For example, condition 2 with 0x21 gives valveOFF, while condition 2 with
     * 0x41 gives alarm.
     */
    public static TRIGGER getFittingConditionEnum(int condition, int deviceType) {
        byte temp = (byte) (deviceType >> 4 & 0xf);
        switch (temp) {
            case 0x01:
            case 0x02:
            case 0x03:
                if (condition == 1) return TRIGGER.valveON;
                else if (condition == 2) return TRIGGER.valveOFF;
        }
        return TRIGGER.alarm;
    }


    /**
     * Groups 1 to 3 use the enum's own position (valveOFF gives 2); every other group selects 0,
     * the arm entry.
     */
    public static int getFittingConditionPosition(TRIGGER trigger, int deviceType) {
        byte temp = (byte) (deviceType >> 4 & 0xf);
        switch (temp) {
            case 0x01:
            case 0x02:
            case 0x03:
                return trigger.getPosition();
            default:
                return 0;
        }
    }


    /***
     * 获取响应动作
     * @param context
     * @param info
     * @return
     */
    public static ArrayList<String> getResponseAction(Context context, SingleDevice info) {
        // The order must match the RESPONSE positions and getResponseActionEnum: photo, video,
        // then online TV.
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.capturePicture));
        list.add(context.getString(R.string.videos));
        list.add(context.getString(R.string.online_tv));

        return list;
    }

    /***
     * 获取响应动作描述
     * @param context
     * @param info
     * @return
     */
    public static String getResponseActionString(Context context, SingleDevice info, RESPONSE key) {
        String res = "";

        // Uses the same strings as getResponseAction, so the label returned here matches the
        // picker entry at the constant's position.
        switch (key) {
            case takePhoto:
                res = context.getString(R.string.capturePicture);
                break;
            case recording:
                res = context.getString(R.string.videos);
                break;
            case onlineTV:
                res = context.getString(R.string.online_tv);
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Inverse of the picker order: position 1 gives recording, and positions outside 0 to 2 give
     * null.
     */
    public static RESPONSE getResponseActionEnum(int position, SingleDevice info) {
        switch (position) {
            case 0:
                return RESPONSE.takePhoto;
            case 1:
                return RESPONSE.recording;
            case 2:
                return RESPONSE.onlineTV;
            default:
                return null;
        }
    }


    @Override
    public void onSuccess(int code, String result, int actionID) {
        Lg.i(TAG, code + " onSuccess result:" + result);
        // The list is stored in the static infos before the receiver check, so it is cached even
        // when no receiver is attached.
        if (actionID == ACTION.getList.ordinal()) {
            infos = JsonHelper.parseArray(result, Interconnected.class);
        }
        if (mCallBack == null)
            return;

        // add, delete and update pass true with the HTTP code; the body is not examined.
        if (actionID == ACTION.add.ordinal()) {
            mCallBack.onManageListener(code, actionID, true);
        } else if (actionID == ACTION.delete.ordinal()) {
            mCallBack.onManageListener(code, actionID, true);
        } else if (actionID == ACTION.update.ordinal()) {
            mCallBack.onManageListener(code, actionID, true);
        } else if (actionID == ACTION.getSingle.ordinal()) {

        } else if (actionID == ACTION.getList.ordinal()) {
            // This local array hides the static field, so the receiver gets its own parse rather
            // than the cached array.
            Interconnected[] infos = JsonHelper.parseArray(result, Interconnected.class);
            mCallBack.onManageListener(code, actionID, infos);
        }
    }


    @Override
    public void onError(int code, String error, int actionID) {
        Lg.i(TAG, code + " onError result:" + error);
        if (mCallBack == null)
            return;

        // On an error the HTTP code is replaced by -1 and false is passed; the error text is only
        // logged.
        if (actionID == ACTION.add.ordinal()) {
            mCallBack.onManageListener(-1, actionID, false);
        } else if (actionID == ACTION.delete.ordinal()) {
            mCallBack.onManageListener(-1, actionID, false);
        } else if (actionID == ACTION.update.ordinal()) {
            mCallBack.onManageListener(-1, actionID, false);
        } else if (actionID == ACTION.getSingle.ordinal()) {

        } else if (actionID == ACTION.getList.ordinal()) {
            mCallBack.onManageListener(-1, actionID, false);
        }
    }

    /**
     * 联动设备管理   动作 action
     */
    public enum ACTION {
        /**
         * The ordinals are the request ids passed to HttpUtil and compared again in onSuccess and
         * onError.
         */
        add, update, delete, getSingle, getList;
    }
}
