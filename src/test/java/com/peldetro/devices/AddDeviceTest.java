/*
 * Exercises the first steps of adding a device from the main screen. Each test logs in through
 * Host, chooses a kind with Adding.pick and feeds a code with Adding.scan. It then checks what the
 * app does next: an intent to AddDeviceActivity carrying the code and kind, a toast, or a warning
 * dialog. The warning helper takes Robolectric's latest alert dialog and then clears that record,
 * so a later check can only see a newer dialog.
 */
package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.AddDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Polls for up to 10 seconds for any alert dialog and returns its message text; the
     * one-element array lets the lambda hand the dialog out. Resetting the shadow record means the
     * next call waits for a new dialog rather than finding this one again.
     */
    static String warning() {
        AlertDialog[] d = new AlertDialog[1];
        assertTrue(Host.waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null, 10000));
        ShadowAlertDialog.reset();
        return shadowOf(d[0]).getMessage().toString();
    }

    @Test
    public void scannedT1CodeOpensTheT1Flow() throws Exception {
        HnActivity main = Host.logIn("adder@example.com", "pw123456");
        Adding.pick(main, 3);
        Adding.scan(main, "LH10111000000000C01");
        // The activity starts asynchronously, so this peeks without consuming, and the intent is
        // taken only once it exists.
        assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LH10111000000000C01", next.getStringExtra("result"));
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void wrongUnknownAndRepeatedCodesAreRefused() throws Exception {
        Host.cloud().addAccount("refuse@example.com", "pw123456");
        Host.cloud().addDevice("refuse@example.com", 3, "F1", "LH10321000000000D01");
        HnActivity main = Host.logIn("refuse@example.com", "pw123456");
        // a code of no known kind (or of another kind than the one chosen)
        Adding.pick(main, 4);
        Adding.scan(main, "LH199110000000000D3");
        assertEquals(main.getString(R.string.jugg_device), ShadowToast.getTextOfLatestToast());
        // a device already added
        Adding.pick(main, 4);
        Adding.scan(main, "LH10321000000000D01");
        assertEquals(main.getString(R.string.main_add_device_repeat), warning());
        // A null intent shows that neither refused code opened AddDeviceActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
