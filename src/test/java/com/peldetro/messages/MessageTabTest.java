/*
 * Exercises the message tab of the main screen with alarm events seeded into the cloud server.
 * account and event create the accounts, devices and events; messages opens the tab; count polls
 * the adapter size. The query dialog's wheel pickers are driven by pick, click and find, which
 * search the latest dialog's views depth first. Each test logs in after its seeding, so the first
 * load already sees the data.
 */
package com.peldetro.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.MessageActivity;
import com.peldetro.myClass.SecretClick;
import com.peldetro.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.T1Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** The message tab: the account's alarm events from the cloud, paging, the query filter, the detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /**
     * Fixed once when the class loads, in seconds, so every seeded alarmTime is an exact offset
     * back from the same moment.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /** A new account with one T1 "Hall"; returns the device id. */
    static int account(CloudServer cloud, String user) {
        cloud.addAccount(user, "pass1234");
        return cloud.addDevice(user, 1, "Hall", user.substring(0, 4) + "T1").get("deviceId").getAsInt();
    }

    static int event(CloudServer cloud, int deviceId, int ago, String more) {
        // alarmTime is NOW minus ago seconds. more is pasted raw inside the JSON object, so it
        // must be empty or start with a comma. The id the cloud assigns is returned.
        return cloud.addEvent(deviceId, "{\"type\":\"41021\",\"alarmTime\":\"" + (NOW - ago) + "\"" + more + "}")
                .get("eventRecordId").getAsInt();
    }

    static ListView messages(HnActivity main) {
        main.findViewById(R.id.main_msg).performClick();
        // The wait's result is ignored, so this returns null if the list has not appeared within 3
        // s.
        Host.waitFor(() -> main.findViewById(R.id.all_message) != null, 3000);
        return main.findViewById(R.id.all_message);
    }

    static boolean count(ListView list, int n) {
        return Host.waitFor(() -> list.getAdapter().getCount() == n, 5000);
    }

    @Test
    public void tabListsTheAccountsEventsAndOpensOneWithItsPicture() throws Exception {
        CloudServer cloud = Host.cloud();
        int hall = account(cloud, "tab1@example.com");
        // An event on another account must not show, so the count stays at 1.
        event(cloud, account(cloud, "tab2@example.com"), 5, "");
        int id = event(cloud, hall, 10, ",\"hasImage\":\"true\",\"imagePath\":[\"" + Pictures.url("e.png") + "\"]");
        HnActivity main = Host.logIn("tab1@example.com", "pass1234");
        ListView list = messages(main);
        assertTrue(count(list, 1));
        // Idles so the rows are laid out before their texts are read.
        Host.waitFor(() -> false, 300);
        assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("T1(Hall)", "Tampered")));

        list.performItemClick(list.getChildAt(1), 0, 0);
        EventDetailedActivity detail = Host.next(main, 3000);
        // The detail screen gets the tapped event as a serializable extra with the same record id,
        // and the picture from imagePath is shown.
        assertEquals(id, ((T1Event) detail.getIntent().getSerializableExtra("event")).getEventRecordId());
        assertTrue(((T1Event) list.getAdapter().getItem(0)).isHasView());
        assertTrue(Pictures.shown(detail.findViewById(R.id.event_pic)));
    }

    @Test
    public void pagesOnAtTheLastRowLongPressCopiesTheIdShowsTheNameOnlyWhenSecretAndPlainEventsOpenNothing() throws Exception {
        CloudServer cloud = Host.cloud();
        int hall = account(cloud, "page@example.com");
        int newest = 0;
        // Eleven events, i from 11 down to 1, lie 660 s down to 60 s back; the one created last is
        // the newest, and its id is kept.
        for (int i = 11; i > 0; i--) newest = event(cloud, hall, i * 60, "");
        HnActivity main = Host.logIn("page@example.com", "pass1234");
        ListView list = messages(main);
        assertTrue(count(list, 10));
        // Moving to row 9, the tenth and last of the first page, must load the next page, which
        // holds the one remaining event.
        list.setSelection(9);
        assertTrue(count(list, 11));

        View row = list.getChildAt(0);
        int toasts = ShadowToast.shownToastCount();
        // A long press copies the newest event's id to the clipboard and shows no toast while
        // SecretClick.ENABLE_SECRET is off.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(newest), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
        SecretClick.ENABLE_SECRET = true;
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // The static flag is put back at once so it does not carry into other tests.
        SecretClick.ENABLE_SECRET = false;
        assertEquals(main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());

        // A plain event without a picture starts no activity when tapped.
        list.performItemClick(row, 0, 0);
        Host.waitFor(() -> false, 100);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void queryDialogFiltersIntoMessageActivityAndRefusesAStartAfterTheEnd() throws Exception {
        CloudServer cloud = Host.cloud();
        int hall = account(cloud, "query@example.com");
        event(cloud, hall, 60, "");
        String image = ",\"hasImage\":\"true\",\"imagePath\":[\"" + Pictures.url("q.png") + "\"]";
        int pic = event(cloud, hall, 120, image);
        // The third event, with a picture, is on a type 3 device "Gate", so a filter on device
        // type 1 leaves only pic.
        event(cloud, cloud.addDevice("query@example.com", 3, "Gate", "QF1").get("deviceId").getAsInt(), 180, image);
        HnActivity main = Host.logIn("query@example.com", "pass1234");
        ListView list = messages(main);
        assertTrue(count(list, 3));

        main.findViewById(R.id.query).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        query.findViewById(R.id.type).performClick();
        // Type 3 on the first wheel and device type 1 are chosen; both must arrive as extras on
        // the MessageActivity that opens.
        pick(3);
        query.findViewById(R.id.device_type).performClick();
        pick(1);
        query.findViewById(R.id.confirm).performClick();
        MessageActivity found = Host.next(main, 3000);
        assertEquals(3, found.getIntent().getIntExtra("type", 0));
        assertEquals(1, found.getIntent().getIntExtra("deviceType", 0));
        ListView result = found.findViewById(R.id.all_message);
        assertTrue(count(result, 1));
        assertEquals(pic, ((T1Event) result.getAdapter().getItem(0)).getEventRecordId());
        // The remind view stays hidden while there are results.
        assertEquals(View.GONE, found.findViewById(R.id.remind).getVisibility());

        query.findViewById(R.id.type).performClick();
        // Type 4 matches none of the seeded events: the result is empty and the remind view shows.
        pick(4);
        query.findViewById(R.id.confirm).performClick();
        MessageActivity none = Host.next(main, 3000);
        Host.waitFor(() -> false, 500);
        assertEquals(0, ((ListView) none.findViewById(R.id.all_message)).getAdapter().getCount());
        assertTrue(none.findViewById(R.id.remind).isShown());

        query.findViewById(R.id.start_time).performClick();
        // The start-year wheel is set to its top value and confirmed, so the start falls after the
        // end; Finish must then open nothing and show the start-time warning.
        NumberPicker year = pick(-1);
        year.setValue(year.getMaxValue());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        query.findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> false, 200);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.t1_event_query_start_time_waring)));
    }

    @Test
    public void pullingDownAfterTheOnlyEventIsGoneEmptiesTheTab() throws Exception {
        CloudServer cloud = Host.cloud();
        event(cloud, account(cloud, "gone1@example.com"), 60, "");
        HnActivity main = Host.logIn("gone1@example.com", "pass1234");
        ListView list = messages(main);
        assertTrue(count(list, 1));
        Host.waitFor(() -> false, 300);

        // Changing the device's userId property on the cloud record takes its events off the
        // account, which the refresh must reflect.
        cloud.devices("gone1@example.com").get(0).addProperty("userId", "0");
        Host.pull(main.findViewById(R.id.all_message_ptr_frame));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 0, 5000));
        Host.waitFor(() -> false, 100);
        list.onTouchModeChanged(true); // a first touch: the list lays its rows out again
        // Once the rows are laid out again no row views may remain from before the refresh.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void pullingDownAfterTheOnlyEventIsGoneEmptiesTheQueryResult() throws Exception {
        CloudServer cloud = Host.cloud();
        event(cloud, account(cloud, "gone2@example.com"), 60, "");
        HnActivity main = Host.logIn("gone2@example.com", "pass1234");
        assertTrue(count(messages(main), 1));
        main.findViewById(R.id.query).performClick();
        // Confirming the dialog as it opens, with its default filters, lists the single event in
        // MessageActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MessageActivity found = Host.next(main, 3000);
        ListView list = found.findViewById(R.id.all_message);
        assertTrue(count(list, 1));
        Host.waitFor(() -> false, 300);

        cloud.devices("gone2@example.com").get(0).addProperty("userId", "0");
        Host.pull(found.findViewById(R.id.all_message_ptr_frame));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 0, 5000));
        Host.waitFor(() -> false, 100);
        list.onTouchModeChanged(true); // a first touch: the list lays its rows out again
        assertEquals(0, list.getChildCount());
    }

    /** In the picker now shown, turns the first wheel to value (unless -1) and confirms; returns the wheel. */
    static NumberPicker pick(int value) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = find(root, NumberPicker.class);
        // With -1 the wheel is returned unconfirmed so the caller can set it.
        if (value < 0) return wheel;
        wheel.setValue(value);
        click(root);
        return wheel;
    }

    static void click(View root) {
        // Takes the first button found depth first in the window and lets the click take effect
        // for 50 ms; a window with no button throws.
        find(root, Button.class).performClick();
        Host.waitFor(() -> false, 50);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that checks v itself first, then each child in order; returns null
        // when nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
