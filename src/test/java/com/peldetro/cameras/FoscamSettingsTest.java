/*
 * Drives a Foscam camera's settings screen end to end under Robolectric. Each test seeds a user
 * and camera through Cams.foscam, reaches the settings screen from the live view, and then works
 * through the rename, admin-account and delete screens. Every screen the helpers open goes into
 * Cams.opened so that teardown can close it. Results are read back from three places: the screens,
 * the camera's JSON record returned by Cams.foscam, and direct SDK logins made by logsIn.
 */
package com.peldetro.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.fos.sdk.FosSdkJNI;
import com.google.gson.JsonObject;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;
import com.peldetro.p2p.foscam.ipcsetting.FoscamIpcSettingActivity;
import com.peldetro.p2p.foscam.ipcsetting.FoscamModifyAdminAccountActivity;
import com.peldetro.p2p.foscam.ipcsetting.FoscamRenameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoscamSettingsTest {

    /**
     * JUnit runs this after every test, including one that failed midway, so the screens recorded
     * in Cams.opened do not carry over into the next test.
     */
    @After
    public void leave() {
        Cams.closeAll();
    }

    /**
     * Reaches the settings screen the way a user does: it opens the camera's live view, taps its
     * settings button and waits up to 2000 ms for the next screen. That screen is recorded for
     * teardown.
     */
    private static FoscamIpcSettingActivity settings(String user, String uid) throws Exception {
        FoscamRealPlayActivity live = FoscamLiveViewTest.play(user, uid);
        live.findViewById(R.id.foscam_realPlay_setBt).performClick();
        FoscamIpcSettingActivity set = Host.next(live, 2000);
        Cams.opened.add(set);
        return set;
    }

    /**
     * Waits up to 3000 ms for the screen started from `from`, records it for teardown and returns
     * it as the caller's variable type. Expecting the wrong screen class therefore fails with a
     * ClassCastException at the caller's assignment.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from) throws Exception {
        T a = Host.next(from, 3000);
        Cams.opened.add(a);
        return a;
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Checks credentials against the camera itself through the SDK on the loopback address, not
     * through the app. The handle is released whatever the login returned, and only a result code
     * of 0 counts as success.
     */
    private static boolean logsIn(String uid, String user, String pwd) {
        int h = FosSdkJNI.Create("127.0.0.1", uid, user, pwd, 88, 88, 0, 0);
        int r = FosSdkJNI.Login(h, 0, 500);
        FosSdkJNI.Release(h);
        return r == 0;
    }

    /**
     * One camera goes through a rename, an admin-account change and a delete. Each step is checked
     * both on screen and in the seeded record.
     */
    @Test
    public void renameChangeAdminAccountAndDelete() throws Exception {
        JsonObject d = Cams.foscam("13900000061", 1104, "FOSC00000061");
        FoscamIpcSettingActivity set = settings("13900000061", "FOSC00000061");

        set.findViewById(R.id.foscamLayoutDeviceSettingRename).performClick();
        FoscamRenameActivity rename = next(set);
        // The rename field starts out holding the camera's current name.
        assertEquals("Cam FOSC00000061", ((TextView) rename.findViewById(R.id.foscamRenameDevice_etName)).getText().toString());
        type(rename, R.id.foscamRenameDevice_etName, "Porch");
        rename.findViewById(R.id.foscamRenameDevice_button).performClick();
        assertTrue(Host.waitFor(rename::isFinishing, 3000));
        assertEquals("Porch", d.get("name").getAsString());
        // The rename screen's result has to be handed to the settings screen by hand. Only then is
        // the settings screen's name label expected to show the new name.
        shadowOf(set).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        TextView name = set.findViewById(R.id.foscamDeviceSettingName);
        assertTrue(Host.waitFor(() -> "Porch".equals(name.getText().toString()), 1000));

        set.findViewById(R.id.foscamLayoutDeviceSettingModifyAdmin).performClick();
        FoscamModifyAdminAccountActivity admin = next(set);
        type(admin, R.id.foscam_ModifyAdmin_etOldName, "owner1");
        type(admin, R.id.foscam_ModifyAdmin_etOldPassword, "fos123");
        type(admin, R.id.foscam_ModifyAdmin_etName, "keeper1");
        type(admin, R.id.foscam_ModifyAdmin_etPassword, "newpw123");
        type(admin, R.id.foscam_ModifyAdmin_etAgainPassword, "newpw123");
        admin.findViewById(R.id.foscam_ModifyAdmin_btSubmit).performClick();
        // Submitting the form starts another screen, which is recorded for teardown. The record's
        // p2p fields and a real SDK login then confirm the new pair, and the old pair must no
        // longer log in.
        Cams.opened.add(Host.next(admin, 3000));
        assertEquals("keeper1", d.get("p2pUsername").getAsString());
        assertEquals("newpw123", d.get("p2pPassword").getAsString());
        assertTrue(logsIn("FOSC00000061", "keeper1", "newpw123"));
        assertFalse(logsIn("FOSC00000061", "owner1", "fos123"));

        set.findViewById(R.id.foscamIpcSettingDelete).performClick();
        // This wait's condition never holds, so it acts as a 100 ms pause that lets the confirm
        // dialog appear before its positive button is tapped.
        Host.waitFor(() -> false, 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete returns to the main screen, and afterwards the cloud lists no
        // devices for the user.
        HnActivity main = next(set);
        assertTrue(Host.cloud().devices("13900000061").isEmpty());
    }

    /**
     * Invalid input leaves the camera as it was. A wrong old password gets a toast, the screen
     * stays open and the old pair still logs in. A name of only spaces is refused with a field
     * error, and the record keeps its default name.
     */
    @Test
    public void wrongOldPasswordOrBlankNameChangesNothing() throws Exception {
        JsonObject d = Cams.foscam("13900000062", 1101, "FOSC00000062");
        FoscamIpcSettingActivity set = settings("13900000062", "FOSC00000062");
        set.findViewById(R.id.foscamLayoutDeviceSettingModifyAdmin).performClick();
        FoscamModifyAdminAccountActivity admin = next(set);
        type(admin, R.id.foscam_ModifyAdmin_etOldName, "owner1");
        type(admin, R.id.foscam_ModifyAdmin_etOldPassword, "guess12");
        type(admin, R.id.foscam_ModifyAdmin_etName, "keeper1");
        type(admin, R.id.foscam_ModifyAdmin_etPassword, "newpw123");
        type(admin, R.id.foscam_ModifyAdmin_etAgainPassword, "newpw123");
        admin.findViewById(R.id.foscam_ModifyAdmin_btSubmit).performClick();
        assertTrue(Host.waitFor(() -> admin.getString(R.string.Foscam_DeviceCurrentPassword_Incorrect)
                .equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertFalse(admin.isFinishing());
        assertTrue(logsIn("FOSC00000062", "owner1", "fos123"));

        set.findViewById(R.id.foscamLayoutDeviceSettingRename).performClick();
        FoscamRenameActivity rename = next(set);
        // Two spaces count as blank here: the field shows the required-field error instead of
        // being submitted.
        type(rename, R.id.foscamRenameDevice_etName, "  ");
        rename.findViewById(R.id.foscamRenameDevice_button).performClick();
        assertEquals(rename.getString(R.string.error_field_required),
                ((EditText) rename.findViewById(R.id.foscamRenameDevice_etName)).getError().toString());
        assertEquals("Cam FOSC00000062", d.get("name").getAsString());
    }
}
