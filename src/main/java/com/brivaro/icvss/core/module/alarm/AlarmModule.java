/*
 * Builds JSON requests that list alarm or ring records over a time window or delete some or all of
 * them, and hands each one to the engine as a scheduled task that sends it over the shared message
 * connection. Each request body is built on the caller's thread but is only serialized and sent
 * when the engine runs the task. Replies come back through onMessage, which passes the raw JSON to
 * the listener, so setListener has to be called before any reply arrives. Two private parsers turn
 * an alarm or ring JSON record into an AlarmInfo and return null when a required field is absent.
 */
package com.brivaro.icvss.core.module.alarm;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.iface.MessageHandler;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.Message2;
import com.brivaro.icvss.core.impl.MessageClient;
import com.brivaro.icvss.core.impl.Task;
import com.brivaro.icvss.utils.ELog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmModule implements MessageHandler {
    private static final String TAG = "alarm";
    /**
     * Receives every reply's JSON. It stays null until setListener is called.
     */
    private ICVSSListener listener = null;
    private ICVSSEngineImpl engine;
    private MessageClient connection = null;

    public AlarmModule(MessageClient connection, ICVSSEngineImpl engine) {
        this.connection = connection;
        this.engine = engine;
    }

    public void setListener(ICVSSListener listener) {
        this.listener = listener;
    }

    /**
     * Requests a page of records for devId between start and end. A type of 1 selects "ringlist"
     * and any other value selects "almlist". offset and limit are passed as given, with no range
     * check here.
     */
    public void queryAlarmList(final String devId, final long start, final long end, final int offset, final int limit, final int type) {

        final JSONObject json = new JSONObject();
        try {
            json.put("method", type==1?"ringlist":"almlist");
            json.put("start", start);
            json.put("end", end);
            json.put("offset", offset);
            json.put("limit", limit);
            json.put("devid", devId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Sending is deferred to the engine's scheduler. The final json is captured by the task
        // and serialized only when run executes.
        engine.scheduleTask(new Task() {

            @Override
            public void run() {
                try {
                    AlarmModule.this.connection.send(json.toString());
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }

            @Override
            public String getName() {
                // The ring and alarm queries share this one task name.
                return "getAlarmList";
            }
        });
    }

    /**
     * delAll goes out unchanged under "delall". devId is sent as "bid" and fileIds as the "fid"
     * array, and each is omitted when null. For example, fileIds {"a","b"} with a null devId sends
     * method "delring", delall and fid ["a","b"].
     */
    public void deleteRings(int delAll, String[] fileIds, String devId) {
        final JSONObject json = new JSONObject();
        try {
            json.put("method", "delring");
            json.put("delall", delAll);
            if(devId!=null) {
                json.put("bid", devId);
            }
            if(fileIds!=null) {
                JSONArray fids = new JSONArray();
                // Ids are copied in order. An empty array still sends an empty "fid" list rather
                // than omitting the key.
                for (int ii=0; ii<fileIds.length; ii++) {
                    fids.put(fileIds[ii]);
                }
                json.put("fid", fids);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        engine.scheduleTask(new Task() {
            @Override
            public void run() {
                try {
                    AlarmModule.this.connection.send(json.toString());
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            @Override
            public String getName() {
                return "delring";
            }
        });
    }

    /**
     * Mirrors deleteRings, but with method "delalm" and the ids under "aid".
     */
    public void deleteAlarms(int delAll, String[] alarmIds, String devId) {
        final JSONObject json = new JSONObject();
        try {
            json.put("method", "delalm");
            json.put("delall", delAll);
            if(devId!=null) {
                json.put("bid", devId);
            }
            if(alarmIds!=null) {
                JSONArray aids = new JSONArray();
                for (int ii=0; ii<alarmIds.length; ii++) {
                    aids.put(alarmIds[ii]);
                }
                json.put("aid", aids);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        engine.scheduleTask(new Task() {
            @Override
            public void run() {
                try {
                    AlarmModule.this.connection.send(json.toString());
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            @Override
            public String getName() {
                return "delalm";
            }
        });
    }

    /**
     * The reply JSON is passed on without being inspected, so replies to all three request kinds
     * reach the same listener callback.
     */
    @Override
    public void onMessage(Message2 msg) {
        JSONObject json = msg.json;
        listener.onMeaasgeResponse(json);
    }

    /**
     * Requires "aid", "bid" and a nonzero "time". If any of them is missing, the method logs an
     * error and returns null.
     */
    private AlarmInfo parseAlarmInfo(JSONObject json) {
        AlarmInfo info = new AlarmInfo();
        info.setAlarmId(json.optString("aid", null));
        if (info.getAlarmId() == null) {
            ELog.e(TAG, "get alarm info error, not found aid");
            return null;
        }

        info.setDeviceId(json.optString("bid", null));
        if (info.getDeviceId() == null) {
            ELog.e(TAG, "get alarm info error, not found deviceId");
            return null;
        }

        // optLong returns 0 when the key is absent, so a record whose time is literally 0 is
        // rejected the same way as one with no time.
        info.setTime(json.optLong("time", 0));
        if (info.getTime() == 0) {
            ELog.e(TAG, "get alarm info error, not found time");
            return null;
        }

        // A missing or zero "create" falls back to the alarm time. The record is still kept.
        info.setCreate(json.optLong("create", 0));
        if (info.getCreate() == 0) {
            info.setCreate(info.getTime());
            ELog.e(TAG, "get alarm info error, not found create");
        }

        // -1 marks absence here, so an explicit -1 in the JSON is also replaced by the default of
        // 1.
        int mute = json.optInt("mute", -1);
        if (mute == -1) {
            ELog.v(TAG, "get alarm info error, not found mute");
            mute = 1;
        }
        info.setMute(mute);

        // A missing "type" is read as AlarmType.UNKNOWN's code before it is converted back to an
        // AlarmType.
        info.setType(AlarmType.code(json.optInt("type", AlarmType.UNKNOWN.code)));

        // An element whose getString fails is logged and skipped. setFileIds then stores idlist,
        // so a missing or empty "fid" array leaves the file ids null.
        JSONArray fids = json.optJSONArray("fid");
        List<String> idlist = null;
        if (fids != null && fids.length() > 0) {
            idlist = new ArrayList<String>();
            int length = fids.length();
            for (int ii = 0; ii < length; ii++) {
                try {
                    info.getFileIds().add(fids.getString(ii));
                    idlist.add(fids.getString(ii));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        info.setFileIds(idlist);

        // "pvid" follows the same pattern, and the ids collected in idlist2 are stored through
        // setPvidIds, or null when the array is missing or empty.
        JSONArray pvIds = json.optJSONArray("pvid");
        List<String> idlist2 = null;
        if (pvIds != null && pvIds.length() > 0) {
            idlist2 = new ArrayList<String>();
            int length = pvIds.length();
            for (int ii = 0; ii < length; ii++) {
                try {
                    info.getFileIds().add(pvIds.getString(ii));
                    idlist2.add(pvIds.getString(ii));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        info.setPvidIds(idlist2);

        return info;
    }

    /**
     * Ring records hold their time under "ringtime" and one "fid" string, and no alarm id is read.
     * A missing "bid" or a zero ringtime returns null.
     */
    private AlarmInfo parseRingInfo(JSONObject json) {
        AlarmInfo info = new AlarmInfo();
        info.setDeviceId(json.optString("bid", null));
        if (info.getDeviceId() == null) {
            ELog.e(TAG, "get alarm info error, not found deviceId");
            return null;
        }

        info.setTime(json.optLong("ringtime", 0));
        if (info.getTime() == 0) {
            ELog.e(TAG, "get alarm info error, not found time");
            return null;
        }


        // optString without a default returns "" for an absent key. isNotBlank therefore rejects
        // both a missing id and a blank one, leaving the list null; otherwise the list holds that
        // single id.
        String fid = json.optString("fid");
        List<String> idlist = null;
        if (StringUtils.isNotBlank(fid)) {
            idlist = new ArrayList<String>();
            idlist.add(fid);
        }
        info.setFileIds(idlist);

        return info;
    }

    public void handleAlarm(AlarmType type, String... params) {
    }

    @Override
    public void stop() {

    }

    @Override
    public void onRoleChanged(ICVSSRoleType newRole) {

    }
}
