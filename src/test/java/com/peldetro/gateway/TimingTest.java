/*
 * Covers the T1 hub's timing settings: the regular defend window, and the list of timers with its
 * add, on/off, edit and delete. Each screen is reached through Host.next from the one before, and
 * choose drives the shared picker screens. Results are checked against the cloud server, read
 * through timers(), not just against the screen. The default time zone is changed during a test
 * and put back after each one.
 */
package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.T1Activity;
import com.peldetro.sharing.SharingTest;
import com.peldetro.sub_activity.t1.NewTimingActivity;
import com.peldetro.sub_activity.t1.T1SetActivity;
import com.peldetro.sub_activity.t1.TimingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {

    /**
     * Captured when the test instance is built, before any test changes the JVM-wide default, so
     * restoreZone can put it back; without it later tests would run in GMT+8.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @org.junit.After
    public void restoreZone() {
        java.util.TimeZone.setDefault(zone);
    }

    @Test
    public void defendWindowAndTimerListFromTheT1Settings() throws Exception {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8")); // the cloud keeps its days in GMT+8
        T1Activity t1 = Gw.open("timing@example.com", 1, T1Test.T1_3);
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        t1.findViewById(R.id.t1_set).performClick();
        T1SetActivity set = Host.next(t1, 2000);

        set.onclick_view_timing(null);
        TimingActivity window = Host.next(set, 2000);
        // Ticking select_1 and select_3 and confirming must close the screen and store
        // regularDefendRepeat as "5".
        window.findViewById(R.id.select_1).performClick();
        window.findViewById(R.id.select_3).performClick();
        window.findViewById(R.id.confirm).performClick();
        assertTrue(Host.waitFor(window::isFinishing, 5000));
        assertEquals("5", Gw.get("regularDefendRepeat"));

        set.onclick_go_set_timing(null);
        NewTimingActivity timers = Host.next(set, 2000);
        // New timer: repeat rows 0 and 2 and action row 0 are ticked in their pickers before it is
        // saved.
        timers.findViewById(R.id.add).performClick();
        timers.onclick_change_repeat(null);
        choose(timers, 0, 2);
        timers.onclick_change_action(null);
        choose(timers, 0);
        timers.findViewById(R.id.confirm).performClick();
        ListView list = timers.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        Host.shoot(timers, "timers");
        // Kept as a snapshot so the later edit can be shown to have changed regularRepeat.
        List<JsonObject> saved = timers();
        assertEquals(1, saved.size());

        // The on/off switch in the first row turns the saved timer's isActive to "false".
        list.getAdapter().getView(0, null, list).findViewById(R.id.time_switch).performClick();
        assertTrue(Host.waitFor(() -> "false".equals(timers().get(0).get("isActive").getAsString()), 5000));

        // Opening the row and ticking repeat row 4 must change the stored regularRepeat from the
        // snapshot.
        list.performItemClick(null, 0, 0);
        timers.onclick_change_repeat(null);
        choose(timers, 4);
        timers.findViewById(R.id.confirm).performClick();
        assertTrue(Host.waitFor(() -> !timers().get(0).get("regularRepeat").equals(saved.get(0).get("regularRepeat")), 5000));

        // A new screen from the same intent loads the list again from the cloud, then deletes the
        // only timer; after Gw.ok() the cloud list must be empty.
        NewTimingActivity again = Host.open(NewTimingActivity.class, timers.getIntent());
        ListView list2 = again.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> list2.getAdapter().getCount() == 1, 5000));
        list2.performItemClick(null, 0, 0);
        again.onclick_delete_device(null);
        Gw.ok();
        assertTrue(Host.waitFor(() -> timers().isEmpty(), 5000));
    }

    /** A timer stored with no days opens in the edit page from the list. */
    @Test
    public void timerWithNoDaysOpensForEditing() throws Exception {
        T1Activity t1 = Gw.open("nodays@example.com", 1, T1Test.T1_3);
        // The timer is written straight through the cloud's HTTP calls with regularRepeat "0", so
        // it has no days, which the screens do not create themselves.
        String token = SharingTest.call("POST", "login", "{\"username\":\"nodays@example.com\",\"password\":\"" + Gw.PW + "\"}", null).get("token").getAsString();
        SharingTest.call("POST", "devices/regulardefend", "{\"deviceId\":\"" + Gw.id()
                + "\",\"type\":\"1\",\"isActive\":\"true\",\"regularTime\":\"28800\",\"regularRepeat\":\"0\"}", token);
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        t1.findViewById(R.id.t1_set).performClick();
        T1SetActivity set = Host.next(t1, 2000);
        set.onclick_go_set_timing(null);
        NewTimingActivity timers = Host.next(set, 2000);
        ListView list = timers.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        list.performItemClick(null, 0, 0);
        // The edit page opens with the update title and an empty day text, not an error.
        assertEquals(View.VISIBLE, timers.findViewById(R.id.page_2).getVisibility());
        assertEquals(timers.getString(R.string.t1_set_timing_update), ((TextView) timers.findViewById(R.id.title_string)).getText().toString());
        assertEquals("", ((TextView) timers.findViewById(R.id.timing_date)).getText().toString());
    }

    /** Ticks rows in the picker screen and confirms, as the user does. */
    private static void choose(Activity from, int... rows) throws Exception {
        // Row indexes are child views of the picker list, so they count only rows that are laid
        // out, starting at the first one shown.
        Activity pick = Host.next(from, 2000);
        ListView l = pick.findViewById(R.id.select_list);
        for (int r : rows) l.getChildAt(r).findViewById(R.id.all).performClick();
        pick.findViewById(R.id.confirm).performClick();
        // The choice is handed back through Gw.back(from, pick) before the caller goes on.
        Gw.back(from, pick);
    }

    /**
     * Wraps the checked IOException so the lookup can run inside waitFor lambdas.
     */
    private static List<JsonObject> timers() {
        try {
            return Host.cloud().timers(Gw.id());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
