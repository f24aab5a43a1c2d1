/*
 * Exercises the T1 hub's settings screen: renaming, the exit delay and siren time choices, the
 * device info page, the zigbee reset and deletion. It also checks the range on a typed exit delay.
 * Each test gives the device delayEnable "true", opens the hub's main screen and reaches settings
 * through its set button. The private type helper fills every EditText in the newest alert dialog
 * and then confirms with Gw.ok, so it must run only after the dialog it targets is open.
 */
package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.T1Activity;
import com.peldetro.sub_activity.t1.T1SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class T1SetTest {

    @Test
    public void nameDelaySirenInfoZigbeeResetAndDelete() throws Exception {
        T1Activity t1 = Gw.openWith("t1set@example.com", 1, T1Test.T1_3, () -> Gw.device.addProperty("delayEnable", "true"));
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        t1.findViewById(R.id.t1_set).performClick();
        T1SetActivity set = Host.next(t1, 2000);
        EditText name = set.findViewById(R.id.t1_name_edit);
        set.onclick_change_name(null);
        name.setText("");
        set.onclick_reset_name_finish(null);
        assertEquals(set.getString(R.string.error_field_required), name.getError().toString());
        name.setText("Office hub");
        set.onclick_reset_name_finish(null);
        assertTrue(Host.waitFor(() -> "Office hub".equals(((TextView) set.findViewById(R.id.t1_name)).getText().toString()), 5000));
        // The new name shows on the settings screen first; the stored name gets a longer wait of
        // 15000 ms.
        assertTrue(Host.waitFor(() -> "Office hub".equals(Gw.get("name")), 15000));

        set.onclick_change_away_time(null);
        // Index 4 here stores alarmDelay "20", while the same index in the siren chooser below
        // yields "5", so the two lists map indices to different values.
        Host.pick(4);
        assertTrue(Host.waitFor(() -> "20".equals(Gw.get("alarmDelay")), 5000));
        Host.waitFor(() -> false, 1900); // the screen takes no new setting for 1.888 s after one
        set.onclick_change_siren_time(null);
        Host.pick(4);
        assertTrue(Host.waitFor(() -> "5".equals(((TextView) set.findViewById(R.id.t1_siren_time_show)).getText().toString()), 10000));
        assertEquals("5", Gw.get("sirenDuration"));
        Host.shoot(set, "t1-set");

        set.onclick_check_device_info(null);
        Activity info = Host.next(set, 2000);
        // The info page must show the hub's barcode T1_3 somewhere in its visible text.
        assertTrue(Host.texts(info.getWindow().getDecorView()).contains(T1Test.T1_3));

        set.onclick_reset_zigbee(null);
        Gw.ok();
        assertTrue(Host.waitFor(set::isFinishing, 5000));
        // After the zigbee reset is confirmed, the settings screen finishes with result code
        // T1Activity.DELETE for its caller.
        assertEquals(T1Activity.DELETE, Shadows.shadowOf(set).getResultCode());

        // The reopened main screen must carry "Office hub" as its title, showing the rename was
        // stored rather than kept in the first screen.
        T1Activity again = Host.open(T1Activity.class, t1.getIntent());
        assertTrue(Host.waitFor(() -> "Office hub".equals(((TextView) again.findViewById(R.id.title_string)).getText().toString()), 5000));
        again.findViewById(R.id.t1_set).performClick();
        T1SetActivity set2 = Host.next(again, 2000);
        // Deleting from a fresh settings screen must empty the account's device list in the cloud
        // and finish that screen.
        set2.onclick_deletc_device(null);
        Gw.ok();
        standin.cloud.CloudServer cloud = Host.cloud();
        assertTrue(Host.waitFor(() -> cloud.devices("t1set@example.com").isEmpty(), 5000));
        assertTrue(Host.waitFor(set2::isFinishing, 5000));
    }

    @Test
    public void typedExitDelayMustLieBetweenFiveAndThreeHundred() throws Exception {
        T1Activity t1 = Gw.openWith("t1delay@example.com", 1, T1Test.T1_3, () -> Gw.device.addProperty("delayEnable", "true"));
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        t1.findViewById(R.id.t1_set).performClick();
        T1SetActivity set = Host.next(t1, 2000);
        // Both 400 and 3 must bring back the reminder text in a dialog instead of being stored;
        // only the later "45" reaches alarmDelay and the label.
        for (String typed : new String[]{"400", "3"}) {
            set.onclick_change_away_time(null);
            // Entry 0 is followed by typing into the dialog's edit box, so this entry leads to
            // free input rather than a fixed value.
            Host.pick(0);
            type(typed);
            assertTrue(Host.waitFor(() -> Gw.dialog().contains(set.getString(R.string.t1_set_away_time_input_remind)), 2000));
        }
        set.onclick_change_away_time(null);
        Host.pick(0);
        type("45");
        assertTrue(Host.waitFor(() -> "45".equals(Gw.get("alarmDelay")), 5000));
        assertTrue(Host.waitFor(() -> "45".equals(((TextView) set.findViewById(R.id.t1_away_time_show)).getText().toString()), 5000));
    }

    /**
     * Sets the text of every EditText in the latest alert dialog, then confirms that dialog.
     */
    private static void type(String text) {
        Host.waitFor(() -> false, 100);
        android.view.View root = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Breadth-first walk over the dialog's whole view tree, so an edit box nested at any depth
        // is found.
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof EditText) ((EditText) v).setText(text);
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        Gw.ok();
    }
}
