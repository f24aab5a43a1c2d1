/*
 * Runs an AT command session with one device over a shared UdpUnicast socket and reports each
 * outcome to an ATCommandListener. Every operation installs its own receive listener on the
 * socket, sends a command string, then polls a response field in 100 ms steps for up to 3.5 s, so
 * the blocking methods hold the calling thread. Results never reach the listener directly: each
 * method posts a message code to MyHandler, which calls the matching callback on the handler's
 * thread. The config methods write a value, wait for "+ok", then read the value back and compare
 * it. exitCMDMode, or any reboot result, clears mIsATCommand and closes the socket; after that,
 * queued messages are dropped.
 */
package com.gallelor.hf.all.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gallelor.hf.all.net.UdpUnicast;
import com.gallelor.hf.all.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Calling a blocking method on the thread that owns the handler delays every callback until that
 * method returns, because MyHandler delivers on that thread's looper.
 */
public class ATCommand {

    /**
     * Built at field initialisation with Handler's no-argument constructor, so it binds to the
     * looper of the thread that constructs ATCommand, and that thread must have one.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Shared by every CMDModeTryer run and never reset here. A fallback that gets no replies
     * spends all three tries, so a later fallback on the same instance skips its loop and reports
     * failure at once.
     */
    private int timesToTry = 3;
    private static final String TAG = "ATCommand";
    private static final String RESPONSE = "RESPONSE";
    /**
     * MyHandler maps each success/failure pair to one callback. For host, port and key, the
     * listener therefore tells the outcome only from the field value it receives, not from the
     * code.
     */
    private static final int CODE_ENTER_CMD_MODE_SUCCESS = 1;
    private static final int CODE_ENTER_CMD_MODE_FAILURE = 2;
    private static final int CODE_EXIT_CMD_MODE_SUCCESS = 3;
    private static final int CODE_EXIT_CMD_MODE_FAILURE = 4;
    private static final int CODE_CMD_CONFIG_HOST_SUCCESS = 5;
    private static final int CODE_CMD_CONFIG_HOST_FAILURE = 6;
    private static final int CODE_CMD_CONFIG_PORT_SUCCESS = 7;
    private static final int CODE_CMD_CONFIG_PORT_FAILURE = 8;
    private static final int CODE_CMD_CONFIG_KEY_SUCCESS = 9;
    private static final int CODE_CMD_CONFIG_KEY_FAILURE = 10;
    private static final int CODE_CMD = 11;

    /**
     * Holds a single listener at a time, so each operation that calls setListener takes over all
     * replies until the next one does.
     */
    private UdpUnicast udpUnicast;
    private ATCommandListener listener;
    /**
     * Written by the receive listener and polled by the enterCMDMode wait loop; null means no
     * reply yet, and the method clears it before sending.
     */
    private String enterCMDModeResponse;
    /**
     * Set by the CMDModeTryer listener with the raw, untrimmed reply and polled by
     * waitReceiveResponse(long).
     */
    private String tryEnterCMDModeResponse;
    /**
     * Like the two fields below, it holds the trimmed reply for its operation. MyHandler reads it
     * when the message is handled, not when it is posted.
     */
    private String configHostCMD = null;
    private String configPortCMD = null;
    private String configKeyCMD = null;
    private String configRebootCMD;
    /**
     * False means send() must reinstall its forwarding listener. Every operation that replaces the
     * socket listener sets it back to false.
     */
    private boolean isCommonCMD;
    private NetworkProtocol protocol;

    /**
     * Retry loops check it only at the top of each round, so a wait already in progress runs to
     * its 3.5 s limit. Once it is false, MyHandler discards every message.
     */
    private boolean mIsATCommand = true;

    /**
     * Used through this() by the UdpUnicast constructor, and leaves udpUnicast unset.
     */
    private ATCommand() {

    }

    /**
     * Opens the socket on port 48899. A false return from open() is only logged and the object
     * stays in use. An exception triggers one close and one fresh open; anything thrown during
     * that retry reaches the caller.
     */
    public ATCommand(String ip) {
        try {
            udpUnicast = new UdpUnicast(ip, 48899);
            if (udpUnicast.open()) {
                Log.e(TAG, "AT SOCKET OPEN : " + ip);
            } else {
                Log.e(TAG, "AT SOCKET Exception : " + ip);
            }
        } catch (Exception e) {
            e.printStackTrace();
            udpUnicast.close();
            udpUnicast = new UdpUnicast(ip, 48899);
            udpUnicast.open();
        }
    }

    /**
     * Does not call open(), so the given socket must already be usable.
     */
    public ATCommand(UdpUnicast udpUnicast) {
        this();
        this.udpUnicast = udpUnicast;
    }

    /**
     * Null is allowed; each callback wrapper checks it, so events are then dropped.
     */
    public void setListener(ATCommandListener listener) {
        this.listener = listener;
    }

    /**
     * The forwarding listener is installed only on the first send after enterCMDMode or a config
     * method. Each reply goes to onResponse on the handler thread.
     */
    public void send(String cmd) {
        // The flag stays true until another operation replaces the listener, so repeated sends
        // reuse one forwarding listener and their replies arrive as separate onResponse calls.
        if (!isCommonCMD) {
            udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
                @Override
                public void onReceived(byte[] data, int length) {
                    // The Bundle carries the reply text to the handler's thread, where MyHandler
                    // reads it under RESPONSE.
                    Message message = ATCommand.this.handler.obtainMessage(CODE_CMD);
                    Bundle bundle = new Bundle();
                    Log.e(TAG, "send = " + new String(data, 0, length));
                    // Only the first length bytes of the buffer are decoded.
                    bundle.putString(RESPONSE, new String(data, 0, length));
                    message.setData(bundle);
                    ATCommand.this.handler.sendMessage(message);
                }
            });
            isCommonCMD = true;
        }
        udpUnicast.send(cmd);
    }

    /**
     * Worst case on a fresh instance, with no replies at all: the 3.5 s wait plus three 5 s
     * fallback waits, about 18.5 s before failure is posted.
     */
    public void enterCMDMode() {
        // The listener is replaced below, so the next send() must install its own again.
        isCommonCMD = false;
        // Cleared so that a reply left from an earlier call cannot count as this one's.
        enterCMDModeResponse = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                enterCMDModeResponse = new String(data, 0, length).trim();
                Log.e(TAG, "mode = " + enterCMDModeResponse);
            }
        });
        boolean result;
        result = udpUnicast.send("AT+\r");
        // A send that fails posts failure without waiting or falling back.
        if (!result) {
            handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_FAILURE);
            return;
        }
        long lastTime = System.currentTimeMillis();
        // Ends on the first reply or after 3500 ms. An interrupt is only printed and polling goes
        // on, so the wait is not cut short.
        while (System.currentTimeMillis() - lastTime < 3500 && enterCMDModeResponse == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "enter C_Mode : TestResponse = " + enterCMDModeResponse);
        // The listener trims, so a reply of "+ok\r\n" matches, and "+OK" matches too. Silence or
        // any other text, for example "+ERR", goes to the fallback.
        if (enterCMDModeResponse == null || !enterCMDModeResponse.equalsIgnoreCase("+ok")) {
            // The fallback runs on this same thread, and its onResult only posts the outcome code.
            new CMDModeTryer() {
                @Override
                void onResult(boolean result) {
                    if (result) {
                        ATCommand.this.handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_SUCCESS);
                    } else {
                        ATCommand.this.handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_FAILURE);
                    }
                }
            }.toTry(true);
        } else {
            handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_SUCCESS);
        }
    }

    /**
     * Runs on the handler thread for both enter-mode codes.
     */
    private void onEnterCMDMode(boolean success) {
        if (listener != null)
            listener.onEnterCMDMode(success);
    }

    /**
     * Both exit codes end up here, and the listener always gets true with a null second argument.
     */
    private void onExitCMDMode() {
        if (listener != null)
            listener.onExitCMDMode(true, null);
    }

    /**
     * Writes the value up to three times until the reply is exactly "+ok", compared
     * case-sensitively, then reads it back up to three times. When fully silent, it waits 3 × 3.5
     * s in each phase, about 21 s, before failing.
     */
    public void configHostCmd(String host) {
        String ip = "AT+HORNIP=" + Utils.generateCMD(host);
        int checkTimes = 3;
        int times = 3;
        isCommonCMD = false;
        // Cleared so the first wait below waits for a fresh reply.
        configHostCMD = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configHostCMD = new String(data, 0, length).trim();
                Log.e(TAG, "HOST = " + configHostCMD);
            }
        });
        // Each round that gets no reply, or gets something other than "+ok", costs one of the
        // three writes.
        while (mIsATCommand && times > 0) {
            boolean result;
            result = udpUnicast.send(ip);
            if (!result) {
                handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - lastTime < 3500 && configHostCMD == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(configHostCMD)) {
                if (times > 0) {
                    times--;
                } else {
                    configHostCMD = null;
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                    return;
                }
            } else {
                if (configHostCMD.equals("+ok")) {
                    break;
                } else {
                    if (times > 0) {
                        times--;
                    } else {
                        configHostCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                        return;
                    }
                }
            }
        }
        // Reached after "+ok" or after all three writes; either way the stored value is read back
        // next, so the outcome rests on the check.
        configHostCMD = null;
        while (mIsATCommand && checkTimes > 0) {
            boolean result;
            // The query passes the bare command through Utils.generateCMD, while the write above
            // appends the generated value to a literal prefix.
            result = udpUnicast.send(Utils.generateCMD("AT+HORNIP"));
            if (!result) {
                handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - lastTime < 3500 && configHostCMD == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(configHostCMD)) {
                if (checkTimes > 0) {
                    checkTimes--;
                } else {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                }
            } else {
                // A read-back must start with "+ok=". A bare "+ok" or any other text costs one
                // check.
                if (configHostCMD.startsWith("+ok=")) {
                    // Splitting "+ok=abc" on the escaped pattern gives ["", "abc"], so a
                    // well-formed reply has exactly two parts and the value is in parts[1].
                    String[] parts = configHostCMD.split("\\+ok=");

                    // The listener already trimmed the ends, so the replace only removes
                    // blank-line pairs inside the value. The comparison ignores case, so "ABC"
                    // matches a host of "abc".
                    if (parts.length == 2 && parts[1].replace("\r\n\r\n", "").equalsIgnoreCase(host)) {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_SUCCESS);
                        return;
                    } else {
                        if (checkTimes > 0) {
                            checkTimes--;
                        } else {
                            configHostCMD = null;
                            handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                        }
                    }
                } else {
                    if (checkTimes > 0) {
                        checkTimes--;
                    } else {
                        configHostCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                    }
                }
            }
        }
        // Cleared as in the failure branches, so the listener gets no reply it could take for an echo.
        configHostCMD = null;
        // Reached after three read-backs without a match, or when mIsATCommand turns false
        // mid-loop; in that second case MyHandler discards the message.
        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
    }

    /**
     * On success it receives the full "+ok=…" reply text, not just the host; on the paths that
     * clear the field it receives null.
     */
    private void onConfigHostCmd(String host) {
        if (listener != null)
            listener.onConfigServerIp(host);
    }

    /**
     * Uses the same write-then-read-back sequence as configHostCmd, with the AT+HORNPORT command,
     * the configPortCMD field and its own three writes and three checks.
     */
    public void configPortCmd(String port) {
        String portStr = "AT+HORNPORT=" + Utils.generateCMD(port);
        int checkTimes = 3;
        int times = 3;
        isCommonCMD = false;
        configPortCMD = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configPortCMD = new String(data, 0, length).trim();
                Log.e(TAG, "PORT = " + configPortCMD);
            }
        });
        while (mIsATCommand && times > 0) {
            boolean result;
            result = udpUnicast.send(portStr);
            if (!result) {
                handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - lastTime < 3500 && configPortCMD == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(configPortCMD)) {
                if (times > 0) {
                    times--;
                } else {
                    configPortCMD = null;
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                    return;
                }
            } else {
                if (configPortCMD.equals("+ok")) {
                    break;
                } else {
                    if (times > 0) {
                        times--;
                    } else {
                        configPortCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                        return;
                    }
                }
            }
        }
        // Cleared so the first read-back waits for a new reply instead of reusing the write's
        // "+ok".
        configPortCMD = null;
        while (mIsATCommand && checkTimes > 0) {
            boolean result;
            result = udpUnicast.send(Utils.generateCMD("AT+HORNPORT"));
            if (!result) {
                handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - lastTime < 3500 && configPortCMD == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(configPortCMD)) {
                if (checkTimes > 0) {
                    checkTimes--;
                } else {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                }
            } else {
                if (configPortCMD.startsWith("+ok=")) {
                    String[] parts = configPortCMD.split("\\+ok=");

                    if (parts.length == 2 && parts[1].replace("\r\n\r\n", "").equalsIgnoreCase(port)) {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                        return;
                    } else {
                        if (checkTimes > 0) {
                            checkTimes--;
                        } else {
                            configPortCMD = null;
                            handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                        }
                    }
                } else {
                    if (checkTimes > 0) {
                        checkTimes--;
                    } else {
                        configPortCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                    }
                }
            }
        }
        // Cleared as in the failure branches, so the listener gets no reply it could take for an echo.
        configPortCMD = null;
        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
    }

    /**
     * Receives the configPortCMD value as it stands when MyHandler runs, which may be null.
     */
    private void onConfigPortCmd(String port) {
        if (listener != null)
            listener.onConfigServerPort(port);
    }

    /**
     * Uses the same write-then-read-back sequence as configHostCmd, with the AT+HORNKEY command
     * and the configKeyCMD field.
     */
    public void configKeyCmd(String key) {
        String keyStr = "AT+HORNKEY=" + Utils.generateCMD(key);
        int checkTimes = 3;
        int times = 3;
        isCommonCMD = false;
        configKeyCMD = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configKeyCMD = new String(data, 0, length).trim();
                Log.e(TAG, "KEY = " + configKeyCMD);
            }
        });
        while (mIsATCommand && times > 0) {
            boolean result;
            result = udpUnicast.send(keyStr);
            if (!result) {
                handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - lastTime < 3500 && configKeyCMD == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(configKeyCMD)) {
                if (times > 0) {
                    times--;
                } else {
                    configKeyCMD = null;
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                    return;
                }
            } else {
                if (configKeyCMD.equals("+ok")) {
                    break;
                } else {
                    if (times > 0) {
                        times--;
                    } else {
                        configKeyCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                        return;
                    }
                }
            }
        }
        // Cleared so the first read-back waits for a new reply instead of reusing the write's
        // "+ok".
        configKeyCMD = null;
        while (mIsATCommand && checkTimes > 0) {
            boolean result;
            result = udpUnicast.send(Utils.generateCMD("AT+HORNKEY"));
            if (!result) {
                handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - lastTime < 3500 && configKeyCMD == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(configKeyCMD)) {
                if (checkTimes > 0) {
                    checkTimes--;
                } else {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                }
            } else {
                if (configKeyCMD.startsWith("+ok=")) {
                    String[] parts = configKeyCMD.split("\\+ok=");

                    // As with the host, the compared value is the text after "+ok=", with interior
                    // blank-line pairs removed and case ignored.
                    if (parts.length == 2 && parts[1].replace("\r\n\r\n", "").equalsIgnoreCase(key)) {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_SUCCESS);
                        return;
                    } else {
                        if (checkTimes > 0) {
                            checkTimes--;
                        } else {
                            configKeyCMD = null;
                            handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                        }
                    }
                } else {
                    if (checkTimes > 0) {
                        checkTimes--;
                    } else {
                        configKeyCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                    }
                }
            }
        }
        // Cleared as in the failure branches, so the listener gets no reply it could take for an echo.
        configKeyCMD = null;
        // Reached when the three checks find no match or the session is closed during the loop.
        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
    }

    private void onConfigKeyCmd(String key) {
        if (listener != null)
            listener.onConfigDeviceKey(key);
    }

    /**
     * Every outcome posts an exit code, and MyHandler handles both exit codes by ending the
     * session. After the result is handled, this instance cannot run further commands.
     */
    public void configRebootCmd() {
        int times = 3;
        String rebootStr = Utils.generateCMD("AT+Z");
        isCommonCMD = false;
        configRebootCMD = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configRebootCMD = new String(data, 0, length).trim();
                Log.e(TAG, "Reboot = " + configRebootCMD);
            }
        });
        while (mIsATCommand && times > 0) {
            boolean result;
            result = udpUnicast.send(rebootStr);
            if (!result) {
                handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - lastTime < 3500 && configRebootCMD == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(configRebootCMD)) {
                if (times > 0) {
                    times--;
                } else {
                    configRebootCMD = null;
                    handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
                    return;
                }
            } else {
                // Matched exactly and case-sensitively; any other reply costs one of the three
                // tries.
                if (configRebootCMD.equals("+ok")) {
                    handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_SUCCESS);
                    return;
                } else {
                    if (times > 0) {
                        times--;
                    } else {
                        configRebootCMD = null;
                        handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
                        return;
                    }
                }
            }
        }
        // Reached when all three tries pass without "+ok" or when mIsATCommand is cleared during
        // the loop.
        handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
    }

    private void onResponse(String response) {
        if (listener != null)
            listener.onResponse(response);
    }

    private void waitReceiveResponse(long overtime, String response) {
        long lastTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastTime < overtime && response == null) {
            Log.e("WAIT", "CMD = " + response.hashCode());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls every 50 ms until the CMDModeTryer listener sets the field or overtime ms pass;
     * CMDModeTryer calls it with 5000.
     */
    private void waitReceiveResponse(long overtime) {
        long lastTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastTime < overtime && tryEnterCMDModeResponse == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_FAILURE);
            }
        }
    }

    /**
     * Does not notify the listener. Clearing the flag stops retry loops at their next round, and
     * removing queued messages keeps results already posted from reaching the listener.
     */
    public void exitCMDMode() {
        Log.e(TAG, "exitCMDMode");
        mIsATCommand = false;
        if (udpUnicast != null) {
            udpUnicast.close();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep ATCommand alive; if the
     * instance has been collected, its messages are ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ATCommand> lib;

        public MyHandler(ATCommand library) {
            this.lib = new WeakReference<>(library);
        }

        @Override
        public void handleMessage(Message msg) {
            ATCommand library = lib.get();
            if (library == null) {
                return;
            }
            // After the session ends, any message only closes the socket again and goes no
            // further.
            if (!library.mIsATCommand) {
                if (library.udpUnicast != null) {
                    library.udpUnicast.close();
                }
                return;
            }
            switch (msg.what) {
                case CODE_ENTER_CMD_MODE_SUCCESS:
                    library.onEnterCMDMode(true);
                    break;
                case CODE_ENTER_CMD_MODE_FAILURE:
                    library.onEnterCMDMode(false);
                    break;
                case CODE_EXIT_CMD_MODE_SUCCESS:
                // Both exit codes end the session the same way, before the listener hears of it.
                case CODE_EXIT_CMD_MODE_FAILURE:
                    library.mIsATCommand = false;
                    if (library.udpUnicast != null) {
                        library.udpUnicast.close();
                    }
                    library.onExitCMDMode();
                    break;
                case CODE_CMD_CONFIG_HOST_SUCCESS:
                // Both host codes pass the field as it stands now, so a later write to it changes
                // what the listener sees.
                case CODE_CMD_CONFIG_HOST_FAILURE:
                    library.onConfigHostCmd(library.configHostCMD);
                    break;
                case CODE_CMD_CONFIG_PORT_SUCCESS:
                case CODE_CMD_CONFIG_PORT_FAILURE:
                    library.onConfigPortCmd(library.configPortCMD);
                    break;
                case CODE_CMD_CONFIG_KEY_SUCCESS:
                case CODE_CMD_CONFIG_KEY_FAILURE:
                    Log.e(TAG, "CMD_CONFIG_KEY");
                    library.onConfigKeyCmd(library.configKeyCMD);
                    break;
                case CODE_CMD:
                    Log.e("CODE_CMD", "Data = ....");
                    // Reads the text that send()'s listener stored under RESPONSE.
                    library.onResponse(msg.getData().getString(RESPONSE));
                default:
                    break;
            }
        }
    }

    /**
     * An inner class, so it reads and writes ATCommand's fields directly. With skipTestBefore
     * false, toTry does nothing and never calls onResult, so callers must pass true to get a
     * result.
     */
    private abstract class CMDModeTryer {
        abstract void onResult(boolean success);

        void toTry(boolean skipTestBefore) {
            // Cleared so that a reply left from an earlier try does not end the first wait at
            // once.
            tryEnterCMDModeResponse = null;
            if (skipTestBefore) {
                // Replaces the socket listener, so any late reply to "AT+" lands here instead of
                // in enterCMDModeResponse.
                udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
                    @Override
                    public void onReceived(byte[] data, int length) {
                        Log.e(TAG, "T_Mode-->C_Mode");
                        tryEnterCMDModeResponse = new String(data, 0, length);
                    }
                });
                // A reply whose first field is an IP means the module accepts "+ok" to switch into command mode
                while (mIsATCommand && timesToTry > 0) {
                    // If the probe cannot be sent, the result is failure at once, with no retry.
                    boolean res = udpUnicast.send("HF-A11ASSISTHREAD");
                    if (!res) {
                        onResult(false);
                        return;
                    }
                    // Each probe waits up to 5 s, so three silent tries take about 15 s.
                    waitReceiveResponse(5000);
                    Log.e(TAG, "Response when to try enter:" + tryEnterCMDModeResponse);
                    if (tryEnterCMDModeResponse == null) {
                        if (timesToTry == 0) {
                            onResult(false);
                        } else {
                            timesToTry--;
                        }
                        continue;
                    }
                    // The length check matters: a reply of ",," splits into an empty array, and
                    // reading result[0] from it would throw.
                    String[] result = tryEnterCMDModeResponse.split(",");
                    if (result.length > 0 && Utils.isIP(result[0])) {
                        // Success is reported as soon as "+ok" is sent; no confirmation from the
                        // device is awaited.
                        res = udpUnicast.send("+ok");
                        if (res) {
                            onResult(true);
                            return;
                        } else {
                            if (timesToTry == 0) {
                                onResult(false);
                            } else {
                                timesToTry--;
                            }
                        }
                        continue;
                    } else {
                        if (timesToTry == 0) {
                            onResult(false);
                        } else {
                            timesToTry--;
                        }
                    }
                }
                // Reached once timesToTry reaches zero or mIsATCommand goes false.
                onResult(false);
            }
        }
    }
}
