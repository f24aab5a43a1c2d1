/*
 * Drives the help screens end to end under Robolectric. The first test logs in and opens help from
 * the "more" tab. It checks the common-problem list against its string array and follows the
 * online-help dialog to a view intent. The second test seeds an offline device in the cloud and
 * taps it from the main grid. It then walks the offline dialog into the diagnosis screen and
 * checks each of its three guide buttons. The third test opens the diagnosis screen directly for
 * two device types.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.sub_activity.DiagnosisActivity;
import com.peldetro.sub_activity.HelpCommonProblemActivity;
import com.ralsanix.HelpMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpListsCommonProblemsAndPointsToTheWebsite() throws Exception {
        Activity help = Jobs.fromMore(Host.logIn("help@example.com", "pw123456"), R.id.set_help);
        help.findViewById(R.id.help_common).performClick();
        Activity common = Host.next(help, 3000);
        ListView list = common.findViewById(R.id.message_list);
        String[] titles = common.getResources().getStringArray(R.array.help_common_problem_title);
        // The list must hold exactly one row per entry of R.array.help_common_problem_title, so a
        // title added to the array without a matching row fails here.
        assertEquals(titles.length, list.getAdapter().getCount());
        assertTrue(Host.texts(list).contains(titles[0]));

        help.findViewById(R.id.help_online).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(help.getString(R.string.help_ads), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this waits the full 50 ms for the button's work to happen
        // before the started activity is read.
        Host.waitFor(() -> false, 50);
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineDeviceOffersDiagnosisWithHelpCallAndWifiReset() throws Exception {
        Host.cloud().addAccount("diagnosis@example.com", "pw123456");
        // The device is stored with isOnline set to "false" so that opening it brings up the
        // offline dialog checked below.
        Host.cloud().addDevice("diagnosis@example.com", 1, "Hall", "T1OFFLINE").addProperty("isOnline", "false");
        HnActivity main = Host.logIn("diagnosis@example.com", "pw123456");
        android.widget.GridView grid = main.findViewById(R.id.self_gridLayout);
        // Waits up to 5 s for the grid to fill; the seeded device is then expected in cell 0.
        assertTrue(Host.waitFor(() -> grid.getCount() > 1, 5000));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity t1 = Host.next(main, 3000);
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(t1.getString(R.string.device_offline), shadowOf(offline).getMessage());
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DiagnosisActivity diagnosis = Host.next(t1, 3000);
        // The same diagnosis_t1_5 string is expected both on screen here and, after "tel:", as the
        // number guide_btn3 dials below.
        assertTrue(Host.texts(diagnosis.findViewById(R.id.main)).contains(diagnosis.getString(R.string.diagnosis_t1_5)));

        diagnosis.findViewById(R.id.guide_btn2).performClick();
        HelpCommonProblemActivity common = Host.next(diagnosis, 3000);
        ListView list = common.findViewById(R.id.message_list);
        // Item 6 of the common-problem list opened from diagnosis is expected to be expanded
        // already.
        assertTrue(((HelpMessage) list.getAdapter().getItem(6)).isShow());

        diagnosis.findViewById(R.id.guide_btn3).performClick();
        Intent call = shadowOf(diagnosis).getNextStartedActivity();
        assertEquals("tel:" + diagnosis.getString(R.string.diagnosis_t1_5), call.getDataString());
        diagnosis.findViewById(R.id.guide_btn1).performClick();
        Intent reset = shadowOf(diagnosis).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("T1OFFLINE", reset.getStringExtra("result"));
        // guide_btn1 must pass the device's serial as "result" and set resetWifi, so the
        // add-device screen gets both the device and the reset request.
        assertTrue(reset.getBooleanExtra("resetWifi", false));
    }

    @Test
    public void diagnosisShowsTheF1AndLht201Pages() {
        for (String type : new String[]{"F1", "LHT201"}) {
            // Each type goes in the "type" extra; for both, the screen must build a single child
            // under R.id.main and show guide_btn1.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnosisActivity.class).putExtra("type", type);
            DiagnosisActivity diagnosis = Host.open(DiagnosisActivity.class, intent);
            assertEquals(1, ((android.view.ViewGroup) diagnosis.findViewById(R.id.main)).getChildCount());
            assertTrue(diagnosis.findViewById(R.id.guide_btn1).isShown());
        }
    }
}
