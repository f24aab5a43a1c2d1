/*
 * Runs the LHT201 camera screens under Robolectric against the cloud server from Host.cloud():
 * open the device, arm it away, start live view, page through the day's recordings, rename the
 * camera, then delete it. Each step reaches the next screen through Host.next and then polls with
 * Host.waitFor until the screen or the data read through Gw shows the result. Later steps
 * therefore rely on the earlier ones having finished. Host.shoot saves a picture of each screen
 * along the way.
 */
package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.lht201.LHT201Activity;
import com.peldetro.activity.lht201.LHT201SetActivity;
import com.peldetro.control.LHT201Manage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Lht201Test {

    @Test
    public void armLiveViewAndHistoryFromTheDeviceList() throws Exception {
        // openWith takes a callback that adds a tutkSn property to Gw.device, so the camera record
        // carries that serial.
        LHT201Activity cam = Gw.openWith("cam@example.com", 4, "LH10411AABBCCDDEE04",
                () -> Gw.device.addProperty("tutkSn", "TUTKAABBCCDDEE04AAAA"));
        // Waits up to 5 s for the disarm indicator to light, which shows the device state has
        // loaded before anything is tapped.
        assertTrue(Host.waitFor(() -> Gw.lit(cam, R.id.t1_mode_disalarm_string), 5000));
        Host.shoot(cam, "lht201-main");
        cam.findViewById(R.id.t1_mode_away).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(cam, R.id.t1_mode_away_string), 10000));
        // The away tap must have reached the device data, which then reads defendState "1".
        assertEquals("1", Gw.get("defendState"));

        cam.onclick_play(null);
        Activity video = Host.next(cam, 3000);
        // The condition never holds, so this only idles 2 s to let the video screen settle before
        // the picture; the result is ignored.
        Host.waitFor(() -> false, 2000);
        Host.shoot(video, "lht201-video");
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        video.findViewById(R.id.foscam_realPlay_visitPlayBackList).performClick();
        // The pause that the system would send when the recordings screen comes up is called here
        // by hand.
        host.callActivityOnPause(video);
        Activity history = Host.next(video, 5000);
        // the camera's recordings of the day, by their start times; one plays back after the screen is paused and resumed
        android.widget.ListView rows = history.findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 3, 8000));
        String last = "";
        // Each time must be HH:MM:SS and strictly later than the one before; plain string order
        // works because the fields are zero-padded, e.g. "08:05:00" < "10:00:00"; last starts
        // empty, so any first time passes.
        for (int i = 0; i < 3; i++) {
            String time = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.foscam_alarmRecord_item_name)).getText().toString();
            assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d") && time.compareTo(last) > 0);
            last = time;
        }
        host.callActivityOnPause(history);
        host.callActivityOnResume(history);
        // Position 1 plays the second recording of the three.
        rows.performItemClick(null, 1, 1);
        assertTrue(Host.waitFor(() -> history.findViewById(R.id.video).getVisibility() == android.view.View.VISIBLE, 8000));
        // The latest toast must not be the operation-failed message.
        assertTrue(!history.getString(R.string.t1_operation_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Host.shoot(history, "lht201-history");
        // back from the recordings, the live view plays again
        history.onBackPressed();
        // Back from the recordings, the resume the system would send to the video screen is called
        // by hand.
        host.callActivityOnResume(video);
        // playState must read 1 and the live surface must be visible again within 8 s.
        assertTrue(Host.waitFor(() -> LHT201Manage.lht201.getPlayState() == 1
                && video.findViewById(R.id.ezVideo_SurfaceView).getVisibility() == android.view.View.VISIBLE, 8000));

        cam.goT1Set(null);
        LHT201SetActivity set = Host.next(cam, 2000);
        set.onclick_change_name(null);
        ((EditText) set.findViewById(R.id.t1_name_edit)).setText("Porch cam");
        // The new name must reach the device data as "Porch cam".
        set.onclick_reset_name_finish(null);
        assertTrue(Host.waitFor(() -> "Porch cam".equals(Gw.get("name")), 5000));
        Host.shoot(set, "lht201-set");
        // A fresh screen from the same intent must show the new name in its title, not just the
        // screen that made the change.
        LHT201Activity again = Host.open(LHT201Activity.class, cam.getIntent());
        assertTrue(Host.waitFor(() -> "Porch cam".equals(((TextView) again.findViewById(R.id.title_string)).getText().toString()), 5000));
        again.goT1Set(null);
        LHT201SetActivity set2 = Host.next(again, 2000);
        // After the delete and Gw.ok(), the device must be gone from the account's device list on
        // the cloud server within 5 s.
        set2.onclick_deletc_device(null);
        Gw.ok();
        standin.cloud.CloudServer cloud = Host.cloud();
        assertTrue(Host.waitFor(() -> cloud.devices("cam@example.com").isEmpty(), 5000));
    }
}
