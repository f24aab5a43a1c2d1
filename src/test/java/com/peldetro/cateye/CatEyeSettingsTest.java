/*
 * Tests the cat-eye settings screens reached from BrivaroMainActivity, each test starting with
 * CatEye.open for a new user and device. Changes are made through the UI and checked in the
 * cloud's device record held in CatEye.device. Reopening with a null bid logs the same user in
 * again to the device seeded before, so the values shown are read after a new login. Pickers are
 * answered through Host.pick and confirmation dialogs through confirm(). Other tests cover
 * version, information, restart and delete, an offline device refusing each change, and what the
 * intercom refuses on restart and delete.
 */
package com.peldetro.cateye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroMainActivity;
import com.peldetro.peephole.brivaro.setting.BrivaroDeviceRenameActivity;
import com.peldetro.peephole.brivaro.setting.BrivaroHumanMovementDetectionActivity;
import com.peldetro.peephole.brivaro.setting.BrivaroSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatEyeSettingsTest {

    @After
    public void leave() {
        CatEye.leave();
    }


    /**
     * Returns the shown text of the view with that id; the cast fails if the view is not a
     * TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The top setting icon opens BrivaroSettingActivity, which is taken as the next started screen
     * within 2 s.
     */
    private static BrivaroSettingActivity settings(BrivaroMainActivity eye) throws Exception {
        eye.findViewById(R.id.brivaro_MainTopSettingIv).performClick();
        return Host.next(eye, 2000);
    }

    @Test
    public void renameLightAndRingAreKeptAfterReopening() throws Exception {
        BrivaroMainActivity eye = CatEye.open("set1@example.com", "BIDS1", true);
        BrivaroSettingActivity set = settings(eye);
        set.findViewById(R.id.brivaroDeviceSettingRenameLayout).performClick();
        BrivaroDeviceRenameActivity rename = Host.next(set, 2000);
        // The rename field starts with the device name that CatEye.open seeded.
        assertEquals("Front door", ((EditText) rename.findViewById(R.id.brivaroRenameDevice_etName)).getText().toString());
        ((EditText) rename.findViewById(R.id.brivaroRenameDevice_etName)).setText("Back door");
        rename.findViewById(R.id.brivaroRenameDevice_button).performClick();
        // The rename screen finishes once the new name is accepted.
        assertTrue(Host.waitFor(rename::isFinishing, 5000));
        set.findViewById(R.id.customized_togglebutton_switchview).performClick();
        // The light is checked twice: first as dbLightEnable 1 in the cloud, then through the
        // switch's opened field, which turns on once the light's check has ended.
        assertTrue(Host.waitFor(() -> "1".equals(CatEye.device.get("dbLightEnable").getAsString()), 5000));
        assertTrue(Host.waitFor(() -> CatEye.switchedOn(set.findViewById(R.id.customized_togglebutton_switchview)), 5000)); // the light's check has ended
        set.findViewById(R.id.brivaroDoorbellToneLayout).performClick();
        // Entry 2 is picked from a tone list that opened on entry 0. The cloud then holds
        // doorbellRing 2, and the row shows Melody.
        assertEquals(0, Host.pick(2));
        assertTrue(Host.waitFor(() -> "2".equals(CatEye.device.get("doorbellRing").getAsString()), 5000));
        assertTrue(Host.waitFor(() -> "Melody".equals(text(set, R.id.brivaroDoorbellToneTv)), 5000));

        // CatEye.open with a null bid reuses the account and device, so name, tone and light must
        // survive the new login.
        BrivaroSettingActivity again = settings(CatEye.open("set1@example.com", null, true));
        assertEquals("Back door", text(again, R.id.brivaroDeviceSettingName));
        assertEquals("Melody", text(again, R.id.brivaroDoorbellToneTv));
        assertTrue(CatEye.switchedOn(again.findViewById(R.id.customized_togglebutton_switchview)));
    }

    private static BrivaroHumanMovementDetectionActivity motion(BrivaroSettingActivity set) throws Exception {
        set.findViewById(R.id.brivaroHumanMovementDetectionLayout).performClick();
        return Host.next(set, 2000);
    }

    /** Picks entry index in a row's picker; returns the entry the picker opened on. */
    private static int choose(BrivaroHumanMovementDetectionActivity hmd, int row, int index, int shown, String text) {
        hmd.findViewById(row).performClick();
        int was = Host.pick(index);
        assertTrue(text, Host.waitFor(() -> text.equals(text(hmd, shown)), 5000));
        return was;
    }

    @Test
    public void motionDetectionSettingsAreKeptAfterReopening() throws Exception {
        BrivaroHumanMovementDetectionActivity hmd = motion(settings(CatEye.open("set2@example.com", "BIDS2", true)));
        // The defaults shown before any change.
        assertEquals("10 seconds", text(hmd, R.id.brivaroHMD_AutoAlarmTimeTv));
        assertEquals("Low", text(hmd, R.id.brivaroHMD_MonitoringSensitivityTv));
        // Clicking the switch makes brivaro_pir_settingLayout GONE. The rows set below are still
        // clicked afterwards.
        hmd.findViewById(R.id.customized_togglebutton_switchview).performClick();
        assertTrue(Host.waitFor(() -> hmd.findViewById(R.id.brivaro_pir_settingLayout).getVisibility() == android.view.View.GONE, 5000));
        // The auto alarm time picker opens on entry 1, shown as 10 seconds; entry 2 sets 20
        // seconds, which the cloud stores as senseTime 20.
        assertEquals(1, choose(hmd, R.id.brivaroHMD_AutoAlarmTimeLayout, 2, R.id.brivaroHMD_AutoAlarmTimeTv, "20 seconds"));
        choose(hmd, R.id.brivaroHMD_MonitoringSensitivityLayout, 0, R.id.brivaroHMD_MonitoringSensitivityTv, "High");
        choose(hmd, R.id.brivaroHMD_AlarmModeLayout, 1, R.id.brivaroHMD_AlarmModeTv, "Video");
        choose(hmd, R.id.brivaroHMD_ShootingCountLayout, 2, R.id.brivaroHMD_ShootingCountTv, "3 photos");
        choose(hmd, R.id.brivaroHMD_AlarmingRingToneSelectLayout, 3, R.id.brivaroHMD_AlarmingRingToneTv, "Chime");
        assertEquals("20", CatEye.device.get("senseTime").getAsString());

        BrivaroHumanMovementDetectionActivity again = motion(settings(CatEye.open("set2@example.com", null, true)));
        // The switch and all five picked values are shown again after the new login.
        assertTrue(CatEye.switchedOn(again.findViewById(R.id.customized_togglebutton_switchview)));
        assertEquals("20 seconds", text(again, R.id.brivaroHMD_AutoAlarmTimeTv));
        assertEquals("High", text(again, R.id.brivaroHMD_MonitoringSensitivityTv));
        assertEquals("Video", text(again, R.id.brivaroHMD_AlarmModeTv));
        assertEquals("3 photos", text(again, R.id.brivaroHMD_ShootingCountTv));
        assertEquals("Chime", text(again, R.id.brivaroHMD_AlarmingRingToneTv));
    }

    /**
     * Lets 100 ms pass for the dialog to appear, then presses the positive button of the latest
     * alert dialog. That dialog must be the one the preceding click opened.
     */
    private static void confirm() {
        Host.waitFor(() -> false, 100);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void versionInformationRestartAndDelete() throws Exception {
        BrivaroSettingActivity set = settings(CatEye.open("set3@example.com", "BIDS3", true));
        set.findViewById(R.id.brivaroDeviceVersionLayout).performClick();
        Activity version = Host.next(set, 2000);
        // Version and information are opened one after the other from the same settings screen.
        assertEquals("V1.2.03.", text(version, R.id.brivaro_DeviceVersionTv));
        assertEquals("V1.0.0", text(version, R.id.brivaro_version_plugin));
        set.findViewById(R.id.brivaroDeviceInformationLayout).performClick();
        Activity info = Host.next(set, 2000);
        // The information screen shows the bid the test seeded.
        assertEquals("BIDS3", text(info, R.id.brivaro_DeviceInfo_id));
        set.findViewById(R.id.brivaroDeviceResetLayout).performClick();
        confirm();
        // The restart toast is compared with a literal string as the app shows it, not with a
        // string resource.
        assertTrue(Host.waitFor(() -> "设备重启成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        set.findViewById(R.id.brivaroDeviceDeleteLayout).performClick();
        confirm();
        // Delete leaves the settings screen for another screen, and the cloud then lists no device
        // for the user.
        Host.next(set, 5000);
        assertTrue(Host.cloud().devices("set3@example.com").isEmpty());
    }

    /** Refused with the offline toast (a repeat within the toast's time is not shown again), nothing opened. */
    private static void refused(Activity a, int id) {
        // The latest dialog is saved before the click and compared by identity afterwards, so any
        // new dialog fails the check.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        Host.waitFor(() -> false, 100);
        assertEquals(a.getString(R.string.t1_operation_failed_offline), ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        assertTrue(before == org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOfflineDeviceRefusesChanges() throws Exception {
        // The device is seeded offline, so every control below must be refused, and the cloud
        // keeps dbLightEnable 0 and the name Front door.
        BrivaroSettingActivity set = settings(CatEye.open("set4@example.com", "BIDS4", false));
        refused(set, R.id.brivaroDoorbellToneLayout);
        refused(set, R.id.brivaroDeviceVersionLayout);
        refused(set, R.id.brivaroDeviceResetLayout);
        refused(set, R.id.customized_togglebutton_switchview);
        // The rename screen still opens but refuses its button. The motion screen opens too, and
        // refuses its row and its switch.
        set.findViewById(R.id.brivaroDeviceSettingRenameLayout).performClick();
        BrivaroDeviceRenameActivity rename = Host.next(set, 2000);
        refused(rename, R.id.brivaroRenameDevice_button);
        BrivaroHumanMovementDetectionActivity hmd = motion(set);
        refused(hmd, R.id.brivaroHMD_AutoAlarmTimeLayout);
        refused(hmd, R.id.customized_togglebutton_switchview);
        assertEquals("0", CatEye.device.get("dbLightEnable").getAsString());
        assertEquals("Front door", CatEye.device.get("name").getAsString());
    }

    @Test
    public void restartAndDeleteReportWhatTheIntercomRefuses() throws Exception {
        // the account has a second cat-eye on the intercom, which the refused delete must not act on
        CatEye.intercom().addDevice("set5@example.com", "BIDS5B", "Back door");
        BrivaroSettingActivity set = settings(CatEye.open("set5@example.com", "BIDS5", true));
        // Only the intercom marks the device offline, so the settings screen still offers the
        // restart, and the intercom's refusal is what produces the failure toast.
        CatEye.srv.setOnline("BIDS5", false);
        set.findViewById(R.id.brivaroDeviceResetLayout).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> "设备重启失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The same bid is also added under another account on the intercom. The delete is then
        // refused with DelFail, and the cloud still lists one device for the user.
        CatEye.srv.addDevice("someone@example.com", "BIDS5", "Front door");
        set.findViewById(R.id.brivaroDeviceDeleteLayout).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> set.getString(R.string.DelFail).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, Host.cloud().devices("set5@example.com").size());
    }
}
