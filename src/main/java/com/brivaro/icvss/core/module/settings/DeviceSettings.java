/*
 * Builds JSON command and reply messages for device settings, sends them through a MessageClient,
 * and passes incoming settings messages to an ICVSSListener. Each outgoing method fills a
 * JSONObject with a "method" name, "from" and "to" addresses and its own fields. It then wraps the
 * send in an anonymous Task and hands it to the engine's scheduleTask, so the network write
 * happens when the task runs, not during the call. All methods except the device-info pair take
 * "from" from the client's own address; that pair takes both addresses from a Route found for a
 * Buddy. Incoming messages reach handleMessage, which forwards their content.
 */
package com.brivaro.icvss.core.module.settings;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.iface.MessageHandler;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.Message2;
import com.brivaro.icvss.core.impl.MessageClient;
import com.brivaro.icvss.core.impl.Task;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.core.module.user.UserModule;
import com.brivaro.icvss.utils.ELog;
import com.brivaro.icvss.utils.Route;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the three references set in the constructor. release and onRoleChanged are
 * empty, and only handleMessage uses the listener.
 */
public class DeviceSettings implements MessageHandler {
    /**
     * Log tag passed to every ELog call in this class. It is protected, so code in the same
     * package or in subclasses can log under the same tag.
     */
    protected static final String SETTING_TAG = "setting";
    /**
     * Receives the content of each incoming settings message in handleMessage. It is called there
     * without a null check, so the constructor must be given a non-null listener.
     */
    private ICVSSListener listener = null;

    /**
     * Used for the self address, the buddy and route lookups and the sends. Every outgoing method
     * dereferences it, so it must be non-null.
     */
    private MessageClient connection = null;
    /**
     * Receives every Task built in this class through scheduleTask.
     */
    private ICVSSEngineImpl engine = null;

    /**
     * The userModule argument is not stored; only con, engine and listener are kept.
     */
    public DeviceSettings(MessageClient con, ICVSSEngineImpl engine,
                          UserModule userModule, ICVSSListener listener) {
        connection = con;
        this.engine = engine;
        this.listener = listener;
    }


    /**
     * Nothing to free: the class holds only references it was given.
     */
    @Override
    public void release() {
    }

    /**
     * A role change does not alter how messages are built or sent here.
     */
    @Override
    public void onRoleChanged(ICVSSRoleType newRole) {
    }


    /**
     * Sends an alarm_enable command to uid. For example, uid "cam01" and enable 1 produce
     * {"method":"alarm_enable","from":<self address>,"to":"cam01","enable":1}. enable is passed
     * through as given, with no range check.
     */
    public void setAlarmEnable(final String uid, final int enable) {
        // A null, empty or whitespace-only uid drops the call silently: nothing is built or
        // scheduled, and the caller gets no signal.
        if (StringUtils.isBlank(uid))
            return;
        // Built before the task, so its fields reflect the arguments at call time. It is final so
        // the anonymous Task can capture it.
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "alarm_enable");
            // getSelfAddress is read now, at call time, not when the task later runs.
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("enable", enable);
        } catch (JSONException e) {
            // A JSONException is only printed. The method carries on and schedules the message
            // with whatever fields were already put.
            e.printStackTrace();
        }

        // Defers the send: run writes to the connection, and getName gives the task a label.
        Task t = new Task() {
            @Override
            public void run() {
                try {
                    // toString is taken inside run, so the text sent is the object's contents at
                    // run time.
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    // A failed send is printed and dropped. There is no retry, and the caller is
                    // not told.
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setAlarmEnable";
            }
        };
        // The method returns right after handing over the task, before the message is sent.
        engine.scheduleTask(t);
    }

    /**
     * Reply to an alarm_enable command. It carries result in place of enable, with the same
     * blank-uid check and deferred send.
     */
    public void sendAlarmEnableResult(final String uid, final int result) {
        if (StringUtils.isBlank(uid))
            return;

        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "alarm_enable_result");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setAlarmEnableResult";
            }
        };
        engine.scheduleTask(t);
    }


    //get alarmsetttings
    public void requestAlarmSettings(final String uid) {
        // Asks uid for its alarm settings with an alarm_get message that holds only method, from
        // and to. sendAlarmSettingsResult builds the alarm_get_result reply.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "alarm_get");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "getAlarmSettings";
            }
        };
        engine.scheduleTask(t);
    }

    /**
     * Reply to alarm_get, carrying the six alarm fields from alarmInfo. alarmInfo must not be
     * null: its getters are called at once, and the JSONException handler does not catch the
     * resulting error. A null therefore throws to the caller before anything is scheduled.
     */
    public void sendAlarmSettingsResult(final String uid,
                                        final AlarmSettingInfo alarmInfo) {
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "alarm_get_result");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            // Some JSON keys differ from the getter names; for example, getSenseTime goes to
            // sense_time. setAlarmSettings, sendSetAlarmSettingsResult and syncAlarmSettings put
            // the same six keys the same way.
            settingMsg.put("sense_time", alarmInfo.getSenseTime());
            settingMsg.put("sense_sensitivity",
                    alarmInfo.getSense_sensitivity());
            settingMsg.put("ringtone", alarmInfo.getRingtone());
            settingMsg.put("volume", alarmInfo.getVolume());
            settingMsg.put("capture_num", alarmInfo.getCapture_num());
            settingMsg.put("format", alarmInfo.getFormat());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "getAlarmSettingsResult";
            }
        };
        engine.scheduleTask(t);
    }


    // set alarmsetttings
    public void setAlarmSettings(final String uid,
                                 final AlarmSettingInfo alarmInfo) {
        // Sends alarm_set built from alarmInfo. All six fields are sent each time, whatever
        // alarmInfo holds for each of them, so the caller cannot send only a changed field.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "alarm_set");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("sense_time", alarmInfo.getSenseTime());
            settingMsg.put("sense_sensitivity",
                    alarmInfo.getSense_sensitivity());
            settingMsg.put("ringtone", alarmInfo.getRingtone());
            settingMsg.put("volume", alarmInfo.getVolume());
            settingMsg.put("capture_num", alarmInfo.getCapture_num());
            settingMsg.put("format", alarmInfo.getFormat());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setAlarmSettings";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendSetAlarmSettingsResult(final String uid,
                                           final AlarmSettingInfo alarmInfo) {
        // Reply to alarm_set. Like sendAlarmSettingsResult, it carries the six settings rather
        // than a single result code. A null alarmInfo throws to the caller.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "alarm_set_result");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("sense_time", alarmInfo.getSenseTime());
            settingMsg.put("sense_sensitivity",
                    alarmInfo.getSense_sensitivity());
            settingMsg.put("ringtone", alarmInfo.getRingtone());
            settingMsg.put("volume", alarmInfo.getVolume());
            settingMsg.put("capture_num", alarmInfo.getCapture_num());
            settingMsg.put("format", alarmInfo.getFormat());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setAlarmSettingsResult";
            }
        };
        engine.scheduleTask(t);
    }


    public void setDoorbellLightEnable(final String uid, final int enable) {
        // Sends db_light_enable with the enable value. sendDoorbellLightEnableResult builds the
        // reply.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "db_light_enable");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setDoorbellLightEnable";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendDoorbellLightEnableResult(final String uid,
                                              final int result) {
        // Reply to db_light_enable with a result code. A blank uid returns without sending.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "db_light_enable_result");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setDoorbellLightEnableResult";
            }
        };
        engine.scheduleTask(t);
    }

    //同步门铃当前状态
    public void syncDoorbellSettings(final String uid, final int ringtone, final int dbEnable) {
        // Pushes the ringtone and doorbell light values to uid under sync_doorbell_settings.
        // Unlike the set methods above, uid is not checked for blank, so a null or empty uid is
        // still put under "to" and scheduled.
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "sync_doorbell_settings");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("ringtone", ringtone);
            // The key here is db_light_enable, the same key sendDeviceInfoResult uses for the
            // light value.
            settingMsg.put("db_light_enable", dbEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "syncDoorbellSettings";
            }
        };
        engine.scheduleTask(t);
    }

    // battery low
    public void notifyBatteryLow(final String body, final int type, final String uid, final int param) {
        // Builds a battery_low notice. body goes under "notices", type goes under "_type" with a
        // leading underscore, and param is passed through unchanged. No blank-uid check is made.
        final JSONObject alarmMsg = new JSONObject();
        try {
            alarmMsg.put("method", "battery_low");
            alarmMsg.put("_type", type);
            alarmMsg.put("notices", body);
            alarmMsg.put("from", connection.getSelfAddress());
            alarmMsg.put("to", uid);
            alarmMsg.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(alarmMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "alarmBatteryLow";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendBatteryStatus(final String uid, final int status, final int level) {
        // Reports status and level under battery_status. Neither value is range-checked, and uid
        // is used without a blank check.
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "battery_status");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
            msg.put("status", status);
            msg.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "sendBatteryStatus";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendWifiStatus(final String uid, final int level) {
        // Reports a single level under wifi_status, sent the same deferred way, with no blank-uid
        // check.
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "wifi_status");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
            msg.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "sendBatteryStatus";
            }
        };
        engine.scheduleTask(t);
    }

    // storage low
    public void notifyStorageLow(final String uid, final long param) {
        // param is a long, so storage_low can carry a value larger than an int. No blank-uid check
        // is made.
        final JSONObject alarmMsg = new JSONObject();
        try {
            alarmMsg.put("method", "storage_low");
            alarmMsg.put("from", connection.getSelfAddress());
            alarmMsg.put("to", uid);
            alarmMsg.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(alarmMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "alarmStorageLow";
            }
        };
        engine.scheduleTask(t);
    }

    // PIR
    public void setPirEnableAlarm(final String uid, final int enable) {
        // Sends pir_enable_alarm with the enable value, with no blank-uid check.
        final JSONObject alarmMsg = new JSONObject();
        try {
            alarmMsg.put("method", "pir_enable_alarm");
            alarmMsg.put("from", connection.getSelfAddress());
            alarmMsg.put("to", uid);
            alarmMsg.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(alarmMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "pirEnableAlarm";
            }
        };
        engine.scheduleTask(t);
    }

    public void syncAlarmSettings(final String uid,
                                  final AlarmSettingInfo alarmInfo) {
        // Puts the same six fields as setAlarmSettings under sync_alarm_settings, but with no
        // blank-uid check. A null alarmInfo still throws at the first getter.
        final JSONObject settingMsg = new JSONObject();
        try {
            settingMsg.put("method", "sync_alarm_settings");
            settingMsg.put("from", connection.getSelfAddress());
            settingMsg.put("to", uid);
            settingMsg.put("sense_time", alarmInfo.getSenseTime());
            settingMsg.put("sense_sensitivity",
                    alarmInfo.getSense_sensitivity());
            settingMsg.put("ringtone", alarmInfo.getRingtone());
            settingMsg.put("volume", alarmInfo.getVolume());
            settingMsg.put("capture_num", alarmInfo.getCapture_num());
            settingMsg.put("format", alarmInfo.getFormat());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(settingMsg
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "syncAlarmSettings";
            }
        };
        engine.scheduleTask(t);
    }

    public void requestDeviceInfo(final String uid) {
        // Unlike the other senders, all the work happens inside the task. The buddy map and route
        // are read when the task runs, not at call time. Each failed lookup is only logged, so the
        // caller never learns that nothing was sent.
        Task t;

        t = new Task() {
            @Override
            public void run() {

                // A null buddy map logs an error and ends the task without sending.
                Map<String, Buddy> buddies = DeviceSettings.this.connection
                        .getBuddies();
                if (buddies == null) {
                    ELog.e(DeviceSettings.SETTING_TAG,
                            "get device info, buddies is null.");
                    return;
                }

                // uid is the key into the buddy map. A missing entry logs an error and ends the
                // task.
                Buddy bdy = buddies.get(uid);
                final JSONObject gdMsg = new JSONObject();
                if (bdy == null) {
                    ELog.e(DeviceSettings.SETTING_TAG,
                            "get device info. buddy is null. buddy.uid: ", uid);
                    return;
                } else {
                    // The route supplies both addresses and the sender, so from and to here come
                    // from the route, not from getSelfAddress and uid. A null route ends the task.
                    Route r = DeviceSettings.this.connection.getRoute(bdy);
                    if (r == null) {
                        ELog.e(DeviceSettings.SETTING_TAG,
                                "sender is error. get device info is failed");
                        return;
                    }
                    // A JSONException while filling gdMsg is printed, and the send below still
                    // goes ahead with the fields put so far.
                    try {
                        gdMsg.put("method", "deviceinfo");
                        gdMsg.put("from", r.from);
                        gdMsg.put("to", r.to);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Sent through the route's sender rather than connection.send, unlike
                        // every other method in this class.
                        r.sender.sendMessage(gdMsg.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getName() {
                return "getDeviceInfo";
            }
        };
        engine.scheduleTask(t);
    }

    /**
     * Looks up the buddy and route at call time, not inside the task. A missing buddy or route
     * therefore returns before anything is built or scheduled. from and to come from the route,
     * but the send still goes through connection.send.
     */
    public void sendDeviceInfoResult(final String uid, SettingsDeviceInfo device) {

        // A buddy that cannot be found is logged only as a warning, while requestDeviceInfo logs
        // the same case as an error.
        final Buddy bdy = connection.getBuddyByUid(uid);
        if (bdy == null) {
            ELog.w(SETTING_TAG, "get bdy is null.");
            return;
        }

        // A missing route is logged and skipped, as in requestDeviceInfo, before any task is queued.
        final Route r = connection.getRoute(bdy);
        if (r == null) {
            ELog.w(SETTING_TAG, "get route is null.");
            return;
        }

        // device must not be null: its getters run immediately, and a null throws to the caller.
        final JSONObject gdr = new JSONObject();
        try {
            gdr.put("method", "deviceinfo_result");
            gdr.put("from", r.from);
            gdr.put("to", r.to);
            // Twelve device fields are copied, some under names that differ from their getters.
            // For example, getAlarm goes to alarm_enable, getBattery to battery_level and
            // getVersion_sw to sw_version.
            gdr.put("alarm_enable", device.getAlarm());
            gdr.put("battery_level", device.getBattery());
            gdr.put("battery_status", device.getBattery_status());
            gdr.put("storage_total_size", device.getStorage_total());
            gdr.put("storage_free_size", device.getStorage_free());
            gdr.put("db_light_enable", device.getDb_light());
            gdr.put("wifi_config", device.getWifi_config());
            gdr.put("wifi_level", device.getWifi_level());
            gdr.put("sw_version", device.getVersion_sw());
            gdr.put("hw_version", device.getVersion_hw());
            gdr.put("doorbell_ring", device.getDoorbell_ring());
            gdr.put("doorbell_ring_name", device.getDoorbell_ring_name());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    // The JSON was filled at call time; only the send waits for the task.
                    DeviceSettings.this.connection.send(gdr.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public String getName() {
                return "getDeviceInfoResult";
            }
        };

        engine.scheduleTask(t);
    }


    public void changeWifi(final String uid, final String ssid, final String pwd) {
        // Sends change_wifi with ssid and pwd as given. Only uid is checked, so a blank ssid or
        // pwd is still put into the message text and sent.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "change_wifi");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
            msg.put("ssid", ssid);
            msg.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "changeWifi";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendChangeWifiResult(final String uid, final int result, final String ssid) {
        // Reply to change_wifi, carrying result and the ssid it applies to.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "change_wifi_result");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
            msg.put("result", result);
            msg.put("ssid", ssid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "changeWifiResult";
            }
        };
        engine.scheduleTask(t);
    }

    public void restartDevice(final String uid) {
        // restart_device carries no fields beyond method, from and to.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "restart_device");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "restartDevice";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendRestartDeviceResult(final String uid, final int result) {
        // Reply to restart_device with a result code.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "restart_device_result");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
            msg.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "restartDeviceResult";
            }
        };
        engine.scheduleTask(t);
    }

    public void setDoorbellRing(final String uid, final int ringtone) {
        // Sends set_doorbell_ring with the ringtone value. The same "ringtone" key is used by
        // syncDoorbellSettings and the alarm settings messages.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "set_doorbell_ring");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
            msg.put("ringtone", ringtone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setDoorBellRing";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendDoorbellRingResult(final String uid, final int result) {
        // Reply to set_doorbell_ring with a result code.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject msg = new JSONObject();
        try {
            msg.put("method", "set_doorbell_ring_result");
            msg.put("from", connection.getSelfAddress());
            msg.put("to", uid);
            msg.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task t = new Task() {
            @Override
            public void run() {
                try {
                    DeviceSettings.this.connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "setDoorBellRingResult";
            }
        };
        engine.scheduleTask(t);
    }

    /**
     * Forwards each incoming settings message to the listener, whatever its method. msg and its
     * content are used without null checks.
     */
    @Override
    public void handleMessage(Message2 msg) {

        JSONObject msgContent = msg.content;

        // optString returns an empty string when "from" is absent, so the blank check covers both
        // a missing and an empty address.
        String from = msgContent.optString("from");

        // Without braces, only the warning depends on the check. The listener call below runs
        // either way.
        if (StringUtils.isBlank(from))
            ELog.w(SETTING_TAG, "settings message from addr is error");

        // The content object itself is passed, so the listener sees the same JSONObject the
        // message holds.
        listener.onMeaasgeResponse(msgContent);
    }

    public void notifyUpgrade(final String uid) {
        // Unlike most senders, devupg is built inside run, so the self address is read when the
        // task runs. The send is nested in the JSON try, so a JSONException skips the send
        // entirely.
        if (StringUtils.isBlank(uid))
            return;
        Task t = new Task() {
            @Override
            public void run() {
                JSONObject msg = new JSONObject();
                try {
                    // notify upgrade command.
                    msg.put("method", "devupg");
                    msg.put("from", connection.getSelfAddress());
                    msg.put("to", uid);

                    try {
                        connection.send(msg.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "notifyUpgrade";
            }
        };
        engine.scheduleTask(t);
    }

    public void sendUpgradeResult(final String uid, final int result,
                                  final int curBattery, final int enoughBattery, final int curStorage,
                                  final int enoughStorage) {
        // Builds upgrade_result inside the task. result is always put, so a zero value cannot be
        // sent for the four battery and storage values. For example, result 1, curBattery 20,
        // enoughBattery 30, curStorage 0 and enoughStorage 0 give cur_battery 20 and
        // enough_battery 30 with no storage keys.
        if (StringUtils.isBlank(uid))
            return;
        Task t = new Task() {
            @Override
            public void run() {
                final JSONObject msg = new JSONObject();
                try {
                    msg.put("method", "upgrade_result");
                    msg.put("from", connection.getSelfAddress());
                    msg.put("to", uid);
                    // zero values are left out of the message
                    if (curBattery != 0) {
                        msg.put("cur_battery", curBattery);
                    }

                    if (enoughBattery != 0) {
                        msg.put("enough_battery", enoughBattery);
                    }

                    if (curStorage != 0) {
                        msg.put("cur_storage", curStorage);
                    }

                    if (enoughStorage != 0) {
                        msg.put("enough_storage", enoughStorage);
                    }

                    msg.put("result", result);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                // This try is separate from the JSON one, so the send still runs after a
                // JSONException, with whatever fields were put.
                try {
                    connection.send(msg.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "notifyUpgrade";
            }
        };

        engine.scheduleTask(t);
    }

    public void uploadLog(final String uid, final int count) {
        // Sends upload_log with count, built and sent inside the task. count is not checked, so
        // zero or negative values pass through.
        if (StringUtils.isBlank(uid))
            return;
        Task t = new Task() {
            @Override
            public void run() {
                final JSONObject log = new JSONObject();
                try {
                    log.put("method", "upload_log");
                    log.put("from", connection.getSelfAddress());
                    log.put("to", uid);
                    log.put("count", count);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    connection.send(log.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "upload log";
            }
        };
        engine.scheduleTask(t);
    }

    /*****************************以下是433 相关接口*************/
    public void request433Devices(final String uid) {
        // Asks uid for its 433 device list with get_433_devices. Like the settings methods, the
        // message is built at call time and sent later.
        if (StringUtils.isBlank(uid))
            return;
        final JSONObject findDevice = new JSONObject();
        try {
            findDevice.put("method", "get_433_devices");
            findDevice.put("from", connection.getSelfAddress());
            findDevice.put("to", uid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Task t = new Task() {
            @Override
            public void run() {
                try {
                    connection.send(findDevice
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "get_433_devices";
            }
        };
        engine.scheduleTask(t);
    }

    public void add433Device(final String uid) {
        // A blank uid is logged at verbose level before returning, unlike the silent checks in the
        // settings methods.
        if (StringUtils.isBlank(uid)) {
            ELog.v(SETTING_TAG, " add433Device uid is Null !! ");
            return;
        }
        // add_433_device names no device; it holds only method, from and to.
        final JSONObject findDevice = new JSONObject();
        try {
            findDevice.put("method", "add_433_device");
            findDevice.put("from", connection.getSelfAddress());
            findDevice.put("to", uid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Task t = new Task() {
            @Override
            public void run() {
                try {
                    connection.send(findDevice
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "add_433_device";
            }
        };
        engine.scheduleTask(t);
    }

    public void delete433Device(final String uid, final String sn) {
        // A blank uid is logged as an error. sn is not checked, so a blank sn is still put into
        // the message.
        if (StringUtils.isBlank(uid)) {
            ELog.e(SETTING_TAG, " del433Device uid is NUll !!");
            return;
        }

        final JSONObject findDevice = new JSONObject();
        try {
            // sn is the only field that identifies which device to remove.
            findDevice.put("method", "del_433_device");
            findDevice.put("sn", sn);
            findDevice.put("from", connection.getSelfAddress());
            findDevice.put("to", uid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Task t = new Task() {
            @Override
            public void run() {
                try {
                    connection.send(findDevice.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "del_433_device";
            }
        };
        engine.scheduleTask(t);
    }

    public void update433Device(final String uid, final String sn,
                                final int type, final String value) {
        // As in delete433Device, only uid is checked.
        if (StringUtils.isBlank(uid)) {
            ELog.e(SETTING_TAG, " update433Device uid is NUll !!");
            return;
        }

        final JSONObject findDevice = new JSONObject();
        try {
            findDevice.put("method", "update_433_device");
            findDevice.put("from", connection.getSelfAddress());
            findDevice.put("to", uid);
            // type, sn and value describe one update. value is a string whatever type is, and
            // neither sn nor value is checked.
            findDevice.put("type", type);
            findDevice.put("sn", sn);
            findDevice.put("value", value);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Task t = new Task() {
            @Override
            public void run() {
                try {
                    connection.send(findDevice.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "update_433_device";
            }
        };
        // Scheduled like every other sender, so the method returns before the update is sent.
        engine.scheduleTask(t);
    }


}
