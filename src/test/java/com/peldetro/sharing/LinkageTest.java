/*
 * Drives the linkage-rule screens against the cloud and reads the results back through the cloud
 * API via links. The first test builds a rule from a hub trigger to a camera response. It then
 * switches the rule off and on from the list, renames it on the edit screen and deletes it. The
 * second test checks that adding is refused without a camera of the account's own, that a name is
 * required and that editing cannot leave the rule without its weekday. The helpers pick rows in
 * chooser screens, re-run onResume and space taps beyond the double-click guard.
 */
package com.peldetro.sharing;

import static com.peldetro.sharing.SharingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.interconnected.SetActivity;
import com.ralsanix.OnClickNoDoubleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** Linkage rules: a hub's alarm makes a camera respond. */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {

    /**
     * Fetches the user's rules as the "list" array of GET devices/link, sent with that user's
     * token.
     */
    static JsonArray links(String user) throws Exception {
        return call("GET", "devices/link", null, token(user)).getAsJsonArray("list");
    }

    /**
     * Waits for the chooser that parent has just opened, ticks R.id.all in the last row shown,
     * confirms and goes back to parent. If no row shows within 3 s, getChildAt(-1) gives null and
     * the click throws.
     */
    static void pickFirst(Activity parent) throws Exception {
        Activity pick = Host.next(parent, 5000);
        ListView rows = pick.findViewById(R.id.select_list);
        Host.waitFor(() -> rows.getChildCount() > 0, 3000);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.all).performClick();
        pick.findViewById(R.id.confirm).performClick();
        back(parent, pick);
    }

    static void resume(Activity a) {
        // onResume is called directly so the index screen reloads its rules; the 1.5 s wait gives
        // that reload time to finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        Host.waitFor(() -> false, 1500);
    }

    static void clickAgain(View v) {
        // Waiting 100 ms beyond MIN_CLICK_DELAY_TIME keeps a repeated tap on a view guarded by
        // OnClickNoDoubleListener from falling inside its delay.
        Host.waitFor(() -> false, OnClickNoDoubleListener.MIN_CLICK_DELAY_TIME + 100);
        v.performClick();
    }

    @Test
    public void addSwitchEditAndDeleteARule() throws Exception {
        String user = "gil@example.com";
        CloudServer cloud = Host.cloud();
        cloud.addAccount(user, PW);
        // The ids of both seeded devices are kept to compare against the saved rule's trigger and
        // response devices.
        int hub = cloud.addDevice(user, 1, "Porch hub", "LNK0000000000001").get("deviceId").getAsInt();
        int cam = cloud.addDevice(user, 1001, "Yard cam", "LNK0000000001001").get("deviceId").getAsInt();
        HnActivity main = Host.logIn(user, PW);
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> false, 300);
        main.findViewById(R.id.set_interconnected).performClick();
        Activity index = Host.next(main, 5000);
        // With no rules yet, the index shows page_2, whose last child is the add entry tapped
        // next.
        assertTrue(Host.waitFor(() -> index.findViewById(R.id.page_2).isShown(), 5000));

        ViewGroup empty = index.findViewById(R.id.page_2);
        empty.getChildAt(empty.getChildCount() - 1).performClick();
        Activity add = Host.next(index, 5000);
        add.findViewById(R.id.interconnected_trigger).performClick();
        pickFirst(add);
        // The selection row appears once a trigger device is chosen; the action chooser then picks
        // the response device.
        assertTrue(Host.waitFor(() -> add.findViewById(R.id.select_layout).isShown(), 5000));
        add.findViewById(R.id.action).performClick();
        pickFirst(add);
        add.findViewById(R.id.time).performClick();
        Activity timing = Host.next(add, 5000);
        // select_1 and select_3 together are expected to store linkStartRepeat 5, which fits them
        // counting as 1 and 4; select_2 alone stores 2 in the next test.
        for (int id : new int[]{R.id.select_1, R.id.select_3}) timing.findViewById(id).performClick();
        timing.findViewById(R.id.confirm).performClick();
        back(add, timing);
        // The confirm button must be visible here, with trigger, action and time all set; in the
        // next test it is hidden while only a trigger is chosen.
        View next = add.findViewById(R.id.confirm);
        assertTrue(next.isShown());
        next.performClick();
        // The next step lives in the second fragment; searching that fragment's own view avoids
        // matching the first step's R.id.action found earlier through the activity.
        Host.waitFor(() -> false, 300);
        ((com.peldetro.myClass.MyBaseActivity) add).getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.action).performClick();
        pickFirst(add);
        clickAgain(next);
        // The last step asks for the rule's name in R.id.input, and the confirm after it saves the
        // rule.
        Host.waitFor(() -> false, 300);
        ((EditText) add.findViewById(R.id.input)).setText("Porch to yard");
        clickAgain(next);
        assertTrue(Host.waitFor(add::isFinishing, 5000));
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        JsonObject rule = links(user).get(0).getAsJsonObject();
        // The device ids come back as strings, hence the "" + prefix.
        assertEquals("" + hub, rule.get("triggerDeviceId").getAsString());
        assertEquals("" + cam, rule.get("responseDeviceId").getAsString());
        assertEquals("5", rule.get("linkStartRepeat").getAsString());
        assertEquals("103", rule.get("responseType").getAsString());
        assertEquals("true", rule.get("linkEnable").getAsString());

        resume(index);
        ListView list = index.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1, 5000));
        assertTrue(Host.texts(list).contains("Porch to yard"));
        // Tapping the row's button flips linkEnable in the cloud; the waits poll the cloud and
        // treat a failed request as not done yet.
        list.getChildAt(0).findViewById(R.id.button).performClick();
        assertTrue(Host.waitFor(() -> {
            try {
                return "false".equals(links(user).get(0).getAsJsonObject().get("linkEnable").getAsString());
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // The row is waited for again before the next tap, in case the list is rebuilt after the
        // change.
        Host.waitFor(() -> list.getChildCount() == 1, 3000);
        list.getChildAt(0).findViewById(R.id.button).performClick();
        assertTrue(Host.waitFor(() -> {
            try {
                return "true".equals(links(user).get(0).getAsJsonObject().get("linkEnable").getAsString());
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        Host.waitFor(() -> list.getChildCount() == 1, 3000);
        list.getChildAt(0).findViewById(R.id.select).performClick();
        SetActivity set = Host.next(index, 5000);
        // Called directly with null in place of a view to open the nickname input that is filled
        // in next.
        set.onclick_edit_nickname(null);
        ((EditText) set.findViewById(R.id.input)).setText("Porch to yard at night");
        set.findViewById(R.id.btn_ok).performClick();
        set.findViewById(R.id.confirm).performClick();
        assertTrue(Host.waitFor(() -> set.getString(R.string.t1_operation_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("Porch to yard at night", links(user).get(0).getAsJsonObject().get("name").getAsString());

        // Deleting asks for confirmation; answering positive must remove the rule, finish the edit
        // screen and leave the index on its empty page.
        set.onclick_delete_device(null);
        answerLastDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(set::isFinishing, 5000));
        assertEquals(0, links(user).size());
        resume(index);
        assertTrue(Host.waitFor(() -> index.findViewById(R.id.page_2).isShown(), 5000));
    }

    @Test
    public void aRuleNeedsBothDevicesATimeANameAndAWeekday() throws Exception {
        String user = "hal@example.com";
        CloudServer cloud = Host.cloud();
        cloud.addAccount(user, PW);
        cloud.addDevice(user, 1, "Attic hub", "LNK0000000000002");
        // A camera another account shares is no device of hal's to respond with.
        seedShare("ida@example.com", user, 1101, "Shared cam", 0x7F, true);
        HnActivity main = Host.logIn(user, PW);
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> false, 300);
        main.findViewById(R.id.set_interconnected).performClick();
        Activity index = Host.next(main, 5000);
        ViewGroup empty = index.findViewById(R.id.page_2);
        assertTrue(Host.waitFor(empty::isShown, 5000));
        // The device list holds two entries here, the hub and the shared camera, and that is still
        // not enough to open the add screen.
        assertEquals(2, com.peldetro.helper.PreDeviceHelper.getI().getDeviceList().size());
        empty.getChildAt(empty.getChildCount() - 1).performClick();
        assertEquals(index.getString(R.string.interconnected_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(index).getNextStartedActivity());

        // A camera to respond arrives in the device list.
        cloud.addDevice(user, 1001, "Attic cam", "LNK0000000001002");
        // The REFRESH_T1_PAGE broadcast makes the app fetch devices again, so the new camera shows
        // up as a third entry.
        main.sendBroadcast(new android.content.Intent(com.peldetro.frames.SelfFragment.RefreshBroadcastReceiver.REFRESH_T1_PAGE));
        assertTrue(Host.waitFor(() -> com.peldetro.helper.PreDeviceHelper.getI().getDeviceList().size() == 3, 5000));
        // clickAgain spaces this tap from the refused one so that the double-click guard lets it
        // through.
        clickAgain(empty.getChildAt(empty.getChildCount() - 1));
        Activity add = Host.next(index, 5000);
        View next = add.findViewById(R.id.confirm);
        add.findViewById(R.id.interconnected_trigger).performClick();
        pickFirst(add);
        assertTrue(Host.waitFor(() -> add.findViewById(R.id.select_layout).isShown(), 5000));
        // With only a trigger chosen, the confirm button stays hidden.
        assertTrue(!next.isShown());
        add.findViewById(R.id.time).performClick();
        Activity timing = Host.next(add, 5000);
        timing.findViewById(R.id.select_2).performClick();
        timing.findViewById(R.id.confirm).performClick();
        back(add, timing);
        next.performClick();
        // The confirm taps are spaced by clickAgain; with the name left empty the field must show
        // error_field_required and no rule is saved.
        clickAgain(next);
        clickAgain(next);
        EditText name = add.findViewById(R.id.input);
        assertEquals(add.getString(R.string.error_field_required), String.valueOf(name.getError()));
        assertEquals(0, links(user).size());
        name.setText("Attic");
        clickAgain(next);
        assertTrue(Host.waitFor(add::isFinishing, 5000));
        // Only select_2 was chosen, so the stored repeat is 2.
        assertEquals("2", links(user).get(0).getAsJsonObject().get("linkStartRepeat").getAsString());

        resume(index);
        ListView list = index.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1, 5000));
        list.getChildAt(0).findViewById(R.id.select).performClick();
        SetActivity set = Host.next(index, 5000);
        // The rule was saved with select_2 alone; tapping it here and confirming must bring up the
        // cycle-failure alert, and the stored repeat stays 2.
        set.findViewById(R.id.select_2).performClick();
        set.findViewById(R.id.confirm).performClick();
        assertTrue(Host.waitFor(() -> alertSays(set.getString(R.string.interconnected_fail_cycle)), 3000));
        assertEquals("2", links(user).get(0).getAsJsonObject().get("linkStartRepeat").getAsString());
    }
}
