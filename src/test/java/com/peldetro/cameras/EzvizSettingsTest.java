/*
 * Covers the Ezviz settings screen reached from live view: renaming and deleting a camera. The
 * first test renames a camera seeded with type 1001, checks the trimmed name on the cloud and in
 * EZOpenSDK, and passes the rename result back to IPCSetActivity through the shadow. It then
 * deletes the camera and expects a return to the main screen with the grid down to one item. The
 * second test shows that a blank or refused name and a delete the SDK cannot complete leave the
 * camera and the screen in place.
 */
package com.peldetro.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.sub_activity.video_preview.IPCRenameDevice;
import com.peldetro.sub_activity.video_preview.IPCSetActivity;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EzvizSettingsTest {

    @After
    public void leave() {
        Cams.closeAll();
    }

    /**
     * Opens live view from the device list, taps settings, and registers the screen so closeAll
     * ends it too.
     */
    private static IPCSetActivity openSettings(String user, String serial) throws Exception {
        PreviewActivity preview = Cams.open(user, "Cam " + serial);
        preview.findViewById(R.id.ezVideo_setBt).performClick();
        IPCSetActivity set = Host.next(preview, 2000);
        Cams.opened.add(set);
        return set;
    }

    @Test
    public void renameReachesCloudAndCameraThenDeleteLeavesForTheList() throws Exception {
        // Type 1001 also puts the serial in EZOpenSDK.turning through Cams.ezviz; the returned
        // JsonObject is the cloud's record, read below.
        JsonObject d = Cams.ezviz("13900000031", 1001, "E13000001");
        IPCSetActivity set = openSettings("13900000031", "E13000001");
        assertEquals("Cam E13000001", ((TextView) set.findViewById(R.id.ipcSet_deviceName)).getText().toString());

        set.findViewById(R.id.ipcSet_reNameLayout).performClick();
        IPCRenameDevice rename = Host.next(set, 2000);
        ((EditText) rename.findViewById(R.id.renameDevice_etName)).setText("  Garden  ");
        rename.findViewById(R.id.renameDevice_button).performClick();
        assertTrue(Host.waitFor(rename::isFinishing, 3000));
        assertEquals("Garden", d.get("name").getAsString());
        assertTrue(Host.waitFor(() -> "Garden".equals(name("E13000001")), 2000));
        // The rename result is passed back to IPCSetActivity through the shadow; the shown name
        // updates only after that.
        shadowOf(set).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Garden", ((TextView) set.findViewById(R.id.ipcSet_deviceName)).getText().toString());

        set.findViewById(R.id.ipcSet_delBt).performClick();
        // A condition that never holds just lets 100 ms pass so the confirm dialog can appear.
        Host.waitFor(() -> false, 100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(set.getString(R.string.t1_delete_remind), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HnActivity back = Host.next(set, 3000);
        Cams.opened.add(back);
        // showedToast checks every toast since the last reset, not only the latest one.
        assertTrue(ShadowToast.showedToast(set.getString(R.string.DelSuccess)));
        assertNull(name("E13000001"));
        assertTrue(set.isFinishing());
        // the cloud drops it on the sync, and the list no longer shows it
        assertTrue(Host.cloud().devices("13900000031").isEmpty());
        GridView grid = back.findViewById(R.id.self_gridLayout);
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void refusedNameOrDeleteKeepsTheCamera() throws Exception {
        JsonObject d = Cams.ezviz("13900000032", 1002, "E13000002");
        IPCSetActivity set = openSettings("13900000032", "E13000002");
        set.findViewById(R.id.ipcSet_reNameLayout).performClick();
        IPCRenameDevice rename = Host.next(set, 2000);
        EditText field = rename.findViewById(R.id.renameDevice_etName);
        // A blank name is refused with an error on the field itself rather than a toast.
        field.setText("   ");
        rename.findViewById(R.id.renameDevice_button).performClick();
        assertEquals(rename.getString(R.string.error_field_required), field.getError().toString());
        // A name with a character outside the accepted set gives SubmitParamError; the screen
        // stays open and the cloud name is unchanged.
        field.setText("Cam \u00a9");
        rename.findViewById(R.id.renameDevice_button).performClick();
        assertTrue(ShadowToast.showedToast(rename.getString(R.string.SubmitParamError)));
        Host.waitFor(() -> false, 300);
        assertFalse(rename.isFinishing());
        assertEquals("Cam E13000002", d.get("name").getAsString());

        // Removing the camera from EZOpenSDK first makes the delete fail, so the button text
        // returns to DelDevice and nothing is started or finished.
        EZOpenSDK.getInstance().deleteDevice("E13000002");
        set.findViewById(R.id.ipcSet_delBt).performClick();
        Host.waitFor(() -> false, 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView del = set.findViewById(R.id.ipcSet_delBt);
        assertTrue(Host.waitFor(() -> set.getString(R.string.DelDevice).equals(del.getText().toString()), 3000));
        assertNull(shadowOf(set).getNextStartedActivity());
        assertFalse(set.isFinishing());
    }

    /**
     * Returns null whenever getDeviceInfo throws, which the tests read as the camera no longer
     * knowing the serial.
     */
    private static String name(String serial) {
        try {
            return EZOpenSDK.getInstance().getDeviceInfo(serial).getDeviceName();
        } catch (Exception e) {
            return null;
        }
    }
}
