/*
 * Walks one share from both the owner's side and the friend's. The owner opens the share, narrows
 * its window to a one-day mask and saves, after which the cloud must hold that mask and a friend
 * state of 2. The friend's attempt is then refused outside the window. Finally the owner deletes
 * the share from the list by a long press, which leaves the friend with no devices and the owner
 * with the same single device.
 */
package com.peldetro.sharing;

import static com.peldetro.sharing.SharingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peldetro.Host;
import com.peldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** Editing a share's window keeps the friend's use to it; deleting the share takes the device away. */
@RunWith(RobolectricTestRunner.class)
public class ShareWindowTest {

    @Test
    public void ownerNarrowsTheWindowThenDeletesTheShare() throws Exception {
        int dev = seedShare("cora@example.com", "dan@example.com", 1, "Shed hub", 0x7F, true);
        // getDay gives 0 to 6, so notToday is 1 shifted by that day: Wednesday (3) gives 8 and
        // Sunday (0) gives 1. The refusal checked later relies on the app reading this mask as
        // excluding the current day.
        int today = new java.util.Date().getDay(), notToday = 1 << (today == 0 ? 0 : today % 7);
        CloudServer cloud = Host.cloud();

        Activity list = shareList("cora@example.com");
        ListView rows = list.findViewById(R.id.myShare_myShareList);
        tapRow(rows, 0);
        Activity sharing = Host.next(list, 5000);
        assertTrue(sharing.findViewById(R.id.mySharing_delLayout).isShown());
        setWindow(sharing, 0x7F, notToday);
        sharing.findViewById(R.id.mySharing_endBt).performClick();
        assertTrue(Host.waitFor(sharing::isFinishing, 5000));
        assertEquals(sharing.getString(R.string.ModifyShareSuccess), ShadowToast.getTextOfLatestToast());
        JsonObject share = call("GET", "devices/shares", null, token("cora@example.com")).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("" + notToday, share.get("shareStartRepeat").getAsString());
        assertEquals("2", share.getAsJsonArray("friendsList").get(0).getAsJsonObject().get("state").getAsString());
        // The owner's screens are closed in turn before the friend's session is used.
        close(Host.next(sharing, 5000));
        close(list);
        close(owner);

        // Outside the window the friend's tap is refused and the hub keeps its state.
        Activity t1 = friendArms("dan@example.com");
        // The owner's device is read straight from the cloud object, so the check does not go
        // through any screen.
        assertEquals("3", cloud.devices("cora@example.com").get(0).get("defendState").getAsString());
        assertTrue(alertSays(t1.getString(R.string.t1_fail_competence)));
        close(t1);

        list = shareList("cora@example.com");
        rows = list.findViewById(R.id.myShare_myShareList);
        Host.waitFor(() -> false, 300);
        // The long press goes through the list's listener directly with row 0's view; the 300 ms
        // wait gives the list time to fill.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        answerLastDialog(DialogInterface.BUTTON_POSITIVE);
        // list was reassigned above, so this effectively final copy is what the lambda captures.
        Activity l = list;
        assertTrue(Host.waitFor(() -> ((ListView) l.findViewById(R.id.myShare_myShareList)).getCount() == 0, 5000));
        assertEquals(0, call("GET", "devices", null, token("dan@example.com")).getAsJsonArray("list").size());
        assertEquals(1, cloud.devices("cora@example.com").size());
        // The owner keeps the same device id after the share is gone.
        assertEquals(dev, cloud.devices("cora@example.com").get(0).get("deviceId").getAsInt());
        close(list);
        close(owner);
    }
}
