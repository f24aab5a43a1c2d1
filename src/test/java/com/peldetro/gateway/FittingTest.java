/*
 * Tests accessories under a hub screen, T1Activity, which Gw opens from the device list, with
 * children seeded in Gw.device. The scan helper follows the user's add-by-code route. It pauses
 * the hub, picks the kind, types the code into the scanner screen and presses the button beside
 * it. It passes each screen's result back with Gw.back and then resumes the hub. Assertions read
 * the server's device JSON through part(), which is always the first child, so these tests keep to
 * one accessory whenever they use it. The tests cover settings, history, deletion, auto-match,
 * refused codes and heat thresholds.
 */
package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.FittingSetActivity;
import com.peldetro.activity.T1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FittingTest {

    /**
     * A door-sensor code shared by several tests here and by Lhd8006Test.
     */
    static final String DOOR = "LH03120AABBCCDD0001";

    @Test
    public void addByScanSetUpHistoryAndDelete() throws Exception {
        T1Activity t1 = Gw.open("fit@example.com", 1, T1Test.T1_3);
        // Once the disarm label is lit in the main colour, the hub's state has loaded and adding
        // can begin.
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        scan(t1, DOOR);
        ListView list = t1.findViewById(R.id.t1_device_list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        // part() reads the server's copy, so this shows the addition reached the cloud, not just
        // the list.
        assertEquals(DOOR, part().get("barcode").getAsString());
        Host.shoot(t1, "fitting-added");

        // Position 0 is the only accessory; the click opens its FittingSetActivity.
        list.performItemClick(null, 0, 0);
        FittingSetActivity set = Host.next(t1, 2000);
        // The click handlers are called directly with a null view: the first opens name editing
        // and the second sends the new name.
        set.onclick_reset_name(null);
        ((EditText) set.findViewById(R.id.t1_fitting_input_name)).setText("Back door");
        set.onclick_reset_name_finish(null);
        assertTrue(Host.waitFor(() -> "Back door".equals(part().get("name").getAsString()), 5000));
        set.findViewById(R.id.t1_fitting_position_layout).performClick();
        // The test asserts only that choosing a place makes location non-empty, not which place
        // entry 2 is.
        Host.pick(2);
        assertTrue(Host.waitFor(() -> !part().get("location").getAsString().isEmpty(), 5000));
        // One tap on the away switch must turn masterAwayDefend to "false" on the server.
        set.findViewById(R.id.away_enable).performClick();
        assertTrue(Host.waitFor(() -> "false".equals(part().get("masterAwayDefend").getAsString()), 5000));
        Host.shoot(set, "fitting-set");

        // The event is added for this accessory's id before history is opened, so the history list
        // should hold exactly one row.
        Gw.event("{devicePartId:'" + part().get("devicePartId").getAsString() + "',triggerType:'4',alarmType:'1'}");
        set.onclick_history(null);
        Activity history = Host.next(set, 2000);
        ListView events = history.findViewById(R.id.main);
        assertTrue(Host.waitFor(() -> events.getAdapter().getCount() == 1, 5000));
        Host.shoot(history, "fitting-history");

        // The screen is reopened with the same intent to show that the new name was saved and is
        // loaded again.
        FittingSetActivity again = Host.open(FittingSetActivity.class, set.getIntent());
        assertEquals("Back door", ((TextView) again.findViewById(R.id.t1_fitting_type)).getText().toString());
        again.onclick_delete(null);
        // Confirms the deletion dialog; the server's children list must then become empty.
        Gw.ok();
        assertTrue(Host.waitFor(() -> Gw.device.getAsJsonArray("children").size() == 0, 5000));
        assertTrue(Host.waitFor(again::isFinishing, 5000)); // the delete check is done and the screen closes
    }

    @Test
    public void autoMatchAddsWhatTheHubHears() throws Exception {
        // The seed adds a _lookParts array holding one code to the device JSON before login; this
        // is the code the auto-match screen is expected to list and add.
        T1Activity t1 = Gw.openWith("match@example.com", 1, "LH10252AABBCCDDEEF2", () -> {
            com.google.gson.JsonArray heard = new com.google.gson.JsonArray();
            heard.add("LH03120AABBCCDD0002");
            Gw.device.add("_lookParts", heard);
        });
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        t1.findViewById(R.id.t1_add_device).performClick();
        Activity kind = Host.next(t1, 2000);
        kind.findViewById(R.id.match_text).performClick();
        kind.findViewById(R.id.match).performClick();
        // Handing the kind screen's result back is what makes the hub start
        // FittingAutoMatchActivity.
        Gw.back(t1, kind);
        com.peldetro.sub_activity.t1.FittingAutoMatchActivity match = Host.next(t1, 2000);
        ListView found = match.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> found.getAdapter().getCount() == 1, 6000));
        Host.shoot(match, "fitting-automatch");
        // Confirming adds the found code; afterwards the confirm button must change to the finish
        // text.
        match.onclick_confirm(null);
        assertTrue(Host.waitFor(() -> Gw.device.getAsJsonArray("children").size() == 1, 5000));
        assertEquals("LH03120AABBCCDD0002", part().get("barcode").getAsString());
        assertTrue(Host.waitFor(() -> match.getString(R.string.add_input_btn_finish).equals(((TextView) match.findViewById(R.id.confirm)).getText().toString()), 5000));
    }

    @Test
    public void codesThatDoNotFitTheHubAreRefused() throws Exception {
        // DOOR is already seeded as a child, so scanning it again is the repeat case. The first
        // code scanned is refused as unmatched, and the children count stays at 1.
        T1Activity t1 = Gw.openWith("refuse@example.com", 1, T1Test.T1_3, () -> Gw.child(
                "{devicePartId:'950',deviceId:'" + Gw.id() + "',barcode:'" + DOOR + "',type:'49',manufacturerCode:'1'}"));
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        scan(t1, "LH03110AABBCCDD0003");
        assertTrue(Host.waitFor(() -> Gw.dialog().contains(t1.getString(R.string.t1_add_fitting_unmatch)), 2000));
        scan(t1, DOOR);
        assertTrue(Host.waitFor(() -> Gw.dialog().contains(t1.getString(R.string.t1_add_fitting_repeat)), 5000));
        assertEquals(1, Gw.device.getAsJsonArray("children").size());
    }

    @Test
    public void heatLimitsMustNotCross() throws Exception {
        // Seeds a temperature and humidity accessory whose temperature limits start at 0 and 40.
        T1Activity t1 = Gw.openWith("heat@example.com", 1, T1Test.T1_3, () -> Gw.child("{devicePartId:'960',deviceId:'" + Gw.id()
                + "',barcode:'LH0A3120AABBCCDD05',type:'163',manufacturerCode:'1',temperature:'21',minTemperature:'0',maxTemperature:'40',humidness:'50',minHumidness:'10',maxHumidness:'90'}"));
        ListView list = t1.findViewById(R.id.t1_device_list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        list.performItemClick(null, 0, 0);
        FittingSetActivity set = Host.next(t1, 2000);
        set.onclick_heat(null);
        // The asserted values show each wheel position becomes a limit of position minus 20 (25
        // gives 5, 50 gives 30). So (30, 10) would mean a minimum of 10 above a maximum of -10,
        // which is refused with the warning toast.
        Host.pick(30, 10);
        assertEquals(set.getString(R.string.t1_fitting_min_max_waring), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        set.onclick_heat(null);
        Host.pick(25, 50);
        assertTrue(Host.waitFor(() -> part().get("maxTemperature").getAsFloat() == 30f, 5000));
        assertEquals(5f, part().get("minTemperature").getAsFloat(), 0f);
        // The heat label must show the saved minimum and maximum as floats.
        assertTrue(Host.waitFor(() -> set.getString(R.string.t1_fitting_heat_threshold_value, 5f, 30f).equals(((TextView) set.findViewById(R.id.heat)).getText().toString()), 5000));
        set.onclick_heat(null);
        // Positions 30 and 60 become 10 and 40, matching the two assertions below.
        Host.pick(30, 60);
        assertTrue(Host.waitFor(() -> part().get("maxTemperature").getAsFloat() == 40f, 5000));
        assertEquals(10f, part().get("minTemperature").getAsFloat(), 0f);
        assertTrue(Host.waitFor(() -> set.getString(R.string.t1_fitting_heat_threshold_value, 10f, 40f).equals(((TextView) set.findViewById(R.id.heat)).getText().toString()), 5000));
    }

    /** Pulling the alarm history again after its only event is gone leaves the list empty. */
    @Test
    public void historyRefreshDropsAGoneEvent() throws Exception {
        T1Activity t1 = Gw.openWith("gone@example.com", 1, T1Test.T1_3, () -> Gw.child(
                "{devicePartId:'970',deviceId:'" + Gw.id() + "',barcode:'LH03120AABBCCDD0006',type:'49',manufacturerCode:'1'}"));
        ListView list = t1.findViewById(R.id.t1_device_list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        // The event is put on the server before history opens, so the first load of the list shows
        // it.
        JsonObject event = Host.cloud().addEvent(Gw.id(), "{devicePartId:'970',triggerType:'4',alarmType:'1'}");
        list.performItemClick(null, 0, 0);
        FittingSetActivity set = Host.next(t1, 2000);
        set.onclick_history(null);
        Activity history = Host.next(set, 2000);
        ListView events = history.findViewById(R.id.main);
        assertTrue(Host.waitFor(() -> events.getAdapter().getCount() == 1, 5000));
        event.addProperty("deviceId", "0"); // the stand-in no longer lists it
        Host.pull(history.findViewById(R.id.main_ptr_layout));
        // Both the adapter count and the drawn rows must reach zero.
        assertTrue(Host.waitFor(() -> events.getCount() == 0 && events.getChildCount() == 0, 5000));
        // A new layout pass is forced and awaited, so the check that no row is drawn is made after
        // the list lays itself out again.
        events.requestLayout();
        assertTrue(Host.waitFor(() -> !events.isLayoutRequested(), 2000));
        assertEquals(0, events.getChildCount());
    }

    /** Picks the door-sensor kind and types the code into the scanner, as the user does; the hub pauses meanwhile. */
    static void scan(Activity hub, String barcode) throws Exception {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The hub is paused as it would be while the add screens cover it, and it is resumed only
        // after both results are delivered.
        host.callActivityOnPause(hub);
        hub.findViewById(R.id.t1_add_device).performClick();
        Activity kind = Host.next(hub, 2000);
        // Per the helper's own comment, button2 is the door-sensor kind.
        kind.findViewById(R.id.button2).performClick();
        Gw.back(hub, kind);
        Activity scan = Host.next(hub, 2000);
        // The scanner's input field is located by its position in the layout, not by id.
        EditText code = find(scan);
        code.setText(barcode);
        android.view.ViewGroup row = (android.view.ViewGroup) code.getParent();
        // The view right after the input field in the same row is the one that submits the typed
        // code.
        row.getChildAt(row.indexOfChild(code) + 1).performClick();
        Gw.back(hub, scan);
        host.callActivityOnResume(hub);
    }

    /**
     * Searches only the direct children of the content view's first child. It returns null if
     * there is no EditText, and setText would then throw.
     */
    private static EditText find(Activity a) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i) instanceof EditText) return (EditText) root.getChildAt(i);
        return null;
    }

    private static JsonObject part() {
        // This throws if the hub has no children yet, so it is read only after an accessory
        // exists.
        return Gw.device.getAsJsonArray("children").get(0).getAsJsonObject();
    }
}
