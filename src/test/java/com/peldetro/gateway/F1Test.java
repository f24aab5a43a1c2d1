/*
 * Drives an F1 device screen through arming, settings changes, renaming and deletion. Each step is
 * checked on screen and also in the stored device properties that Gw.get reads back. The single
 * test is one ordered scenario: the settings screen is reached from the main screen, and later
 * checks depend on earlier changes. For example, the siren time of 10 set on the first settings
 * screen must show again when that screen is reopened.
 */
package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.f1.F1Activity;
import com.peldetro.sub_activity.f1.F1SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F1Test {

    @Test
    public void armDisarmHistoryAndSettingsFromTheDeviceList() throws Exception {
        // The lambda passes Gw.event a trigger type of '4' and an alarm type of '1'; the first
        // assertion still expects the disarmed label to be lit.
        F1Activity f1 = Gw.openWith("f1@example.com", 3, "LH10311AABBCCDDEE03",
                () -> Gw.event("{triggerType:'4',alarmType:'1'}"));
        assertTrue(Host.waitFor(() -> Gw.lit(f1, R.id.f1_mode_disalarm_string), 5000));
        Host.shoot(f1, "f1-main");
        f1.findViewById(R.id.f1_mode_arm).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(f1, R.id.f1_mode_arm_string), 10000));
        assertEquals("1", Gw.get("defendState"));

        f1.findViewById(R.id.f1_set).performClick();
        F1SetActivity set = Host.next(f1, 2000);
        set.onclick_go_set_sensitivity(null);
        // Picking entry 2 in the sensitivity chooser must store sensibility as "1".
        Host.pick(2);
        assertTrue(Host.waitFor(() -> "1".equals(Gw.get("sensibility")), 10000));
        Host.waitFor(() -> false, 1900); // the screen takes no new setting for 1.888 s after one
        set.onclick_change_volume_time(null);
        // Entry 9 of the siren time chooser maps to the value 10, which must appear both in the
        // label and as sirenDuration.
        Host.pick(9);
        assertTrue(Host.waitFor(() -> "10".equals(((TextView) set.findViewById(R.id.t1_alarm_time_show)).getText().toString()), 10000));
        assertEquals("10", Gw.get("sirenDuration"));
        set.onclick_change_name(null);
        ((EditText) set.findViewById(R.id.name_edit)).setText("");
        // An empty name is refused: the edit box carries the required-field error, and the name is
        // only stored after the second attempt with real text.
        set.onclick_reset_name_finish(null);
        assertEquals(set.getString(R.string.error_field_required), ((EditText) set.findViewById(R.id.name_edit)).getError().toString());
        ((EditText) set.findViewById(R.id.name_edit)).setText("Garage F1");
        set.onclick_reset_name_finish(null);
        assertTrue(Host.waitFor(() -> "Garage F1".equals(Gw.get("name")), 5000));
        Host.shoot(set, "f1-set");

        // Reopening with the same intent shows the siren time is read back from stored state, not
        // kept only in the first screen's views.
        F1SetActivity again = Host.open(F1SetActivity.class, set.getIntent());
        assertEquals("10", ((TextView) again.findViewById(R.id.t1_alarm_time_show)).getText().toString());
        // Deletion is judged by the account's device list in the cloud becoming empty and by the
        // screen finishing.
        again.onclick_deletc_device(null);
        Gw.ok();
        standin.cloud.CloudServer cloud = Host.cloud();
        assertTrue(Host.waitFor(() -> cloud.devices("f1@example.com").isEmpty(), 5000));
        assertTrue(Host.waitFor(again::isFinishing, 5000));
    }
}
