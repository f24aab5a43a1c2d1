/*
 * Exercises device sharing between two accounts, partly through the app's screens and partly
 * through direct HTTP calls to the cloud server. The call helper, token, befriend and seedShare
 * set up accounts, friendships and shares with no screens involved. newShare walks the owner
 * through each sub-screen, passing results back by hand with back. A friend then accepts an offer
 * and arms the shared hub, or refuses one and never sees it. The static owner field holds the last
 * main screen opened by shareList or newShare, so tests can close it before another user logs in.
 */
package com.peldetro.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.frames.SelfFragment;
import com.ralsanix.OnClickNoDoubleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Every account made through these helpers uses this password; token logs in with it.
     */
    static final String PW = "pass1234";
    /**
     * Set each time shareList or newShare logs in, so the owner's screen can be closed before the
     * friend logs in.
     */
    static HnActivity owner;

    /** A call to the cloud stand-in as another client would make it. */
    public static JsonObject call(String method, String path, String json, String token) throws IOException {
        // The path is appended directly to the cloud's base url.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.cloud().url() + path).openConnection();
        c.setRequestMethod(method);
        // Only calls given a token send a bearer header; the login call passes none.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            // Output must be enabled before the body stream is opened; GET calls pass no body and
            // skip this.
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Status 400 and above is read from the error stream, so failing calls still return their
        // JSON body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A top-level array is wrapped as an object under "list", so "[{...}]" becomes
            // {"list":[{...}]} and callers read it with getAsJsonArray("list").
            return JsonParser.parseString(s.startsWith("[") ? "{\"list\":" + s + "}" : s).getAsJsonObject();
        }
    }

    static String token(String user) throws IOException {
        // Logs in with the shared password and returns the "token" field of the reply.
        return call("POST", "login", "{\"username\":\"" + user + "\",\"password\":\"" + PW + "\"}", null).get("token").getAsString();
    }

    /** Makes the two accounts friends through the cloud's friend calls. */
    static void befriend(String a, String b) throws IOException {
        CloudServer cloud = Host.cloud();
        // Accounts are created only when missing, so repeated calls reuse existing users.
        for (String u : new String[]{a, b}) if (cloud.account(u) == null) cloud.addAccount(u, PW);
        // a sends the request to b's user id, then b accepts every entry in its friend list.
        call("POST", "friends/request", "{\"toUserId\":\"" + cloud.account(b).get("userId").getAsString() + "\"}", token(a));
        String tb = token(b);
        for (Object f : call("GET", "friends", null, tb).getAsJsonArray("list"))
            call("PUT", "friends/" + ((JsonObject) f).get("friendId").getAsString() + "/accept", "{}", tb);
    }

    /** Owner shares a new device with the friend through the cloud's calls; the friend accepts it if asked. */
    static int seedShare(String owner, String friend, int type, String device, int mask, boolean accept) throws IOException {
        befriend(owner, friend);
        CloudServer cloud = Host.cloud();
        // The device's serial is its name in upper case, and the returned id is a string the share
        // path reuses.
        String id = cloud.addDevice(owner, type, device, device.toUpperCase()).get("deviceId").getAsString();
        // The share runs from 0 to 86400 seconds, a whole day, with the same weekday mask as its
        // start and end repeat.
        call("POST", "devices/" + id + "/shares", "{\"friends\":[{\"userId\":\"" + cloud.account(friend).get("userId").getAsString()
                + "\"}],\"name\":\"" + device + "\",\"authDefendControl\":true,\"shareStart\":0,\"shareEnd\":86400,"
                + "\"shareStartRepeat\":" + mask + ",\"shareEndRepeat\":" + mask + "}", token(owner));
        // When accept is set, the friend accepts every pending share check, not only this one.
        if (accept) for (Object c : call("GET", "devices/share/checks", null, token(friend)).getAsJsonArray("list"))
            call("PUT", "devices/share/check/" + ((JsonObject) c).get("id").getAsString() + "/accept", "{}", token(friend));
        // The device id parsed back to a number for callers that compare ids.
        return Integer.parseInt(id);
    }

    /** The friend opens the shared hub from the device grid and taps "away". */
    static Activity friendArms(String friend) throws Exception {
        HnActivity main = Host.logIn(friend, PW);
        AdapterView<?> grid = main.findViewById(R.id.self_gridLayout);
        // Two grid entries are expected before tapping; the first is taken as the shared hub.
        assertTrue(Host.waitFor(() -> grid.getCount() == 2, 10000));
        grid.performItemClick(null, 0, 0);
        Activity t1 = Host.next(main, 5000);
        // Waits for the hub controller to be set before its mode button is used.
        assertTrue(Host.waitFor(() -> com.peldetro.control.T1Manage.t1 != null, 5000));
        t1.findViewById(R.id.t1_mode_away).performClick();
        // Used only as a 500 ms pause so the arming request can go out.
        Host.waitFor(() -> false, 500);
        return t1;
    }

    /**
     * Opens the owner's share list from the More tab and waits until it shows at least one share,
     * storing the main screen in owner.
     */
    static Activity shareList(String user) throws Exception {
        HnActivity main = owner = Host.logIn(user, PW);
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> false, 300);
        main.findViewById(R.id.set_shareLayout).performClick();
        Activity list = Host.next(main, 5000);
        Host.waitFor(() -> ((ListView) list.findViewById(R.id.myShare_myShareList)).getCount() > 0, 5000);
        return list;
    }

    /** Waits for the screen to close and hands its result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        assertTrue(Host.waitFor(child::isFinishing, 5000));
        // Robolectric does not pass a finished screen's result back by itself, so the child's
        // result code and intent are handed to the parent's onActivityResult here.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.waitFor(() -> false, 100);
    }

    /** Closes a screen as Android does when it leaves: its receivers go with it. */
    static void close(Activity a) {
        a.finish();
        // finish alone does not run onDestroy under Robolectric; performDestroy is not public, so
        // it is called reflectively.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, a, "performDestroy");
    }

    static void tapRow(ListView list, int row) {
        // Rows have no child views until laid out, so it waits for the row to exist before
        // getChildAt.
        Host.waitFor(() -> list.getChildCount() > row, 3000);
        // Passes the row's own view and adapter id, as a real tap would.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /** The alert last shown and still up (not a progress dialog). */
    static AlertDialog lastAlert() {
        // A 200 ms pause so a dialog just requested is in the shown list.
        Host.waitFor(() -> false, 200);
        java.util.List<android.app.Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Scans newest first; ProgressDialog is itself an AlertDialog, so it is excluded by name,
        // and dismissed dialogs are skipped. Null comes back when no alert is up.
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i) instanceof AlertDialog && !(all.get(i) instanceof android.app.ProgressDialog) && all.get(i).isShowing())
                return (AlertDialog) all.get(i);
        return null;
    }

    static boolean alertSays(String text) {
        AlertDialog d = lastAlert();
        // Matches against every text in the alert's window, so the message can sit in any view.
        return d != null && Host.texts(d.getWindow().getDecorView()).contains(text);
    }

    static void answerLastDialog(int button) {
        // Needs an alert on screen, since lastAlert gives null otherwise.
        lastAlert().getButton(button).performClick();
        Host.waitFor(() -> false, 300);
    }

    /** The share-period screen: toggles the weekdays from the current mask to the wanted one, all day. */
    static void setWindow(Activity sharing, int from, int to) throws Exception {
        sharing.findViewById(R.id.mySharing_timeRangeLayout).performClick();
        Activity window = Host.next(sharing, 5000);
        int[] days = {R.id.myShareTimeRangeSet_1Layout, R.id.myShareTimeRangeSet_2Layout, R.id.myShareTimeRangeSet_3Layout,
                R.id.myShareTimeRangeSet_4Layout, R.id.myShareTimeRangeSet_5Layout, R.id.myShareTimeRangeSet_6Layout,
                R.id.myShareTimeRangeSet_7Layout};
        // Only days whose bit differs between the two masks are tapped, bit i going to days[i];
        // from 0b011 to 0b101 taps the second and third days, and from 0 to 0x7F taps all seven.
        for (int i = 0; i < 7; i++) if (((from ^ to) >> i & 1) != 0) window.findViewById(days[i]).performClick();
        // The all-day button sets the time range before confirming.
        window.findViewById(R.id.myShareTimeRangeSet_timeRangeAllBt).performClick();
        window.findViewById(R.id.myShareTimeRangeSet_confirmBt).performClick();
        back(sharing, window);
    }

    /** Owner's path: More tab, share list, new share with a device, a friend, rights, a window and a name. */
    static Activity newShare(String user, String deviceName, int weekMask) throws Exception {
        HnActivity main = owner = Host.logIn(user, PW);
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> false, 300);
        main.findViewById(R.id.set_shareLayout).performClick();
        Activity list = Host.next(main, 5000);
        list.findViewById(R.id.myShare_sharingBt).performClick();
        Activity sharing = Host.next(list, 5000);

        sharing.findViewById(R.id.mySharing_addLayout).performClick();
        Activity pick = Host.next(sharing, 5000);
        ListView devices = pick.findViewById(R.id.myShareAddDevice_listView);
        // Taps every row whose device name matches, so two devices with one name would both be
        // picked.
        for (int i = 0; i < devices.getCount(); i++)
            if (deviceName.equals(((com.peldetro.data.SingleDevice) devices.getItemAtPosition(i)).getName())) tapRow(devices, i);
        pick.findViewById(R.id.myShareAddDevice_confirmBt).performClick();
        back(sharing, pick);

        AdapterView<?> grid = sharing.findViewById(R.id.mySharing_gvFriend);
        Host.waitFor(() -> grid.getChildCount() > 0, 3000);
        // The last cell of the friend grid is the one that opens the friend picker.
        grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
        Activity friends = Host.next(sharing, 5000);
        ListView rows = friends.findViewById(R.id.select_list);
        Host.waitFor(() -> rows.getChildCount() > 0, 3000);
        // Selects the first friend row through its "all" view.
        rows.getChildAt(0).findViewById(R.id.all).performClick();
        friends.findViewById(R.id.confirm).performClick();
        back(sharing, friends);

        sharing.findViewById(R.id.mySharing_permissionSetLayout).performClick();
        Activity rights = Host.next(sharing, 5000);
        // Turns on the deploy right before confirming.
        rights.findViewById(R.id.mySharePermissionSet_deployLayout).performClick();
        rights.findViewById(R.id.mySharePermissionSet_confirmBt).performClick();
        back(sharing, rights);

        // A new share is taken to start with no weekdays set, so every bit of weekMask is tapped
        // on.
        setWindow(sharing, 0, weekMask);

        sharing.findViewById(R.id.mySharing_shareNameLayout).performClick();
        Activity name = Host.next(sharing, 5000);
        ((EditText) name.findViewById(R.id.mySharingRename_etName)).setText("Front door");
        name.findViewById(R.id.mySharingRename_confirmBt).performClick();
        back(sharing, name);
        return sharing;
    }

    @Test
    public void ownerSharesADeviceAndTheFriendAcceptsAndUsesIt() throws Exception {
        befriend("ann@example.com", "bob@example.com");
        CloudServer cloud = Host.cloud();
        int dev = cloud.addDevice("ann@example.com", 1, "Hall hub", "SHR0000000000001").get("deviceId").getAsInt();

        // 0x7F sets all seven weekday bits; the cloud later reports it as 127.
        Activity sharing = newShare("ann@example.com", "Hall hub", 0x7F);
        sharing.findViewById(R.id.mySharing_endBt).performClick();
        assertTrue(Host.waitFor(sharing::isFinishing, 5000));
        assertEquals(sharing.getString(R.string.shareSuccess), ShadowToast.getTextOfLatestToast());
        // Finishing the share is expected to start the share list, where the new name must appear.
        Activity list = Host.next(sharing, 5000);
        assertTrue(Host.waitFor(() -> Host.texts(list.getWindow().getDecorView()).contains("Front door"), 5000));
        close(list);
        // Both the list and the owner's main screen are destroyed so their receivers are gone
        // before the friend logs in.
        close(owner);
        JsonObject share = call("GET", "devices/shares", null, token("ann@example.com")).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("Front door", share.get("name").getAsString());
        assertEquals("true", share.get("authDefendControl").getAsString());
        assertEquals("127", share.get("shareStartRepeat").getAsString());
        assertEquals("bob@example.com", share.getAsJsonArray("friendsList").get(0).getAsJsonObject().get("username").getAsString());

        HnActivity bob = Host.logIn("bob@example.com", PW);
        // The refresh broadcast makes the friend's screen check for pending shares and offer one.
        bob.sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.SHARE));
        assertTrue(Host.waitFor(() -> lastAlert() != null, 5000));
        AlertDialog offer = lastAlert();
        long tapped = System.nanoTime();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the answer goes out without holding the screen
        assertTrue(System.nanoTime() - tapped < 1_000_000_000L);
        assertTrue(Host.waitFor(() -> bob.getString(R.string.t1_operation_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        JsonArray seen = call("GET", "devices", null, token("bob@example.com")).getAsJsonArray("list");
        // A share the friend accepts shows up in the friend's device list marked virtual.
        assertEquals("true", seen.get(0).getAsJsonObject().get("isVirtual").getAsString());
        AdapterView<?> grid = bob.findViewById(R.id.self_gridLayout);
        assertTrue(Host.waitFor(() -> grid.getCount() == 2, 10000));
        grid.performItemClick(null, 0, 0);
        Activity t1 = Host.next(bob, 5000);
        assertTrue(Host.waitFor(() -> com.peldetro.control.T1Manage.t1 != null, 5000));
        t1.findViewById(R.id.t1_mode_away).performClick();
        // Arming from the friend's side must change the owner's device defendState away from "3"
        // in the cloud.
        assertTrue(Host.waitFor(() -> !"3".equals(cloud.devices("ann@example.com").get(0).get("defendState").getAsString()), 5000));
        assertTrue(Host.waitFor(() -> t1.getString(R.string.t1_away_alarm_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The device the friend sees carries the owner's device id.
        assertEquals(dev, seen.get(0).getAsJsonObject().get("deviceId").getAsInt());
    }

    @Test
    public void aFriendGoneOrNoneStopsTheShareAndARefusedOfferStaysHidden() throws Exception {
        befriend("eve@example.com", "fay@example.com");
        Host.cloud().addDevice("eve@example.com", 1, "Loft hub", "SHR0000000000002");
        Activity sharing = newShare("eve@example.com", "Loft hub", 0x7F);
        String fay = token("fay@example.com");
        // The friend drops every friendship, so the share now names someone who is no longer a
        // friend.
        for (Object f : call("GET", "friends", null, fay).getAsJsonArray("list"))
            call("DELETE", "friends/" + ((JsonObject) f).get("friendId").getAsString(), null, fay);
        sharing.findViewById(R.id.mySharing_endBt).performClick();
        // Finish must fail with the message naming the removed friend, and no share may be
        // created.
        assertTrue(Host.waitFor(() -> alertSays(sharing.getString(R.string.share_fail_friend_delete, "fay@example.com")), 5000));
        assertEquals(0, call("GET", "devices/shares", null, token("eve@example.com")).getAsJsonArray("list").size());

        // With the friend taken off the share, Finish asks for a friend first.
        AdapterView<?> grid = sharing.findViewById(R.id.mySharing_gvFriend);
        grid.getChildAt(0).findViewById(R.id.mySharingAddFriendItem_delBt).performClick();
        // Waits past the double-click guard so the next click on Finish is not dropped.
        Host.waitFor(() -> false, OnClickNoDoubleListener.MIN_CLICK_DELAY_TIME + 100);
        sharing.findViewById(R.id.mySharing_endBt).performClick();
        assertTrue(Host.waitFor(() -> sharing.getString(R.string.notAddFirends).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // With no friend chosen, Finish opens the friend list instead of sharing.
        Activity friendList = Host.next(sharing, 5000);
        assertEquals("FriendListActivity", friendList.getClass().getSimpleName());
        close(friendList);
        close(sharing);
        close(owner);

        // A share seeded without acceptance leaves a pending check for the friend to answer.
        seedShare("eve@example.com", "fay@example.com", 1, "Gate hub", 0x7F, false);
        HnActivity main = Host.logIn("fay@example.com", PW);
        main.sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.SHARE));
        assertTrue(Host.waitFor(() -> lastAlert() != null, 5000));
        // The negative button refuses the offer.
        answerLastDialog(DialogInterface.BUTTON_NEGATIVE);
        // A refused offer must leave the friend's pending checks empty; a failed call just counts
        // as not yet.
        assertTrue(Host.waitFor(() -> {
            try {
                return call("GET", "devices/share/checks", null, token("fay@example.com")).getAsJsonArray("list").size() == 0;
            } catch (IOException e) {
                return false;
            }
        }, 5000));
        // After refusing, the friend's device list is empty, so the refused device is never shown.
        assertEquals(0, call("GET", "devices", null, token("fay@example.com")).getAsJsonArray("list").size());
        close(main);
    }
}
