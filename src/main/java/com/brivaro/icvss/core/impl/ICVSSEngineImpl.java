/*
 * Wires one MessageClient to four modules that all share it, and owns the single daemon thread on
 * which every outgoing Task runs. Calls from the app either queue a request (login, logout, device
 * list, calls) or act locally: snapshot and audio only log, and the QR code is built on the
 * calling thread. Incoming lines arrive on the connection's reader thread and go to onMessage,
 * which picks a module by the method name; anything unclaimed reaches the listener. After close,
 * queued tasks are discarded and new ones are rejected, so requests made after close are never
 * sent.
 */
package com.brivaro.icvss.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.module.alarm.AlarmModule;
import com.brivaro.icvss.core.module.settings.DeviceSettings;
import com.brivaro.icvss.core.module.user.UserModule;
import com.brivaro.icvss.core.module.zigbee.ZigbeeMessageSender;
import com.brivaro.icvss.utils.ELog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user instance: runs every send as a Task on one thread, so requests leave in call order, and
 * hands each message from the service to the module it belongs to. The service sends no video or
 * audio, so a call has no picture and the audio switches have nothing to act on.
 */
public class ICVSSEngineImpl implements ICVSSUserInstance {
    private static final String TAG = "engine";
    /**
     * One thread, so tasks run one at a time in submission order; a daemon thread, so it does not
     * by itself keep the JVM alive.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "icvss-task");
        t.setDaemon(true);
        return t;
    });
    private final ICVSSListener listener;
    /**
     * Created before the modules because each of them is handed this same connection.
     */
    private final MessageClient connection = new MessageClient(this);
    /**
     * Must stay below connection: field initializers run in declaration order, so moving it up
     * would pass null to UserModule.
     */
    private final UserModule userModule = new UserModule(connection);
    private final DeviceSettings settings;
    private final AlarmModule alarm;
    private final ZigbeeMessageSender zigbee;

    /**
     * role reaches only the zigbee module; listener goes to settings, alarm and zigbee, and is
     * also kept for disconnects and for messages no module claims.
     */
    public ICVSSEngineImpl(ICVSSRoleType role, ICVSSListener listener) {
        this.listener = listener;
        settings = new DeviceSettings(connection, this, userModule, listener);
        alarm = new AlarmModule(connection, this);
        alarm.setListener(listener);
        zigbee = new ZigbeeMessageSender(connection, this, listener);
        zigbee.setRoleType(role);
    }

    /**
     * Once close has shut the executor down, the task is logged and dropped instead of throwing
     * into the caller.
     */
    public void scheduleTask(Task task) {
        try {
            tasks.execute(task);
        } catch (RejectedExecutionException e) {
            ELog.w(TAG, "closed, dropped task " + task.getName());
        }
    }

    /**
     * Runs on the reader thread for each parsed line; the tests run in order and the first match
     * wins. E.g. "zigbee_list" goes to zigbee, "dellock" also goes to zigbee because the lock test
     * comes before the del test, "alm_list" and "ring_x" go to alarm, and a message with no method
     * but with both from and to goes to settings.
     */
    void onMessage(JSONObject json) {
        Message2 msg = new Message2(json);
        String method = json.optString("method");
        if (method.startsWith("zigbee") || method.contains("lock")) {
            zigbee.onResponse(msg);
        } else if (method.startsWith("alm") || method.startsWith("ring") || method.startsWith("del")) {
            alarm.onMessage(msg);
        } else if (json.has("from") && json.has("to")) {
            settings.handleMessage(msg);
        } else {
            listener.onMeaasgeResponse(json);
        }
    }

    /**
     * Called on the reader thread after the connection has already closed itself.
     */
    void onDisconnect(int errcode) {
        listener.onDisconnect(errcode);
    }

    /**
     * Modules are released first; shutdownNow then interrupts a running task and discards queued
     * ones; last the socket is closed, which clears the client's socket before the reader wakes,
     * so no disconnect is reported for this close.
     */
    public void close() {
        settings.release();
        alarm.stop();
        zigbee.reset();
        tasks.shutdownNow();
        connection.close();
    }

    @Override
    public void brivaroLogin(Context context, final String url, final String user, final String appKey) {
        // Connect and login run in one task, so the login request is queued behind the connect and
        // is sent only once the socket exists.
        scheduleTask(new Task() {
            @Override
            public void run() {
                try {
                    connection.connect(url);
                } catch (IOException | RuntimeException e) {
                    ELog.e(TAG, "connect " + url + ": " + e);
                    listener.onDisconnect(-1);
                    return;
                }
                userModule.login(user, appKey);
            }

            @Override
            public String getName() {
                return "login";
            }
        });
    }

    @Override
    public void brivaroUserLogOut() {
        // The logout request is queued before the close task, so on the one task thread it is
        // written before the socket is closed.
        userModule.logout();
        scheduleTask(new Task() {
            @Override
            public void run() {
                connection.close();
            }

            @Override
            public String getName() {
                return "close";
            }
        });
    }

    @Override
    public void brivaroGetDeviceList() {
        userModule.getBuddyList();
    }

    @Override
    public void brivaroDelDevice(String bid) {
        userModule.removeBuddy(bid);
    }

    @Override
    public void brivaroAckAddResponse(String reqid, int result) {
        userModule.ackAddBuddy(reqid, result);
    }

    @Override
    public String brivaroOpenCall(String uid, Surface surface) {
        if (uid == null) {
            return null;
        }
        // A random UUID names the session; the same string is what brivaroCloseCall expects.
        String sid = UUID.randomUUID().toString();
        // Queued, so the id is returned before the request is sent; a send failure is only logged
        // and the caller still gets the id.
        connection.request("call", "state", "open", "sid", sid, "to", uid);
        return sid;
    }

    @Override
    public void brivaroCloseCall(String sid) {
        connection.request("call", "state", "close", "sid", sid);
    }

    @Override
    public void brivaroRestartDevice(String uid) {
        settings.restartDevice(uid);
    }

    @Override
    public void brivaroSnapCapture(int quality, String path) {
        ELog.w(TAG, "no video frame to capture to " + path);
    }

    @Override
    public void brivaroAudioPlayEnable(boolean enable, String sid) {
        ELog.d(TAG, "audio play " + enable + ", no audio in call " + sid);
    }

    @Override
    public void brivaroAudioRecordEnable(boolean enable, String sid) {
        ELog.d(TAG, "audio record " + enable + ", no audio in call " + sid);
    }

    @Override
    public Bitmap brivaroCreateQrcode(String ssid, String pwd, String appKey, String user, int margin, int size) {
        try {
            // With org.json, put with a null value removes the key, so a null argument is left out
            // of the payload.
            String text = new JSONObject().put("ssid", ssid).put("pwd", pwd).put("appkey", appKey).put("user", user).toString();
            // QRCodeWriter returns a matrix at least size by size with a quiet zone of margin
            // modules; it can be larger when the code needs more room, so the loops use the
            // matrix's own width and height.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, margin));
            // Row-major: pixel (x, y) sits at y * width + x; e.g. with width 200, (3, 2) is index
            // 403.
            int[] pixels = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Set modules become opaque black, unset ones opaque white.
                    pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (JSONException | WriterException e) {
            ELog.e(TAG, "qrcode: " + e);
            return null;
        }
    }
}
