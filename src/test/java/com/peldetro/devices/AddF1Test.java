/*
 * Adds an HF F1 device through the generic add screen. The steps are: picker button 4,
 * AddT1Test.open with the scanned code, then SSID, password and start.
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
public class AddF1Test {

    @Test
    public void hfF1IsAddedAndStandsInTheList() throws Exception {
        String user = "f1@example.com";
        HnActivity main = Host.logIn(user, "pw123456");
        // The smart-link packets go to the loopback address, where HfModule listens for them
        // during the try block.
        MulticastSmartLinker.targetHost = "127.0.0.1";
        try (HfModule module = new HfModule("000000000F01")) {
            Adding.pick(main, 4);
            AddDeviceActivity add = AddT1Test.open(main, "LH10312000000000F01");
            ((EditText) add.findViewById(R.id.add_ssid)).setText("home");
            ((EditText) add.findViewById(R.id.add_password)).setText("wifi-pass");
            add.findViewById(R.id.add_start).performClick();
            assertTrue(Host.waitFor(add::isFinishing, 30000));
            // Setup has to leave the module's HORNIP setting at the loopback address before the
            // module closes. The user then has one cloud device, shown in the grid.
            assertEquals("127.0.0.1", module.settings.get("HORNIP"));
        }
        CloudServer cloud = Host.cloud();
        assertEquals(1, cloud.devices(user).size());
        assertTrue(DeviceListTest.showsDevices(main, 1).contains(cloud.devices(user).get(0).get("name").getAsString()));
    }
}
