/*
 * Checks the settings screen from two sides. The first test checks that taps on its switches and
 * the data-limit picker are written to the "set" store. It also checks that they are read back
 * into ComBase's static fields and onto the screen on the next start. The second test checks that
 * the push switch governs its child switches and that the data reminder switch governs the limit
 * row.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.SetActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Searches depth first below root in child order and returns the first descendant of the given
     * type. A nested group is searched before its later siblings, root itself is never checked,
     * and null comes back when nothing matches. A matching group is searched a second time to
     * return the result.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) return find((ViewGroup) v, type);
        }
        return null;
    }

    @Test
    public void settingsAreKeptAndReadBackAtTheNextStart() throws Exception {
        SetActivity set = Jobs.fromMore(Host.logIn("settings@example.com", "pw123456"), R.id.set_set);
        // 10MB is the limit shown before any change is made.
        assertEquals("10MB", ((TextView) set.findViewById(R.id.set_flow)).getText().toString());

        set.findViewById(R.id.set_push).performClick();
        // set_boot is expected to raise the boot-reminder dialog checked next; the 50 ms wait lets
        // it appear.
        set.findViewById(R.id.set_boot).performClick();
        Host.waitFor(() -> false, 50);
        assertEquals(set.getString(R.string.set_boot_remind), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        set.findViewById(R.id.set_save_device_info).performClick();
        set.findViewById(R.id.set_set_data_limit_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) picker.getWindow().getDecorView();
        // find returns the first NumberPicker and the first Button in the dialog, so this relies
        // on the confirming button coming first. Picker value 2 must give 30MB on screen and 30 in
        // the store.
        find(content, NumberPicker.class).setValue(2);
        find(content, Button.class).performClick();
        assertEquals("30MB", ((TextView) set.findViewById(R.id.set_flow)).getText().toString());

        MySampleDate stored = MySampleDate.getI(set, "set");
        assertFalse(stored.getBooleanValue("pushRemind"));
        assertFalse(stored.getBooleanValue("pushWindowRemind"));
        assertTrue(stored.getBooleanValue("bootAutoAccept"));
        assertTrue(stored.getBooleanValue("saveDeviceInfo"));
        assertEquals(30, stored.getIntValue("flowRemindLimit"));

        // The statics are overwritten with other values so that initData, reached by reflection on
        // the application, can only bring back false, true and 30 from the stored settings.
        ComBase.pushRemind = true;
        ComBase.bootAutoAccept = false;
        ComBase.flowRemindLimit = 10;
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initData");
        assertFalse(ComBase.pushRemind);
        assertTrue(ComBase.bootAutoAccept);
        assertEquals(30, ComBase.flowRemindLimit);

        Activity again = Host.open(SetActivity.class, new Intent(set, SetActivity.class));
        // The message push row stays hidden because push was switched off above.
        assertFalse(again.findViewById(R.id.set_set_message_push_layout).isShown());
        assertEquals("30MB", ((TextView) again.findViewById(R.id.set_flow)).getText().toString());
    }

    @Test
    public void pushSwitchCarriesItsChildrenAndDataReminderHidesTheLimit() throws Exception {
        MySampleDate stored = MySampleDate.getI(RuntimeEnvironment.getApplication(), "set");
        // All four switches start on, so each tap below switches one off.
        for (String key : new String[]{"pushRemind", "pushMessageRemind", "pushWindowRemind", "flowRemind"}) {
            stored.saveBooleanValue(key, true);
        }
        SetActivity set = Host.open(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        set.findViewById(R.id.set_push_windows).performClick();
        assertFalse(ComBase.pushWindowRemind);
        set.findViewById(R.id.set_push).performClick();
        assertFalse(set.findViewById(R.id.set_set_window_push_layout).isShown());
        set.findViewById(R.id.set_push).performClick();
        // Turning push back on shows the window row again and sets both window and message push,
        // even though window push had been switched off just before.
        assertTrue(set.findViewById(R.id.set_set_window_push_layout).isShown());
        assertTrue(ComBase.pushWindowRemind && ComBase.pushMessageRemind);

        set.findViewById(R.id.set_flow_remind).performClick();
        assertFalse(ComBase.flowRemind);
        // Switching the data reminder off also hides the limit row.
        assertFalse(set.findViewById(R.id.set_set_data_limit_layout).isShown());
    }
}
