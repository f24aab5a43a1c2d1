/*
 * Walks a T1 through AddDeviceActivity, entered either by a scan from the main screen or by a
 * direct reset-Wi-Fi intent. The activity first shows a guide screen. The tests pass it by
 * clicking its two buttons, or by holding back on it, and hand its result to AddDeviceActivity
 * with Adding.back. After that they fill in the SSID and password, press start, and wait for the
 * activity to finish. Before starting, the tests register a UlinkPidDev with UlinkNative.
 */
package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddT1Test {

    /** Opens AddDeviceActivity after the scan and passes its guide as a user who readied the device. */
    static AddDeviceActivity open(HnActivity main, String code) throws Exception {
        // The scan makes the main screen start AddDeviceActivity, and Host.next waits up to 10
        // seconds for it.
        Adding.scan(main, code);
        AddDeviceActivity add = Host.next(main, 10000);
        Activity guide = Adding.answer(add);
        guide.findViewById(R.id.guide_btn).performClick();
        guide.findViewById(R.id.guide_btn3).performClick();
        // The guide's result is handed back only after both buttons are clicked, so
        // AddDeviceActivity receives the result of a completed guide.
        Adding.back(add, guide);
        return add;
    }

    @Test
    public void ulinkT1IsAddedAndStandsInTheList() throws Exception {
        String user = "t1@example.com";
        HnActivity main = Host.logIn(user, "pw123456");
        // The device is registered before the flow starts, so it is already present when start is
        // pressed.
        UlinkNative.addDevice(new UlinkPidDev(1, 2, 0, 0xE01, 1));
        Adding.pick(main, 3);
        AddDeviceActivity add = open(main, "LH10111000000000E01");
        ((EditText) add.findViewById(R.id.add_ssid)).setText("home");
        ((EditText) add.findViewById(R.id.add_password)).setText("wifi-pass");
        add.findViewById(R.id.add_start).performClick();
        // Finishing is the sign that the flow has completed; the wait is longer than elsewhere
        // because the whole addition runs before it.
        assertTrue(Host.waitFor(add::isFinishing, 20000));
        // The cloud must now hold exactly one device, and showsDevices waits for one device cell
        // plus the add tile before its name is looked up.
        assertEquals(1, Host.cloud().devices(user).size());
        assertTrue(DeviceListTest.showsDevices(main, 1).contains(Host.cloud().devices(user).get(0).get("name").getAsString()));
    }

    @Test
    public void resetWifiNeedsAWifiNameThenResendsIt() throws Exception {
        Host.logIn("t1reset@example.com", "pw123456");
        UlinkNative.addDevice(new UlinkPidDev(1, 2, 0, 0xE02, 1));
        // as T1SetActivity's "reset Wi-Fi" opens it for a T1 whose code is its MAC
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)
                .putExtra("input", false).putExtra("resetWifi", true).putExtra("result", "000000000E02").putExtra("type", 1);
        // Unlike the scan route, this intent carries input false and resetWifi true, and it passes
        // type as an int.
        AddDeviceActivity add = Host.open(AddDeviceActivity.class, intent);
        Activity guide = Adding.answer(add);
        guide.findViewById(R.id.guide_btn).performClick();
        guide.findViewById(R.id.guide_btn3).performClick();
        Adding.back(add, guide);
        ((EditText) add.findViewById(R.id.add_ssid)).setText(" ");
        // The SSID holds a single space, and the asserted toast shows that a blank name is refused
        // before anything starts.
        add.findViewById(R.id.add_start).performClick();
        assertEquals(add.getString(R.string.add_wifi_disable), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_ssid)).setText("home");
        add.findViewById(R.id.add_start).performClick();
        assertTrue(Host.waitFor(add::isFinishing, 20000));
        // The reset path reports back to its caller through the result code, which is expected to
        // be 6.
        assertEquals(6, shadowOf(add).getResultCode());
    }

    @Test
    public void backHeldOnTheGuidesFirstPageClosesItAndTheAdding() throws Exception {
        HnActivity main = Host.logIn("t1back@example.com", "pw123456");
        Adding.pick(main, 3);
        Adding.scan(main, "LH10111000000000E03");
        AddDeviceActivity add = Host.next(main, 10000);
        Activity guide = Adding.answer(add);
        // A held key is simulated as a down event followed by the same event repeated 500 ms later
        // with repeat count 1.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        guide.dispatchKeyEvent(down);
        guide.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1));
        Adding.back(add, guide);
        // Holding back on the guide's first page closes the guide; once its result is delivered,
        // the adding screen must be finishing too.
        assertTrue(add.isFinishing());
    }
}
