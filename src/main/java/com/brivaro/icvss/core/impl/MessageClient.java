/*
 * Opens a socket per login, starts a daemon reader thread per socket, and writes requests through
 * the engine's task queue. The reader records the uid of a login reply as selfId and rebuilds the
 * buddy map from each bdylist reply before the engine routes the same message. Writes and close
 * are synchronized on the client; selfId is volatile and buddies is a concurrent map because the
 * reader thread changes them while other threads read them. A socket that ends without close
 * having been called leads to one disconnect report.
 */
package com.brivaro.icvss.core.impl;

import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.utils.ELog;
import com.brivaro.icvss.utils.Route;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TCP connection to the intercom service: one JSON object per line each way. It keeps the id
 * the service gave at login and the online devices (buddies) of the last device list.
 */
public class MessageClient implements Route.Sender {
    private static final String TAG = "client";
    private final ICVSSEngineImpl engine;
    /**
     * Keyed by uid; rebuilt from each bdylist reply and emptied by close.
     */
    private final Map<String, Buddy> buddies = new ConcurrentHashMap<>();
    private Socket socket;
    private Writer out;
    private volatile String selfId;

    MessageClient(ICVSSEngineImpl engine) {
        this.engine = engine;
    }

    /**
     * url is "host:port". Any earlier connection is closed first.
     */
    void connect(String url) throws IOException {
        close();
        // The last colon splits host from port, e.g. "srv:7000" gives host "srv" and port 7000.
        int colon = url.lastIndexOf(':');
        Socket s = new Socket();
        // Waits up to 10000 ms; the blocking connect runs outside the lock, so sendMessage and
        // close are not held up by it.
        s.connect(new InetSocketAddress(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1))), 10000);
        synchronized (this) {
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        }
        // Each reader holds its own socket s, which read compares with the current socket when the
        // loop ends.
        Thread reader = new Thread(() -> read(s), "icvss-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Blocks until a full line arrives; null means the service closed its side.
            while ((line = in.readLine()) != null) {
                JSONObject json;
                try {
                    json = new JSONObject(line);
                } catch (JSONException e) {
                    ELog.e(TAG, "bad message: ", line);
                    continue;
                }
                String method = json.optString("method");
                // State is updated before engine.onMessage so that handlers of this same message
                // already see the new selfId or buddies.
                if ("login".equals(method)) {
                    // The null fallback leaves selfId null when the reply has no uid.
                    selfId = json.optString("uid", null);
                } else if ("bdylist".equals(method)) {
                    setBuddies(json.optJSONArray("onlines"));
                }
                engine.onMessage(json);
            }
        } catch (IOException e) {
            ELog.d(TAG, "read: " + e);
        }
        // Only a connection this client did not close itself counts as a disconnect.
        if (s == socket) {
            close();
            engine.onDisconnect(-1);
        }
    }

    /**
     * Replaces rather than merges: a device missing from the latest list is gone, a uid listed
     * twice keeps one entry, and a null or absent onlines array leaves the map empty.
     */
    private void setBuddies(JSONArray onlines) {
        buddies.clear();
        for (int i = 0; onlines != null && i < onlines.length(); i++) {
            String uid = onlines.optJSONObject(i).optString("uid");
            buddies.put(uid, new Buddy(uid));
        }
    }

    /**
     * Queues a request {"method": method, key: value, ...}; pairs alternate keys and values.
     */
    public void request(final String method, final Object... pairs) {
        // The JSON is built and written on the task thread; a failure is logged there and the
        // caller is never told.
        engine.scheduleTask(new Task() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject().put("method", method);
                    // pairs must have even length with a String at each even index; e.g. ("rmbdy",
                    // "bid", "x") builds {"method":"rmbdy","bid":"x"}.
                    for (int i = 0; i < pairs.length; i += 2) {
                        json.put((String) pairs[i], pairs[i + 1]);
                    }
                    sendMessage(json.toString());
                } catch (JSONException | IOException e) {
                    ELog.e(TAG, method + ": " + e);
                }
            }

            @Override
            public String getName() {
                return method;
            }
        });
    }

    @Override
    public synchronized void sendMessage(String msg) throws IOException {
        // Before connect or after close out is null, so the write fails with an IOException
        // instead of being buffered.
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(msg + "\n");
        out.flush();
    }

    public void send(String msg) throws IOException {
        sendMessage(msg);
    }

    /**
     * buddies and selfId are cleared even when no socket was open.
     */
    synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                ELog.w(TAG, "close: " + e);
            }
            socket = null;
            out = null;
        }
        buddies.clear();
        selfId = null;
    }

    public String getSelfId() {
        return selfId;
    }

    public String getSelfAddress() {
        return selfId;
    }

    public Map<String, Buddy> getBuddies() {
        return buddies;
    }

    public Buddy getBuddyByUid(String uid) {
        return buddies.get(uid);
    }

    /**
     * from is the current selfId, which is null before a login reply arrives.
     */
    public Route getRoute(Buddy bdy) {
        return new Route(selfId, bdy.getUid(), this);
    }
}
