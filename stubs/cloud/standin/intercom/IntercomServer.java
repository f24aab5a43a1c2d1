/*
 * Stand-in for the cat-eye intercom service that the com.brivaro.icvss SDK logs in to
 * (BrivaroManager.BRIVARO_URL): a TCP server on 127.0.0.1, one JSON object per line each way. It keeps in memory
 * which account owns which device, whether each device is online and its settings, and answers login, logout,
 * bdylist, rmbdy, ack_addbdy, call open/close (no picture is sent) and the device messages of DeviceSettings
 * (alarm_get/set, alarm_enable, db_light_enable, set_doorbell_ring, deviceinfo, restart_device).
 * The devices themselves are driven by the test: addDevice, setOnline, requestAdd.
 */
package standin.intercom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class IntercomServer {

    private static final String[] ALARM_KEYS = {"sense_time", "sense_sensitivity", "ringtone", "volume", "capture_num", "format"};

    private final ServerSocket server;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, String[]> pending = new HashMap<>();
    private int seq;

    private static class Device {
        final String bid, uid;
        String name, owner;
        boolean online = true;
        final JsonObject settings = new JsonObject();

        Device(String bid, String uid) {
            this.bid = bid;
            this.uid = uid;
            Object[] defaults = {"alarm_enable", 0, "sense_time", 10, "sense_sensitivity", 1, "ringtone", 1, "volume", 5,
                    "capture_num", 1, "format", 0, "db_light_enable", 0, "doorbell_ring", 1, "doorbell_ring_name", "ring1",
                    "battery_level", 100, "battery_status", 0, "storage_total_size", 8192, "storage_free_size", 8192,
                    "wifi_config", "", "wifi_level", 4, "sw_version", "1.0.0", "hw_version", "1.0"};
            for (int i = 0; i < defaults.length; i += 2) {
                put(settings, (String) defaults[i], defaults[i + 1]);
            }
        }
    }

    private static class Session {
        final Socket socket;
        final Writer out;
        String user, uid;
        final Map<String, Device> calls = new HashMap<>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }
    }

    private IntercomServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "intercom-standin");
        t.setDaemon(true);
        t.start();
    }

    public static IntercomServer start() throws IOException {
        return new IntercomServer();
    }

    /** "127.0.0.1:port", the value for BrivaroManager.BRIVARO_URL. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Session s : new ArrayList<>(sessions)) {
            drop(s);
        }
    }

    /** Binds the device bid to the account user, taking it from any earlier owner. */
    public synchronized void addDevice(String user, String bid, String name) {
        Device d = device(bid);
        d.owner = user;
        d.name = name;
    }

    public synchronized void setOnline(String bid, boolean online) {
        Device d = device(bid);
        d.online = online;
        if (!online) {
            endCalls(d);
        }
    }

    /** A device that scanned the QR code of user asks to be added: the user's sessions get on_addbdy_req. */
    public synchronized void requestAdd(String user, String bid, String name) {
        String reqid = "req" + (++seq);
        pending.put(reqid, new String[]{user, bid, name});
        for (Session s : sessions) {
            if (user.equals(s.user)) {
                send(s, msg("on_addbdy_req", "bdyname", name, "reqid", reqid));
            }
        }
    }

    /** A copy of the device's settings and state. */
    public synchronized JsonObject settings(String bid) {
        return device(bid).settings.deepCopy();
    }

    private Device device(String bid) {
        Device d = devices.get(bid);
        if (d == null) {
            d = new Device(bid, "dev" + (++seq));
            devices.put(bid, d);
        }
        return d;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Session s = new Session(server.accept());
                synchronized (this) {
                    sessions.add(s);
                }
                Thread t = new Thread(() -> read(s), "intercom-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Session s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject m;
                try {
                    m = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    continue;
                }
                synchronized (this) {
                    handle(s, m);
                }
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            drop(s);
        }
    }

    private void handle(Session s, JsonObject m) {
        String method = str(m, "method");
        if ("login".equals(method)) {
            String user = str(m, "uname");
            if (user.isEmpty()) {
                send(s, msg("login", "code", 4001));
            } else {
                s.user = user;
                s.uid = user + "/" + (++seq);
                send(s, msg("login", "code", 4000, "uid", s.uid));
            }
            return;
        }
        if (s.user == null) {
            send(s, msg(method, "code", 4003));
            return;
        }
        switch (method) {
            case "logout":
                s.user = null; // the client closes the connection itself
                return;
            case "bdylist": {
                JsonObject r = msg("bdylist");
                JsonArray list = new JsonArray(), onlines = new JsonArray();
                for (Device d : devices.values()) {
                    if (s.user.equals(d.owner)) {
                        list.add(msg(null, "bid", d.bid, "name", d.name));
                        if (d.online) {
                            onlines.add(msg(null, "bid", d.bid, "uid", d.uid));
                        }
                    }
                }
                r.add("bdylist", list);
                r.add("onlines", onlines);
                send(s, r);
                return;
            }
            case "rmbdy": {
                Device d = devices.get(str(m, "bid"));
                boolean own = d != null && s.user.equals(d.owner);
                if (own) {
                    devices.remove(d.bid);
                }
                send(s, msg("rmbdy_result", "code", own ? 4000 : 4001));
                return;
            }
            case "ack_addbdy": {
                String[] p = pending.remove(str(m, "reqid"));
                if (p == null || !p[0].equals(s.user)) {
                    send(s, msg("on_addbdy_result", "code", 4412));
                } else if (!str(m, "result").equals("1")) {
                    send(s, msg("on_addbdy_result", "code", 4002));
                } else if (devices.containsKey(p[1]) && s.user.equals(devices.get(p[1]).owner)) {
                    send(s, msg("on_addbdy_result", "code", 4407, "devname", p[2]));
                } else {
                    addDevice(s.user, p[1], p[2]);
                    JsonObject r = msg("on_addbdy_result", "code", 4000, "bdyname", p[2], "devname", p[2]);
                    r.add("added_bdy", msg(null, "bid", p[1]));
                    send(s, r);
                }
                return;
            }
            case "call": {
                String sid = str(m, "sid");
                Device d = byUid(s, str(m, "to"));
                if ("open".equals(str(m, "state")) && d != null && d.online) {
                    s.calls.put(sid, d);
                    send(s, msg("videoplay_status_playing", "sid", sid));
                } else {
                    s.calls.remove(sid);
                    send(s, msg("call", "sid", sid, "state", "close"));
                }
                return;
            }
            default:
                device(s, m, method);
        }
    }

    /** A message to one of the user's devices, answered as the device with method + "_result". */
    private void device(Session s, JsonObject m, String method) {
        Device d = byUid(s, str(m, "to"));
        JsonObject r = msg(method + "_result", "from", str(m, "to"), "to", s.uid);
        if (d == null || !d.online) {
            r.addProperty("result", 0);
            send(s, r);
            return;
        }
        JsonObject set = d.settings;
        switch (method) {
            case "alarm_set":
                for (String k : ALARM_KEYS) {
                    if (m.has(k)) {
                        set.add(k, m.get(k));
                    }
                }
                // fall through: the reply carries the values now in force
            case "alarm_get":
                for (String k : ALARM_KEYS) {
                    r.add(k, set.get(k));
                }
                break;
            case "alarm_enable":
                set.add("alarm_enable", m.get("enable"));
                r.addProperty("result", 1);
                break;
            case "db_light_enable":
                set.add("db_light_enable", m.get("enable"));
                r.addProperty("result", 1);
                break;
            case "set_doorbell_ring":
                set.add("doorbell_ring", m.get("ringtone"));
                r.addProperty("result", 1);
                break;
            case "deviceinfo":
                for (String k : set.keySet()) {
                    r.add(k, set.get(k));
                }
                break;
            case "restart_device":
                endCalls(d);
                r.addProperty("result", 1);
                break;
            default:
                return;
        }
        send(s, r);
    }

    private void endCalls(Device d) {
        for (Session s : sessions) {
            for (Iterator<Map.Entry<String, Device>> it = s.calls.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Device> c = it.next();
                if (c.getValue() == d) {
                    it.remove();
                    send(s, msg("call", "sid", c.getKey(), "state", "close"));
                }
            }
        }
    }

    private Device byUid(Session s, String uid) {
        for (Device d : devices.values()) {
            if (d.uid.equals(uid) && s.user.equals(d.owner)) {
                return d;
            }
        }
        return null;
    }

    private void drop(Session s) {
        sessions.remove(s);
        try {
            s.socket.close();
        } catch (IOException ignored) {
        }
    }

    /** A failed write closes the socket; the session's reader then drops it. */
    private void send(Session s, JsonObject m) {
        try {
            s.out.write(m + "\n");
            s.out.flush();
        } catch (IOException e) {
            try {
                s.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static JsonObject msg(String method, Object... pairs) {
        JsonObject o = new JsonObject();
        if (method != null) {
            o.addProperty("method", method);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            put(o, (String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static void put(JsonObject o, String key, Object value) {
        if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, (String) value);
        }
    }

    private static String str(JsonObject m, String key) {
        JsonElement e = m.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
