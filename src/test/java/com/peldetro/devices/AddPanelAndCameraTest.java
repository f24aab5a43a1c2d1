/*
 * Adds an LHD8006 and an LHT201 through the generic add screen, which opens straight after the
 * scan. add runs one such job and checks that the user ends with exactly one cloud device of the
 * expected type, shown in the grid. The LHD8006 run also needs an HfModule on the loopback
 * address. The LHT201 run additionally checks that a TUTK serial was booked.
 */
package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.gallelor.hf.smartlink.MulticastSmartLinker;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.AddDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.hf.HfModule;

@RunWith(RobolectricTestRunner.class)
public class AddPanelAndCameraTest {

    /** Picks the kind, scans the code and runs the Wi-Fi setup on the add screen, which has no guide for these kinds. */
    private static void add(HnActivity main, String user, int button, String code, String type) throws Exception {
        Adding.pick(main, button);
        Adding.scan(main, code);
        AddDeviceActivity add = Host.next(main, 10000);
        ((EditText) add.findViewById(R.id.add_ssid)).setText("home");
        ((EditText) add.findViewById(R.id.add_password)).setText("wifi-pass");
        add.findViewById(R.id.add_start).performClick();
        assertTrue(Host.waitFor(add::isFinishing, 30000));
        CloudServer cloud = Host.cloud();
        assertEquals(1, cloud.devices(user).size());
        assertEquals(type, cloud.devices(user).get(0).get("type").getAsString());
        assertTrue(DeviceListTest.showsDevices(main, 1).contains(cloud.devices(user).get(0).get("name").getAsString()));
    }

    @Test
    public void hfLhd8006IsAddedAndStandsInTheList() throws Exception {
        String user = "lhd8006@example.com";
        HnActivity main = Host.logIn(user, "pw123456");
        MulticastSmartLinker.targetHost = "127.0.0.1";
        try (HfModule module = new HfModule("000000000D01")) {
            add(main, user, 7, "LH10512000000000D01", "5");
        }
    }

    @Test
    public void lht201IsSetUpBooksATutkIdAndStandsInTheList() throws Exception {
        String user = "lht201@example.com";
        HnActivity main = Host.logIn(user, "pw123456");
        add(main, user, 6, "LH10411000000000C01", "4");
        // The booked tutkSn must be 20 characters long.
        assertEquals(20, Host.cloud().devices(user).get(0).get("tutkSn").getAsString().length());
    }
}
