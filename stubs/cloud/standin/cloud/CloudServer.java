/*
 * Stand-in for the app's cloud (HttpUtil.mUrl / mUrl2): an in-memory HTTP server on 127.0.0.1 that
 * serves the calls that HttpUtil's callers make. Replies: 200 with the bare JSON the callers
 * parse; errors 400/401/404 with {"code":"<n>","message":"..."}; data values are strings.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    private static final Set<String> SKIP = new HashSet<>(Arrays.asList(
            "start", "limit", "alarmTimeStart", "alarmTimeEnd", "appKey", "timestamp", "nonce", "v", "signMethod", "sign"));
    private static final String[] SHARE_KEYS = {"shareStart", "shareEnd", "shareStartRepeat", "shareEndRepeat", "isTop",
            "authDefendControl", "authIpcPlayback", "authIpcPreview", "authIpcTalk", "authIpcAlarm", "authIpcCloud", "authAlarmPush"};

    private final HttpServer http;
    private final Random rnd = new Random();
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> firmware = new HashMap<>();
    private final Map<String, String> tutk = new HashMap<>();
    private final JsonArray news = new JsonArray();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject ads = obj("greetings", new JsonArray(), "bannerAds", new JsonArray(), "loadingAds", new JsonArray());
    private JsonObject app;
    private int seq = 100;

    private String req, tok;
    private Matcher m;
    private Map<String, String> q;
    private JsonObject body, me;

    private CloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public static CloudServer start() throws IOException {
        CloudServer c = new CloudServer();
        c.http.start();
        return c;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------- for tests: see and seed state ----------------

    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    public synchronized JsonObject account(String name) {
        return user(name);
    }

    public synchronized void expireTokens(String account) {
        tokens.values().removeIf(u -> u == user(account));
    }

    public synchronized JsonObject addAccount(String username, String password) {
        return newUser(username, password, username.contains("@") ? "2" : username.matches("\\d+") ? "1" : "0");
    }

    public synchronized List<JsonObject> devices(String user) {
        JsonObject u = user(user);
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject d : t("devices").values()) if (u != null && s(d, "userId").equals(s(u, "userId"))) r.add(d);
        return r;
    }

    public synchronized JsonObject addDevice(String user, int type, String name, String barcode) {
        return newDevice(user(user), obj("type", "" + type, "name", name, "barcode", barcode));
    }

    /** The owner shares the device with the friend (share fields as JSON), and the friend has accepted. */
    public synchronized void addShare(int deviceId, String friend, String json) {
        JsonObject d = t("devices").get(deviceId);
        merge(share(d, s(d, "userId"), friend, "2"), norm(JsonParser.parseString(json)).getAsJsonObject());
    }

    public synchronized List<JsonObject> timers(int deviceId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : t("timers").values()) if (s(o, "deviceId").equals("" + deviceId)) r.add(o.deepCopy());
        return r;
    }

    /** The owner offers the device to another account, which has not answered yet. */
    public synchronized JsonObject shareDevice(String owner, int deviceId, String to) {
        return share(t("devices").get(deviceId), s(user(owner), "userId"), to, "1");
    }

    private JsonObject share(JsonObject d, String ownerId, String to, String state) {
        JsonObject sh = obj("userId", ownerId, "deviceId", s(d, "deviceId"), "type", s(d, "type"), "name", s(d, "name"),
                "authIpcPreview", "true", "authAlarmPush", "true", "isTop", "false", "addOn", now());
        put("shares", "sharedInfoId", sh).addProperty("id", s(sh, "sharedInfoId"));
        put("checks", "sharedStateId", obj("sharedInfoId", s(sh, "sharedInfoId"), "userId", s(user(to), "userId"),
                "ownerId", ownerId, "deviceId", s(d, "deviceId"), "state", state, "addOn", now()));
        return sh;
    }

    public synchronized JsonObject addEvent(int deviceId, String json) {
        JsonObject d = t("devices").get(deviceId);
        if (d == null) throw new IllegalArgumentException("no device " + deviceId);
        long now = System.currentTimeMillis() / 1000;
        JsonObject e = obj("deviceId", "" + deviceId, "userId", s(d, "userId"), "companyCode", "0", "type", "1",
                "alarmTime", "" + now, "addOn", "" + now, "triggerType", "4", "alarmType", "1", "isDefend", "false",
                "hasImage", "false", "hasVideo", "false", "attributes", "{}");
        merge(e, norm(JsonParser.parseString(json == null ? "{}" : json)).getAsJsonObject());
        return put("events", "eventRecordId", e);
    }

    public synchronized void setAppVersion(String version, String url) {
        app = version == null ? null : obj("appVersion", version, "appUrl", url);
    }

    public synchronized void setAds(String json) {
        ads = JsonParser.parseString(json).getAsJsonObject();
    }

    public synchronized void addNews(String title, String content, String thumb) {
        news.add(obj("newsId", "" + ++seq, "title", title, "newsContent", content, "thumb", thumb,
                "addOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    /** Serves the bytes (an ad or news picture, an APK) at the URL it returns. */
    public synchronized String addFile(String name, byte[] bytes) {
        files.put("files/" + name, bytes);
        return url() + "files/" + name;
    }

    public synchronized void setFirmware(String classification, String version) {
        firmware.put(classification, obj("deviceClassification", classification, "productVersion", version, "type", "1",
                "modules", new JsonArray(), "text", "", "textEn", ""));
    }

    // ---------------- transport ----------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            String path = dec(ex.getRequestURI().getRawPath()).replaceAll("^/+|/+$", "");
            if (files.containsKey(path)) {
                ex.sendResponseHeaders(200, files.get(path).length);
                ex.getResponseBody().write(files.get(path));
                ex.close();
                return;
            }
            q = new HashMap<>();
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) for (String p : rq.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
            }
            String b = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement je = b.isEmpty() ? null : JsonParser.parseString(b);
            body = je != null && je.isJsonObject() ? norm(je).getAsJsonObject() : new JsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            tok = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            me = tokens.get(tok);
            req = ex.getRequestMethod() + " " + path;
            out = route().toString();
        } catch (Err e) {
            status = e.status;
            out = obj("code", "" + e.code, "message", e.getMessage()).toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = obj("code", "999", "message", String.valueOf(e)).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private boolean is(String re) {
        m = Pattern.compile(re).matcher(req);
        return m.matches();
    }

    private JsonElement route() {
        // calls made before login
        if (is("POST login")) return login();
        if (is("GET registercode")) {
            String a = q.getOrDefault("username", "");
            if (user(a) != null) throw new Err(400, 3007, "already registered");
            return sendCode(a);
        }
        if (is("POST forgotpwd")) {
            if (user(s(body, "username")) == null) throw new Err(400, 3013, "no such account");
            return sendCode(s(body, "username"));
        }
        if (is("POST users/get_vertifycode")) {
            String a = s(body, "username");
            if (!codes.containsKey(a)) sendCode(a);
            return obj("vertifyCode", codes.get(a));
        }
        if (is("POST check(reg|forgot)code")) {
            checkCode(s(body, "username"));
            return ok();
        }
        if (is("POST register")) {
            String a = s(body, "username");
            if (a.isEmpty() || s(body, "password").isEmpty()) throw new Err(400, 1009, "bad parameter");
            if (user(a) != null) throw new Err(400, 3007, "already registered");
            checkCode(a);
            codes.remove(a);
            return obj("result", 1, "userId", s(newUser(a, s(body, "password"), s(body, "accountType")), "userId"));
        }
        if (is("PUT resetpwd")) {
            String a = s(body, "username");
            JsonObject u = user(a);
            if (u == null) throw new Err(400, 3013, "no such account");
            checkCode(a);
            codes.remove(a);
            u.addProperty("_password", s(body, "newPwd"));
            return ok();
        }
        if (is("GET ads")) return ads;
        if (is("GET news")) return page(list(news));
        if (is("GET appversion/.*")) {
            if (app == null) throw new Err(400, 1006, "no new version");
            return app;
        }
        if (me == null) throw new Err(401, 1005, "token invalid");
        JsonElement r = userCalls();
        if (r == null) r = deviceCalls();
        if (r == null) r = otherCalls();
        if (r == null) throw new Err(404, 1006, "no such call: " + req);
        return r;
    }

    // ---------------- accounts, friends, Ezviz ----------------

    private JsonObject login() {
        JsonObject u = user(s(body, "username"));
        if (u == null) throw new Err(400, 3013, "no such account");
        if (!s(u, "_password").equals(s(body, "password"))) throw new Err(400, 1003, "wrong user name or password");
        if (body.has("channelId")) u.addProperty("channelId", s(body, "channelId"));
        String t = hex(32);
        tokens.put(t, u);
        JsonObject r = view(u);
        r.addProperty("token", t);
        return r;
    }

    private JsonElement userCalls() {
        if (is("POST logout")) {
            tokens.remove(tok);
            return ok();
        }
        if (is("GET users/info")) return view(me);
        if (is("PUT users/info")) {
            if (body.has("mail")) unique("mail", s(body, "mail"), 3033);
            for (String k : new String[]{"nickname", "fullname", "mail"}) if (body.has(k)) me.add(k, body.get(k));
            return ok();
        }
        if (is("PUT changepwd")) {
            if (!s(me, "_password").equals(s(body, "oldPwd"))) throw new Err(400, 3014, "old password wrong");
            me.addProperty("_password", s(body, "newPwd"));
            return ok();
        }
        if (is("POST (check)?secverify")) {
            boolean mail = "2".equals(s(body, "type"));
            String target = s(me, mail ? "mail" : "tel");
            if (target.isEmpty()) throw new Err(400, mail ? 3030 : 3029, "not bound");
            if (m.group(1) == null) return sendCode(target);
            checkCode(target);
            return ok();
        }
        if (is("POST bind(tel|mail)(code)?")) {
            String k = m.group(1), v = s(body, k);
            if (v.isEmpty()) throw new Err(400, 1009, "bad parameter");
            unique(k, v, k.equals("tel") ? 3032 : 3033);
            if (m.group(2) != null) return sendCode(v);
            checkCode(v);
            codes.remove(v);
            me.addProperty(k, v);
            return ok();
        }
        if (is("GET users")) {
            JsonArray a = new JsonArray();
            for (JsonObject u : t("users").values())
                for (String k : new String[]{"tel", "mail"})
                    if (q.containsKey(k) && !q.get(k).isEmpty() && q.get(k).equals(s(u, k))) a.add(view(u));
            return a;
        }
        if (is("GET friends")) {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject f : t("friends").values())
                if ((myId().equals(s(f, "fromUserId")) || myId().equals(s(f, "toUserId")))
                        && (!q.containsKey("state") || q.get("state").equals(s(f, "state")))) r.add(friendView(f));
            return page(r);
        }
        if (is("POST friends/request")) {
            JsonObject to = t("users").get(n(s(body, "toUserId")));
            if (to == null) throw new Err(400, 3038, "no such user");
            if (to == me) throw new Err(400, 3036, "cannot add yourself");
            for (JsonObject f : t("friends").values())
                if (pair(f, s(to, "userId")))
                    throw "2".equals(s(f, "state")) ? new Err(400, 3034, "already friends") : new Err(400, 3037, "request pending");
            put("friends", "friendId", obj("fromUserId", myId(), "toUserId", s(to, "userId"), "state", "1", "type", "1",
                    "content", s(body, "content"), "addOn", now()));
            return ok();
        }
        if (is("PUT friends/(\\d+)/accept")) {
            JsonObject f = t("friends").get(n(m.group(1)));
            if (f == null || !myId().equals(s(f, "toUserId"))) throw notFound();
            f.addProperty("state", "2");
            return ok();
        }
        if (is("DELETE friends/(\\d+)")) {
            JsonObject f = t("friends").get(n(m.group(1)));
            if (f == null || !(myId().equals(s(f, "fromUserId")) || myId().equals(s(f, "toUserId")))) throw notFound();
            t("friends").remove(n(m.group(1)));
            return ok();
        }
        if (is("GET ysyun/getcameral/(\\d+)")) return seen(m.group(1));
        if (is("GET ysyun/getcameralist")) {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject d : visible()) if (s(d, "type").matches("100[12]")) r.add(d);
            return page(r);
        }
        if (is("POST ysyun/sync")) {
            if (s(me, "tel").isEmpty() || !s(me, "tel").equals(s(body, "tel"))) throw new Err(400, 4002, "no phone bound");
            ezSync();
            return ok();
        }
        if (is("GET ysyun/(.+)")) {
            if (user(m.group(1)) != me) throw new Err(400, 1009, "not your account");
            if (!me.has("_ezToken")) me.addProperty("_ezToken", hex(32));
            return obj("accessToken", s(me, "_ezToken"), "userId", "ez" + myId());
        }
        return null;
    }

    /**
     * The Ezviz account linked to this phone: its cameras not yet known join the account's devices (1001 a turning
     * camera, 1002 a fixed one) with the serial and camera the app plays them through, and the account's Ezviz cameras that it no longer holds leave them.
     */
    private void ezSync() {
        try {
            Set<String> held = new HashSet<>();
            for (com.videogo.openapi.bean.EZDeviceInfo e : com.videogo.openapi.EZOpenSDK.getInstance().getDeviceList(0, 100)) {
                held.add(e.getDeviceSerial());
                boolean known = false;
                for (JsonObject d : t("devices").values()) known |= e.getDeviceSerial().equals(s(d, "barcode"));
                if (!known) newDevice(me, obj("type", e.isSupportPTZ() ? "1001" : "1002", "barcode", e.getDeviceSerial(),
                        "name", e.getDeviceName() == null ? "" : e.getDeviceName(), "ipcDeviceSerial", e.getDeviceSerial(),
                        "ipcCameraNo", "1")); // the stand-in's devices hold one camera, channel 1
            }
            t("devices").values().removeIf(d -> myId().equals(s(d, "userId")) && s(d, "type").matches("100[12]") && !held.contains(s(d, "barcode")));
        } catch (com.videogo.exception.BaseException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean pair(JsonObject f, String other) {
        return myId().equals(s(f, "fromUserId")) && other.equals(s(f, "toUserId"))
                || other.equals(s(f, "fromUserId")) && myId().equals(s(f, "toUserId"));
    }

    private JsonObject friendView(JsonObject f) {
        JsonObject v = view(f);
        if (myId().equals(s(f, "toUserId"))) {
            v.addProperty("fromUserId", s(f, "toUserId"));
            v.addProperty("toUserId", s(f, "fromUserId"));
            if ("1".equals(s(f, "state"))) v.addProperty("type", "2");
        }
        JsonObject from = t("users").get(n(s(v, "fromUserId"))), to = t("users").get(n(s(v, "toUserId")));
        v.addProperty("fromUsername", s(from, "username"));
        v.addProperty("fromFullname", s(from, "fullname"));
        v.addProperty("toUsername", s(to, "username"));
        v.addProperty("toFullname", s(to, "fullname"));
        v.addProperty("toUserFullname", s(to, "fullname"));
        return v;
    }

    // ---------------- devices, fittings, sharing ----------------

    /** The cloud type a device code "LH1" + kind + ... names: kinds 01 and 02 are both T1s (1). */
    private static String kind(String code) {
        int k = Integer.parseInt(code.substring(3, 5), 16);
        return String.valueOf(k == 2 ? 1 : k);
    }

    private JsonElement deviceCalls() {
        if (is("GET devices")) return page(visible());
        if (is("POST devices(/new)?")) {
            for (String k : new String[]{"barcode", "macAddress"}) taken(k, s(body, k));
            if (!body.has("type")) body.addProperty("type", is("POST devices/new") ? kind(s(body, "barcode")) : "1");
            if (tutk.containsKey(s(body, "barcode"))) body.addProperty("tutkSn", tutk.get(s(body, "barcode")));
            return added(newDevice(me, body));
        }
        if (is("POST devices/cateye")) {
            taken("deviceUuid", s(body, "deviceUuid"));
            return added(newDevice(me, obj("type", "2", "deviceUuid", s(body, "deviceUuid"),
                    "barcode", s(body, "deviceUuid"), "encryptKey", s(body, "secretKey"))));
        }
        if (is("POST devices/p2p")) {
            String sn = s(body, "p2pSerialNum");
            for (JsonObject d : t("devices").values())
                if (!sn.isEmpty() && sn.equals(s(d, "p2pSerialNum")) && s(d, "userId").equals(myId())) {
                    merge(d, body);
                    return added(d);
                }
            taken("p2pSerialNum", sn);
            if (!body.has("barcode")) body.addProperty("barcode", sn);
            return added(newDevice(me, body));
        }
        if (is("GET devices/barcode/(.+)")) {
            for (JsonObject d : t("devices").values())
                if (m.group(1).equalsIgnoreCase(s(d, "barcode")) || m.group(1).equalsIgnoreCase(s(d, "macAddress")))
                    return obj("result", 0);
            return ok();
        }
        if (is("GET devices/sn-check")) {
            taken("deviceUuid", q.getOrDefault("sn", ""));
            return ok();
        }
        if (is("GET devices/encrypt(/.*)?")) return obj("server", "127.0.0.1:" + http.getAddress().getPort(), "encryptKey", hex(16));
        if (is("GET devices/version2/(.+)")) {
            JsonObject f = firmware.get(m.group(1));
            if (f == null) throw new Err(400, 1006, "no firmware");
            return f;
        }
        if (is("POST devices/(\\d+)/upgrade")) {
            mine(m.group(1)).add("_upgrade", obj("state", "1", "downloadProgress", "0", "newProductVersion", s(body, "productVersion")));
            return ok();
        }
        if (is("GET devices/(\\d+)/upgrade")) {
            JsonObject d = mine(m.group(1)), u = d.getAsJsonObject("_upgrade");
            if (u == null) throw new Err(400, 1006, "no upgrade");
            // Progress in this stub moves only when the app polls, not with any real download.
            // Each GET adds 25, so after the POST the polls read 25, 50, 75 and then 100. At 100
            // the state is 5 and the new version is copied into productVersion, and into
            // mainVersion if the device has one.
            int p = Math.min(100, n(s(u, "downloadProgress")) + 25);
            u.addProperty("state", p >= 100 ? "5" : "2");
            u.addProperty("downloadProgress", "" + p);
            if (p >= 100) d.addProperty("productVersion", s(u, "newProductVersion"));
            if (p >= 100 && d.has("mainVersion")) d.addProperty("mainVersion", s(u, "newProductVersion"));
            return u.deepCopy();
        }
        if (is("POST devices/(\\d+)/lookcode")) {
            mine(m.group(1)).addProperty("_lookcode", s(body, "switchState"));
            return ok();
        }
        if (is("GET devices/(\\d+)/lookcode")) {
            JsonObject d = mine(m.group(1));
            return obj("parts", d.has("_lookParts") ? d.get("_lookParts").deepCopy() : new JsonArray());
        }
        if (is("POST devices/(\\d+)/(sync|mute)") || is("PUT devices/(\\d+)/(resetzb|intonet)")) {
            seen(m.group(1));
            // Sync, mute, Zigbee reset and network join only stamp the current time under a hidden
            // key that starts with an underscore, which view() strips. Nothing is sent to any
            // device, unlike the cloud, where these calls act on the hardware.
            t("devices").get(n(m.group(1))).addProperty("_" + m.group(2), now());
            return ok();
        }
        if (is("POST devices/(\\d+)/shares")) return share(mine(m.group(1)));
        if (is("GET devices/shares")) {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject sh : t("shares").values()) {
                if (!s(sh, "userId").equals(myId())) continue;
                JsonObject v = view(sh);
                JsonArray fl = new JsonArray();
                for (JsonObject c : t("checks").values())
                    if (s(c, "sharedInfoId").equals(s(sh, "sharedInfoId")))
                        fl.add(obj("userId", s(c, "userId"), "username", s(t("users").get(n(s(c, "userId"))), "username"), "state", s(c, "state")));
                v.add("friendsList", fl);
                r.add(v);
            }
            return page(r);
        }
        if (is("PUT devices/shares/(\\d+)")) {
            JsonObject sh = myShare(m.group(1));
            JsonArray fr = friends();
            body.remove("friends");
            merge(sh, body);
            if (fr != null) {
                Set<String> ids = new HashSet<>();
                for (JsonElement f : fr) ids.add(s(f.getAsJsonObject(), "userId"));
                t("checks").values().removeIf(c -> s(c, "sharedInfoId").equals(s(sh, "sharedInfoId")) && !ids.remove(s(c, "userId")));
                for (String id : ids) addCheck(sh, id);
            }
            return ok();
        }
        if (is("DELETE devices/shares/(\\d+)")) {
            JsonObject sh = myShare(m.group(1));
            t("shares").remove(n(m.group(1)));
            t("checks").values().removeIf(c -> s(c, "sharedInfoId").equals(s(sh, "sharedInfoId")));
            return ok();
        }
        if (is("GET devices/share/checks")) {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject c : t("checks").values())
                if (s(c, "userId").equals(myId()) && (q.containsKey("state") ? q.get("state").equals(s(c, "state")) : !"3".equals(s(c, "state"))))
                    r.add(checkView(c));
            return page(r);
        }
        if (is("PUT devices/share/check/(\\d+)/(accept|reject)")) {
            JsonObject c = myCheck(m.group(1));
            if (m.group(2).equals("accept") && s(t("devices").get(n(s(c, "deviceId"))), "type").matches("100[12]") && s(me, "tel").isEmpty())
                throw new Err(400, 4008, "bind a phone number first");
            c.addProperty("state", m.group(2).equals("accept") ? "2" : "3");
            return ok();
        }
        if (is("DELETE devices/share/check/(\\d+)")) {
            myCheck(m.group(1));
            t("checks").remove(n(m.group(1)));
            return ok();
        }
        if (is("(\\w+) devices/regulardefend(/(\\d+))?")) return sub("timers", "regularDefendId", m.group(3), m.group(1));
        if (is("PUT devices/(\\d+)/partition/(\\d+)")) {
            merge(partition(mine(m.group(1)), m.group(2)), body);
            return ok();
        }
        if (is("POST device/(\\d+)/partition")) {
            JsonObject d = mine(m.group(1));
            int max = 0;
            for (JsonElement p : d.getAsJsonArray("partitions")) max = Math.max(max, n(s(p.getAsJsonObject(), "partition")));
            d.getAsJsonArray("partitions").add(obj("partition", "" + (max + 1), "name", s(body, "name"), "disarm", "0",
                    "defence", "0", "add", "0", "defendState", "3", "delayEnable", "false", "alarmDelay", "0", "dependDelay", "0"));
            return obj("result", 1, "partition", "" + (max + 1));
        }
        if (is("DELETE device/(\\d+)/partition(\\d+)")) {
            JsonObject d = mine(m.group(1));
            d.getAsJsonArray("partitions").remove(partition(d, m.group(2)));
            return ok();
        }
        if (is("GET device/(\\d+)/partition")) return seen(m.group(1)).get("partitions");
        if (is("GET devices?/(\\d+)")) return seen(m.group(1));
        if (is("PUT devices/(\\d+)")) {
            JsonObject d = t("devices").get(n(m.group(1)));
            if (d != null && s(d, "userId").equals(myId())) merge(d, body);
            else if (body.size() == 1 && body.has("defendState") && "true".equals(s(seen(m.group(1)), "authDefendControl")))
                d.add("defendState", body.get("defendState"));
            else throw new Err(400, 4005, "not allowed on a shared device");
            return ok();
        }
        if (is("DELETE devices/(\\d+)")) {
            JsonObject d = t("devices").get(n(m.group(1)));
            if (d == null || !s(d, "userId").equals(myId())) {
                if (!t("checks").values().removeIf(c -> s(c, "userId").equals(myId()) && s(c, "deviceId").equals(m.group(1))))
                    throw notFound();
                return ok();
            }
            String id = m.group(1);
            t("devices").remove(n(id));
            for (String k : new String[]{"shares", "checks", "timers", "rfid", "gsm", "pstn", "events"})
                t(k).values().removeIf(o -> s(o, "deviceId").equals(id));
            t("links").values().removeIf(o -> s(o, "triggerDeviceId").equals(id) || s(o, "responseDeviceId").equals(id));
            return ok();
        }
        if (is("POST parts(/new)?")) {
            JsonObject d = mine(s(body, "deviceId"));
            if (!"true".equals(s(d, "isOnline"))) throw new Err(400, 2007, "device offline");
            String bc = s(body, "barcode").toUpperCase();
            for (JsonObject o : t("devices").values())
                for (JsonElement c : o.getAsJsonArray("children"))
                    if (bc.equals(s(c.getAsJsonObject(), "barcode"))) throw new Err(400, 2001, "fitting already added");
            int type;
            try {
                type = Integer.parseInt(bc.length() == 19 ? bc.substring(3, 5) : bc.substring(6, 8), 16);
                if (bc.length() != 16 && bc.length() != 19) throw new NumberFormatException();
            } catch (RuntimeException e) {
                throw new Err(400, 2002, "unknown fitting");
            }
            JsonObject c = obj("devicePartId", "" + ++seq, "deviceId", s(d, "deviceId"), "userId", myId(), "barcode", bc,
                    "type", "" + type, "manufacturerCode", "1", "partCode", "1", "name", "", "location", "", "state", "1",
                    "dataState", "3", "lowVoltage", "false", "masterUnDefend", "false", "masterAwayDefend", "true",
                    "masterHomeDefend", "true", "sirenVolume", "2", "sirenDuration", "60", "addOn", now());
            if (body.has("zigbeeMacAddress")) c.add("zigbeeMacAddress", body.get("zigbeeMacAddress"));
            d.getAsJsonArray("children").add(c);
            return obj("result", 1, "devicePartId", s(c, "devicePartId"));
        }
        if (is("GET parts")) {
            List<JsonObject> r = new ArrayList<>();
            for (JsonElement c : seen(q.getOrDefault("deviceId", "")).getAsJsonArray("children")) r.add(partView(c.getAsJsonObject()));
            return page(r);
        }
        if (is("GET parts/(\\d+)")) return partView(part(m.group(1)));
        if (is("PUT parts/(\\d+)")) {
            merge(part(m.group(1)), body);
            return ok();
        }
        if (is("DELETE parts/(\\d+)")) {
            JsonObject c = part(m.group(1));
            mine(s(c, "deviceId")).getAsJsonArray("children").remove(c);
            return ok();
        }
        if (is("PUT parts/(\\d+)/intonet") || is("POST parts/(\\d+)/conn")) {
            part(m.group(1));
            return ok();
        }
        return null;
    }

    private JsonObject newDevice(JsonObject owner, JsonObject f) {
        if (owner == null) throw new IllegalArgumentException("no such account");
        JsonObject d = obj("userId", s(owner, "userId"), "username", s(owner, "username"), "name", "", "type", "1",
                "isOnline", "true", "isVirtual", "false", "defendState", "3", "companyCode", "0", "state", "1",
                "productVersion", "1.0.0", "manufacturerCode", "1", "deviceCode", "1", "authAlarmPush", "true",
                "authDefendControl", "true", "alarmDelay", "0", "dependDelay", "0", "delayEnable", "false",
                "sirenVolume", "2", "sirenDuration", "60", "addOn", now());
        merge(d, f);
        if (s(d, "type").equals("2")) merge(d, obj("deviceUuid", s(d, "barcode"), "alarmEnable", "0", "senseTime", "10",
                "senseSensitivity", "1", "format", "0", "captureNum", "1", "ringtone", "0", "volume", "5", "dbLightEnable", "0",
                "doorbellRing", "0", "batteryLevel", "100", "swVersion", "1203", "hwVersion", "1.0"), false);
        d.add("children", new JsonArray());
        d.add("partitions", new JsonArray());
        put("devices", "deviceId", d);
        if (s(d, "name").isEmpty()) d.addProperty("name", "Device " + s(d, "deviceId"));
        return d;
    }

    private JsonObject added(JsonObject d) {
        return obj("result", 1, "deviceId", s(d, "deviceId"));
    }

    private void taken(String k, String v) {
        for (JsonObject d : t("devices").values())
            if (!v.isEmpty() && v.equalsIgnoreCase(s(d, k))) throw new Err(400, 2001, "device already added");
    }

    private JsonObject mine(String id) {
        JsonObject d = t("devices").get(n(id));
        if (d == null || !s(d, "userId").equals(myId())) throw notFound();
        return d;
    }

    private JsonObject acceptedCheck(String deviceId) {
        for (JsonObject c : t("checks").values())
            if (s(c, "userId").equals(myId()) && s(c, "deviceId").equals(deviceId) && "2".equals(s(c, "state"))) return c;
        return null;
    }

    /** The device as the caller sees it: own, or shared to the caller and accepted (virtual). */
    private JsonObject seen(String id) {
        JsonObject d = t("devices").get(n(id));
        if (d == null) throw notFound();
        if (s(d, "userId").equals(myId())) return view(d);
        JsonObject c = acceptedCheck(id);
        if (c == null) throw notFound();
        JsonObject v = view(d), sh = t("shares").get(n(s(c, "sharedInfoId")));
        for (String k : SHARE_KEYS) if (sh.has(k)) v.add(k, sh.get(k));
        v.addProperty("isVirtual", "true");
        v.addProperty("owner", s(d, "username"));
        return v;
    }

    private List<JsonObject> visible() {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject d : t("devices").values())
            if (s(d, "userId").equals(myId()) || acceptedCheck(s(d, "deviceId")) != null) r.add(seen(s(d, "deviceId")));
        return r;
    }

    private JsonObject part(String id) {
        for (JsonObject d : t("devices").values())
            if (s(d, "userId").equals(myId()))
                for (JsonElement c : d.getAsJsonArray("children"))
                    if (id.equals(s(c.getAsJsonObject(), "devicePartId"))) return c.getAsJsonObject();
        throw notFound();
    }

    private JsonObject partView(JsonObject c) {
        JsonObject v = view(c);
        v.addProperty("barCode", s(c, "barcode"));
        v.addProperty("position", s(c, "location"));
        return v;
    }

    private JsonObject partition(JsonObject d, String n) {
        for (JsonElement p : d.getAsJsonArray("partitions"))
            if (n.equals(s(p.getAsJsonObject(), "partition"))) return p.getAsJsonObject();
        throw notFound();
    }

    private JsonArray friends() {
        JsonElement f = body.get("friends");
        if (f != null && f.isJsonPrimitive()) f = norm(JsonParser.parseString(f.getAsString()));
        return f != null && f.isJsonArray() ? f.getAsJsonArray() : null;
    }

    private JsonObject share(JsonObject d) {
        JsonArray fr = friends();
        body.remove("friends");
        JsonObject sh = obj("userId", myId(), "deviceId", s(d, "deviceId"), "type", s(d, "type"), "name", s(d, "name"),
                "authIpcPreview", "true", "authAlarmPush", "true", "isTop", "false", "addOn", now());
        merge(sh, body);
        put("shares", "sharedInfoId", sh).addProperty("id", s(sh, "sharedInfoId"));
        if (fr != null) for (JsonElement f : fr) addCheck(sh, s(f.getAsJsonObject(), "userId"));
        return obj("result", 1, "sharedInfoId", s(sh, "sharedInfoId"));
    }

    private void addCheck(JsonObject sh, String userId) {
        if (!t("users").containsKey(n(userId)) || userId.equals(myId())) return;
        for (JsonObject c : t("checks").values())
            if (s(c, "userId").equals(userId) && s(c, "deviceId").equals(s(sh, "deviceId")))
                throw new Err(400, 4005, "device already shared to this user");
        put("checks", "sharedStateId", obj("sharedInfoId", s(sh, "sharedInfoId"), "userId", userId, "ownerId", myId(),
                "deviceId", s(sh, "deviceId"), "state", "1", "addOn", now()));
    }

    private JsonObject checkView(JsonObject c) {
        JsonObject v = view(c), sh = t("shares").get(n(s(c, "sharedInfoId")));
        for (String k : SHARE_KEYS) if (sh.has(k)) v.add(k, sh.get(k));
        v.addProperty("id", s(c, "sharedStateId"));
        v.addProperty("name", s(sh, "name"));
        v.addProperty("type", s(sh, "type"));
        v.addProperty("owner", s(t("users").get(n(s(c, "ownerId"))), "username"));
        return v;
    }

    private JsonObject myShare(String id) {
        JsonObject sh = t("shares").get(n(id));
        if (sh == null || !s(sh, "userId").equals(myId())) throw notFound();
        return sh;
    }

    private JsonObject myCheck(String id) {
        JsonObject c = t("checks").get(n(id));
        if (c == null || !s(c, "userId").equals(myId())) throw notFound();
        return c;
    }

    // ---------------- events, timers, linkage, LHD8006 records, TUTK ----------------

    private JsonElement otherCalls() {
        if (is("GET events")) {
            Set<String> ids = new HashSet<>();
            for (JsonObject d : visible()) ids.add(s(d, "deviceId"));
            long from = q.containsKey("alarmTimeStart") ? Long.parseLong(q.get("alarmTimeStart")) : Long.MIN_VALUE;
            long to = q.containsKey("alarmTimeEnd") ? Long.parseLong(q.get("alarmTimeEnd")) : Long.MAX_VALUE;
            List<JsonObject> r = new ArrayList<>();
            next:
            for (JsonObject e : t("events").values()) {
                long at = Long.parseLong(s(e, "alarmTime"));
                if (!ids.contains(s(e, "deviceId")) || at < from || at > to) continue;
                JsonObject v = eventView(e);
                for (Map.Entry<String, String> f : q.entrySet())
                    if (!SKIP.contains(f.getKey()) && !f.getValue().equals(s(v, f.getKey()))) continue next;
                r.add(v);
            }
            r.sort((a, b) -> Long.compare(Long.parseLong(s(b, "alarmTime")), Long.parseLong(s(a, "alarmTime"))));
            return page(r);
        }
        if (is("(\\w+) devices/link(/(\\d+))?")) {
            String id = m.group(3), how = m.group(1);
            if (how.equals("POST")) {
                mine(s(body, "triggerDeviceId"));
                body.addProperty("userId", myId());
                return obj("result", 1, "deviceLinkId", s(put("links", "deviceLinkId", body), "deviceLinkId"));
            }
            if (id == null) {
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject l : t("links").values()) if (s(l, "userId").equals(myId())) r.add(linkView(l));
                return page(r);
            }
            JsonObject l = t("links").get(n(id));
            if (l == null || !s(l, "userId").equals(myId())) throw notFound();
            if (how.equals("GET")) return linkView(l);
            if (how.equals("PUT")) merge(l, body);
            else t("links").remove(n(id));
            return ok();
        }
        if (is("(\\w+) rfid(/(\\d+))?")) return sub("rfid", "deviceRfidPk", m.group(3), m.group(1));
        if (is("(\\w+) gsm/whitelist((\\d+))?")) return sub("gsm", "gsmWhitelistId", m.group(3), m.group(1));
        if (is("POST pstn/center")) return sub("pstn", "pstnId", null, body.has("tel") ? "POST" : "GET");
        if (is("DELETE pstn/center(\\d+)")) return sub("pstn", "pstnId", m.group(1), "DELETE");
        if (is("POST tutk/book")) {
            String mac = s(body, "macAddress");
            if (mac.isEmpty()) throw new Err(400, 1009, "bad parameter");
            String id = tutk.computeIfAbsent(mac, k -> hex(20).toUpperCase());
            for (JsonObject d : t("devices").values()) if (mac.equalsIgnoreCase(s(d, "macAddress"))) d.addProperty("tutkSn", id);
            return obj("result", id);
        }
        return null;
    }

    /** Records that hang off one of the caller's devices (timers, RFID cards, GSM white list, PSTN centres). */
    private JsonElement sub(String table, String idKey, String id, String how) {
        if (how.equals("POST")) {
            mine(s(body, "deviceId"));
            if (table.equals("rfid")) merge(body, obj("partition", "0", "pgm", "0"), false);
            return obj("result", 1, idKey, s(put(table, idKey, body), idKey));
        }
        if (id == null) {
            String dev = q.getOrDefault("deviceId", s(body, "deviceId"));
            seen(dev);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject o : t(table).values()) if (s(o, "deviceId").equals(dev)) r.add(view(o));
            return page(r);
        }
        JsonObject o = t(table).get(n(id));
        if (o == null) throw notFound();
        mine(s(o, "deviceId"));
        if (how.equals("GET")) return view(o);
        if (how.equals("PUT")) merge(o, body);
        else t(table).remove(n(id));
        return ok();
    }

    private JsonObject eventView(JsonObject e) {
        JsonObject v = view(e), d = t("devices").get(n(s(e, "deviceId")));
        fill(v, "deviceName", s(d, "name"));
        fill(v, "deviceType", s(d, "type"));
        fill(v, "macAddress", s(d, "macAddress"));
        if (d != null && e.has("devicePartId"))
            for (JsonElement c : d.getAsJsonArray("children")) {
                JsonObject p = c.getAsJsonObject();
                if (!s(p, "devicePartId").equals(s(e, "devicePartId"))) continue;
                fill(v, "partName", s(p, "name"));
                fill(v, "partBarcode", s(p, "barcode"));
                fill(v, "partLocation", s(p, "location"));
                fill(v, "partType", s(p, "type"));
            }
        return v;
    }

    private JsonObject linkView(JsonObject l) {
        JsonObject v = view(l);
        for (String k : new String[]{"trigger", "response"}) {
            JsonObject d = t("devices").get(n(s(l, k + "DeviceId")));
            v.addProperty(k + "DeviceName", s(d, "name"));
            if (d != null) v.addProperty(k + "DeviceType", s(d, "type"));
            if (k.equals("trigger") && d != null && l.has("triggerPartId"))
                for (JsonElement c : d.getAsJsonArray("children"))
                    if (s(c.getAsJsonObject(), "devicePartId").equals(s(l, "triggerPartId"))) {
                        v.addProperty("triggerPartName", s(c.getAsJsonObject(), "name"));
                        v.addProperty("triggerPartType", s(c.getAsJsonObject(), "type"));
                    }
        }
        return v;
    }

    // ---------------- helpers ----------------

    private JsonObject user(String acct) {
        if (acct == null || acct.isEmpty()) return null;
        for (JsonObject u : t("users").values())
            if (acct.equals(s(u, "username")) || acct.equals(s(u, "tel")) || acct.equals(s(u, "mail"))) return u;
        return null;
    }

    private JsonObject newUser(String name, String password, String accountType) {
        if (user(name) != null) throw new IllegalArgumentException("account exists: " + name);
        return put("users", "userId", obj("username", name, "fullname", "", "nickname", "",
                "tel", "1".equals(accountType) ? name : "", "mail", "2".equals(accountType) ? name : "",
                "type", "1", "role", "1", "companyCode", "0", "state", "1", "avatar", "", "addOn", now(), "_password", password));
    }

    private void unique(String k, String v, int code) {
        for (JsonObject u : t("users").values())
            if (u != me && v.equals(s(u, k))) throw new Err(400, code, k + " already in use");
    }

    private JsonObject sendCode(String target) {
        if (target.isEmpty()) throw new Err(400, 1009, "bad parameter");
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(target, c);
        // The code is only printed to standard output and kept in codes for lastCode(). Unlike the
        // cloud, which delivers it to the phone number or mail address, this stub sends nothing.
        System.out.println("[cloud stand-in] verification code for " + target + ": " + c);
        return ok();
    }

    private void checkCode(String target) {
        String c = codes.get(target);
        if (c == null || !c.equals(s(body, "vertifyCode"))) throw new Err(400, 3003, "wrong verification code");
    }

    private String myId() {
        return s(me, "userId");
    }

    private Map<Integer, JsonObject> t(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private JsonObject put(String table, String idKey, JsonObject o) {
        o.addProperty(idKey, "" + ++seq);
        t(table).put(seq, o);
        return o;
    }

    private JsonArray page(List<JsonObject> all) {
        int start = Math.max(0, n(q.getOrDefault("start", "0")));
        int limit = q.containsKey("limit") ? n(q.get("limit")) : Integer.MAX_VALUE;
        JsonArray a = new JsonArray();
        for (int i = start; i < all.size() && a.size() < limit; i++) a.add(all.get(i));
        return a;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    private static Err notFound() {
        return new Err(404, 1006, "not found");
    }

    private static JsonObject ok() {
        return obj("result", 1);
    }

    private static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.keySet().removeIf(k -> k.startsWith("_"));
        return v;
    }

    private static void fill(JsonObject o, String k, String v) {
        if (!o.has(k) && !v.isEmpty()) o.addProperty(k, v);
    }

    private static void merge(JsonObject to, JsonObject from) {
        merge(to, from, true);
    }

    private static void merge(JsonObject to, JsonObject from, boolean replace) {
        for (Map.Entry<String, JsonElement> e : from.entrySet())
            if (replace || !to.has(e.getKey())) to.add(e.getKey(), e.getValue());
    }

    /** Every scalar as a string, the way the app's lower-case calls send and read them. */
    private static JsonElement norm(JsonElement e) {
        if (e.isJsonPrimitive()) return new JsonPrimitive(e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(norm(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), norm(x.getValue()));
            return o;
        }
        return e;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int n(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String now() {
        return "" + System.currentTimeMillis() / 1000;
    }

    private String hex(int len) {
        StringBuilder b = new StringBuilder();
        while (b.length() < len) b.append(Integer.toHexString(rnd.nextInt(16)));
        return b.toString();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static class Err extends RuntimeException {
        final int status, code;

        Err(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
