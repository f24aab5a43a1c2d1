// Stand-in for the com.fos.sdk camera library: cameras kept in memory by UID. A camera first met
// keeps the account it is first opened with (one set up by EZlink has "admin" with no password);
// it answers logins, settings, account changes and record lists, and sends no picture or sound.
package com.fos.sdk;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class FosSdkJNI {
    private static final int PB_FRAMES = 150;
    private static final int PB_SECONDS = 10;

    private static class Camera {
        String user;
        String pwd;
        /** The name the camera reports; it carries the model number. */
        final String name;
        /** Alarm records held on the card, as local seconds. */
        final List<Integer> records = new ArrayList<>();
        final List<Integer> moves = new ArrayList<>();

        Camera(String user, String pwd, String name) {
            this.user = user;
            this.pwd = pwd;
            this.name = name;
            long now = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
            for (int hours = 3; hours > 0; hours--) {
                records.add((int) (now - hours * 3600));
            }
        }
    }

    private static class Session {
        final Camera camera;
        String user;
        String pwd;
        boolean login;
        int pbFrames = -1;
        String recordPath;
        final ArrayDeque<FosEvet_Data> events = new ArrayDeque<>();

        Session(Camera camera, String user, String pwd) {
            this.camera = camera;
            this.user = user;
            this.pwd = pwd;
        }
    }

    private static final Map<String, Camera> cameras = new HashMap<>();
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Set<String> lan = new LinkedHashSet<>();
    private static int lastHandle;
    private static volatile boolean linkStopped;

    public static int Init() {
        return 1;
    }

    public static void DeInit() {
    }

    public static synchronized int Create(String ip, String uid, String user, String pwd, int port, int mediaPort,
                                          int type, int streamType) {
        String key = text(uid).isEmpty() ? text(ip) : uid;
        Camera camera = cameras.get(key);
        if (camera == null) {
            camera = new Camera(text(user), text(pwd), "IPCam 1608");
            cameras.put(key, camera);
        }
        sessions.put(++lastHandle, new Session(camera, text(user), text(pwd)));
        return lastHandle;
    }

    /** 0: signed in; 2: wrong user name or password. */
    public static synchronized int Login(int handle, Integer privilege, int timeout) {
        Session s = sessions.get(handle);
        if (s == null) {
            return 1;
        }
        s.login = s.user.equals(s.camera.user) && s.pwd.equals(s.camera.pwd);
        return s.login ? 0 : 2;
    }

    public static synchronized void Logout(int handle, int timeout) {
        Session s = sessions.get(handle);
        if (s != null) {
            s.login = false;
        }
    }

    public static synchronized void Release(int handle) {
        sessions.remove(handle);
    }

    public static void CancelAllNetCmd(int handle) {
    }

    /** 2 while signed in, else 0. */
    public static synchronized int CheckHandle(int handle, Integer mode) {
        return online(handle) != null ? 2 : 0;
    }

    public static synchronized int GetEvent(int handle, FosEvet_Data out) {
        Session s = sessions.get(handle);
        FosEvet_Data event = s == null ? null : s.events.poll();
        if (event == null) {
            return 1;
        }
        out.id = event.id;
        out.data = event.data;
        return 0;
    }

    public static synchronized int GetDevName(int handle, int timeout, StrData out) {
        Session s = online(handle);
        if (s == null) {
            return 1;
        }
        out.str = s.camera.name;
        return 0;
    }

    public static synchronized int ChangeUserNameAndPwdTogether(int handle, int timeout, String oldUser, String newUser,
                                                                String oldPwd, String newPwd) {
        Session s = online(handle);
        if (s == null) {
            return 1;
        }
        if (!s.camera.user.equals(text(oldUser)) || !s.camera.pwd.equals(text(oldPwd))) {
            return 2;
        }
        s.camera.user = s.user = text(newUser);
        s.camera.pwd = s.pwd = text(newPwd);
        return 0;
    }

    public static synchronized int DelMultiDev(int handle, int timeout, int reboot) {
        return result(handle);
    }

    public static synchronized int GetAudioVolume(int handle, int timeout, Integer volume) {
        return result(handle);
    }

    public static synchronized int SetAudioVolume(int handle, int timeout, int volume) {
        return result(handle);
    }

    public static synchronized int SetSystemTime(int handle, int timeout, DevSystemTime time) {
        return result(handle);
    }

    public static synchronized int GetMainVideoStreamType(int handle, Integer type, int timeout) {
        return result(handle);
    }

    public static synchronized int SetMainVideoStreamType(int handle, int type, int timeout) {
        return result(handle);
    }

    public static synchronized int OpenVideo(int handle, int stream, int timeout) {
        return result(handle);
    }

    public static synchronized int CloseVideo(int handle, int timeout) {
        return result(handle);
    }

    public static synchronized int OpenAudio(int handle, int channel, int timeout) {
        return result(handle);
    }

    public static synchronized int CloseAudio(int handle, int timeout) {
        return result(handle);
    }

    public static synchronized int OpenTalk(int handle, int timeout) {
        return result(handle);
    }

    public static synchronized int CloseTalk(int handle, int timeout) {
        return result(handle);
    }

    public static void SendTalkData(int handle, byte[] data, int len) {
    }

    public static synchronized void PtzCmd(int handle, int cmd, int timeout) {
        Session s = online(handle);
        if (s != null) {
            s.camera.moves.add(cmd);
        }
    }

    /** The PTZ commands the camera with this UID has taken, in order. */
    public static synchronized List<Integer> moves(String uid) {
        return new ArrayList<>(cameras.get(uid).moves);
    }

    public static void GetVideoData(int handle, FrameData frame, int format) {
        if (frame != null) {
            frame.len = 0;
        }
        pause(40);
    }

    public static void GetAudioData(int handle, FrameData frame) {
        frame.len = 0;
        pause(40);
    }

    /** Saves a black JPEG at path. */
    public static int NetSnapPicture(int handle, int timeout, String path) {
        synchronized (FosSdkJNI.class) {
            if (online(handle) == null) {
                return 1;
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /** Starts an (empty) record file at path. */
    public static synchronized int StartRecord(int handle, int type, String path) {
        Session s = online(handle);
        if (s == null) {
            return 1;
        }
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            return 1;
        }
        s.recordPath = path;
        return 0;
    }

    public static synchronized int StopRecord(int handle) {
        Session s = sessions.get(handle);
        if (s == null || s.recordPath == null) {
            return 1;
        }
        s.recordPath = null;
        return 0;
    }

    /** Pages (40 a page) through the alarm records between startTime and endTime. */
    public static synchronized int GetRecordList2(int handle, SearchRecordPara para, int timeout, RecordList out) {
        Session s = online(handle);
        if (s == null) {
            return 1;
        }
        List<String> names = new ArrayList<>();
        for (int time : s.camera.records) {
            if (time >= para.startTime && time <= para.endTime) {
                names.add(recordName(time));
            }
        }
        int from = Math.min(Math.max(para.startNo, 0), names.size());
        List<String> page = names.subList(from, Math.min(from + 40, names.size()));
        out.totalCnt = names.size();
        out.curCnt = page.size();
        out.recordInfo = page.toArray(new String[0]);
        return 0;
    }

    /** Opens a record; the camera then sends event 782 with the record's length. */
    public static synchronized int OpenPBVideo(int handle, int channel, String name, int timeout) {
        Session s = online(handle);
        if (s == null) {
            return 1;
        }
        for (int time : s.camera.records) {
            if (recordName(time).equals(name)) {
                s.pbFrames = PB_FRAMES;
                event(s, 782, "<PbPlayResultEvent><result>0</result><videoWidth>1280</videoWidth>"
                        + "<videoHeight>720</videoHeight><totalFrame>" + PB_FRAMES + "</totalFrame><totalTime>"
                        + PB_SECONDS + "</totalTime></PbPlayResultEvent>");
                return 0;
            }
        }
        return 1;
    }

    /** 0 and event 16 when a record was open; 10 when none was. */
    public static synchronized int ClosePBVideo(int handle, int timeout) {
        Session s = sessions.get(handle);
        if (s == null || s.pbFrames < 0) {
            return 10;
        }
        s.pbFrames = -1;
        event(s, 16, "<PbCloseEvent><result>0</result></PbCloseEvent>");
        return 0;
    }

    /** Gives the open record's frames (empty) at its frame rate, then 1 once they are all read. */
    public static int GetVideoPBData(int handle, FrameData frame, int format, Integer cmd) {
        synchronized (FosSdkJNI.class) {
            Session s = sessions.get(handle);
            if (s == null || s.pbFrames <= 0) {
                return 1;
            }
            s.pbFrames--;
        }
        frame.len = 0;
        pause(PB_SECONDS * 1000 / PB_FRAMES);
        return 0;
    }

    public static int GetAudioPBData(int handle, FrameData frame, Integer cmd) {
        frame.len = 0;
        pause(40);
        return 1;
    }

    /** Fills nodes with the cameras on this network (set up by EZlink). */
    public static synchronized void Discovery2(FosDiscovery_Node[] nodes, int size, Integer count, int timeout) {
        int i = 0;
        for (String uid : lan) {
            if (i >= Math.min(size, nodes.length)) {
                break;
            }
            nodes[i] = new FosDiscovery_Node();
            node(uid, nodes[i++]);
        }
    }

    /** The camera joins the network after about 2 s, unless StopEZlink comes first. */
    public static int EZlink(String uid, String ssid, String pwd, int localIp, FosDiscovery_Node node, int timeout,
                             int flag) {
        linkStopped = false;
        for (int i = 0; i < 20; i++) {
            pause(100);
            if (linkStopped) {
                return 1;
            }
        }
        synchronized (FosSdkJNI.class) {
            if (!cameras.containsKey(uid)) {
                cameras.put(uid, new Camera("admin", "", "IPCam 1608"));
            }
            lan.add(uid);
            node(uid, node);
        }
        return 0;
    }

    public static int StopEZlink() {
        linkStopped = true;
        return 0;
    }

    private static void node(String uid, FosDiscovery_Node node) {
        node.uid = uid;
        node.name = cameras.get(uid).name;
        node.ip = "127.0.0.1";
        node.dns = "127.0.0.1";
        node.port = 88;
        node.mediaPort = 88;
        node.mac = String.format("%012X", uid.hashCode() & 0xFFFFFFFFL);
    }

    private static Session online(int handle) {
        Session s = sessions.get(handle);
        return s != null && s.login ? s : null;
    }

    private static int result(int handle) {
        return online(handle) != null ? 0 : 1;
    }

    private static void event(Session s, int id, String data) {
        FosEvet_Data event = new FosEvet_Data();
        event.id = id;
        event.data = data.getBytes();
        s.events.add(event);
    }

    private static String recordName(int localSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "/mnt/sd/alarmrecord/alarm_" + format.format(localSeconds * 1000L) + ".avi";
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
