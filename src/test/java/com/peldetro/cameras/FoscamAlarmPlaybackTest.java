/*
 * Tests the Foscam alarm record list. After the camera plays live, the playback list is opened, a
 * day is picked in the filter's date dialog, and the first record is played; a day one year
 * earlier must show the no-records view with an empty adapter. pick() is public so that other
 * tests can reuse it. It opens the filter, collects the dialog's NumberPickers depth first, sets
 * year, month and day on the first three, and clicks the first Button it finds.
 */
package com.peldetro.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.peldetro.cameras.FoscamLiveViewTest.shown;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackActivity;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoscamAlarmPlaybackTest {

    @After
    public void leave() {
        Cams.closeAll();
    }

    @Test
    public void recordListOfTodayPlaysOneAndAnEmptyDayShowsNone() throws Exception {
        Cams.foscam("13900000051", 1101, "FOSC00000051");
        FoscamRealPlayActivity live = FoscamLiveViewTest.play("13900000051", "FOSC00000051");
        live.findViewById(R.id.foscam_realPlay_visitPlayBackList).performClick();
        FoscamAlarmRecordPlaybackActivity records = Host.next(live, 2000);
        // The record screen was started by the live screen rather than by Cams, so it is added to
        // Cams.opened by hand.
        Cams.opened.add(records);
        ListView list = records.findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        // The first load may end either with rows or with the empty view, and either one satisfies
        // the wait before the filter is used.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 0 || shown(records, R.id.foscamNoAlarmRecords), 5000));
        // One hour before now is today, except when the test runs in the first hour after
        // midnight; then it is the previous day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR_OF_DAY, -1);
        pick(records, R.id.fsocamAlarmRecordPlayback_Titlebar_filter, day);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 0, 5000));
        assertFalse(shown(records, R.id.foscamNoAlarmRecords));

        // Playback counts as started once the surface is shown and the loading animation is gone;
        // the center play control must stay hidden.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.waitFor(() -> shown(records, R.id.foscam_alarmRecordPlayBack_surfaceView)
                && !shown(records, R.id.foscamLoadingPlayBacknimation), 5000));
        assertFalse(shown(records, R.id.center_playControl));

        // Moves the same Calendar back one year, to a day expected to have no records.
        day.add(Calendar.YEAR, -1);
        pick(records, R.id.fsocamAlarmRecordPlayback_Titlebar_filter, day);
        assertTrue(Host.waitFor(() -> shown(records, R.id.foscamNoAlarmRecords), 5000));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Picks the day in the record filter's date wheels (year, month, day), opened by the filter button. */
    public static void pick(android.app.Activity records, int filter, Calendar day) {
        records.findViewById(filter).performClick();
        List<NumberPicker> wheels = new ArrayList<>();
        // Only the latest dialog's decor view is searched, so the filter click must be what opened
        // it.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        collect(picker, wheels);
        // Wheel order follows collection order: year, month, day. Calendar.MONTH starts at 0, so
        // March (2) is set as 3.
        wheels.get(0).setValue(day.get(Calendar.YEAR));
        wheels.get(1).setValue(day.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(day.get(Calendar.DAY_OF_MONTH));
        // The first Button found depth first is clicked to apply the picked day.
        find(picker, Button.class).performClick();
    }

    private static void collect(View v, List<NumberPicker> out) {
        // Visits a parent before its children, so the wheels are collected in layout order; the
        // children of a NumberPicker are searched too.
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Checks v itself first, then its children depth first, and returns the first view of the
     * given type, or null when the tree holds none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
