/*
 * Checks the main screen's device grid against accounts and devices seeded on CloudServer. The
 * grid holds the account's devices followed by one add tile, so helpers wait for count + 1 cells
 * and collect the text of every cell. One test covers device kinds and an offline icon,
 * pull-to-refresh picking up a device added on the server, and share offers answered through alert
 * dialogs.
 */
package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.frames.SelfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    static GridView grid(HnActivity main) {
        return (GridView) main.findViewById(R.id.self_gridLayout);
    }

    /** Pulls the list down to refresh it. */
    static void pull(HnActivity main) {
        // Drives the pull-to-refresh container that wraps the grid, not the grid itself.
        Host.pull(main.findViewById(R.id.self_gridLayout_prt));
    }

    /** Waits until the device grid holds the account's devices and the add tile. */
    static List<String> showsDevices(HnActivity main, int count) {
        GridView grid = grid(main);
        // The wait ends only when the adapter holds count devices plus the add tile; for example,
        // 5 devices means 6 cells.
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == count + 1, 10000));
        List<String> texts = new ArrayList<>();
        // Each cell, the add tile at index count included, is built fresh through getView with no
        // recycled view, and every text in it is collected.
        for (int i = 0; i <= count; i++) texts.addAll(Host.texts(grid.getAdapter().getView(i, null, grid)));
        return texts;
    }

    @Test
    public void listShowsEachKindRefreshesAndTakesAnOffer() throws Exception {
        CloudServer cloud = Host.cloud();
        String user = "list@example.com";
        cloud.addAccount(user, "pw123456");
        cloud.addDevice(user, 1, "Hall T1", "LH10111000000000A01");
        // The returned device JSON is edited in place to mark this F1 offline for the icon check
        // below.
        cloud.addDevice(user, 3, "Door F1", "LH10321000000000A02").addProperty("isOnline", "false");
        cloud.addDevice(user, 4, "Yard LHT", "LH10411000000000A03");
        cloud.addDevice(user, 2, "Peephole", "CAT0001");
        cloud.addDevice(user, 1101, "Foscam", "FOS0001");
        HnActivity main = Host.logIn(user, "pw123456");
        List<String> texts = showsDevices(main, 5);
        assertTrue(texts.containsAll(List.of("Hall T1", "Door F1", "Yard LHT", "Peephole", "Foscam", main.getString(R.string.addDevice))));
        // Child 1 is the second device seeded, the offline F1, and its image must come from the
        // index_device_f1_offline resource.
        ImageView f1 = (ImageView) grid(main).getChildAt(1).findViewById(R.id.device_img);
        assertEquals(R.mipmap.index_device_f1_offline, shadowOf(f1.getDrawable()).getCreatedFromResId());

        // pull to refresh brings a device added elsewhere
        cloud.addDevice(user, 5, "Panel", "LH10511000000000A04");
        // The Panel was added only on the server after login, so it appears only if the pull
        // reloads the list.
        pull(main);
        assertTrue(showsDevices(main, 6).contains("Panel"));

        // offers of devices shared to this account: refuse one, accept the next
        cloud.addAccount("owner@example.com", "pw123456");
        // addDevice returns the device JSON with its server-assigned deviceId, which shareDevice
        // needs.
        int a = cloud.addDevice("owner@example.com", 1, "Shop T1", "LH10111000000000B01").get("deviceId").getAsInt();
        int b = cloud.addDevice("owner@example.com", 3, "Shop F1", "LH10321000000000B02").get("deviceId").getAsInt();
        cloud.shareDevice("owner@example.com", a, user);
        cloud.shareDevice("owner@example.com", b, user);
        // The SHARE broadcast makes the fragment fetch the pending offers. These arrive as two
        // dialogs: the first (Shop T1) is refused and the second accepted, so the grid grows from
        // six devices to seven and shows only Shop F1.
        main.sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.SHARE));
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        texts = showsDevices(main, 7);
        assertTrue(texts.contains("Shop F1") && !texts.contains("Shop T1"));
    }

    /**
     * Waits until a dialog is actually showing, clicks the given button, then clears the shadow
     * record so the next call cannot find this same dialog again.
     */
    private static void answer(int button) {
        AlertDialog[] d = new AlertDialog[1];
        assertTrue(Host.waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing(), 10000));
        d[0].getButton(button).performClick();
        ShadowAlertDialog.reset();
    }
}
