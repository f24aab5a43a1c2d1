/*
 * Adds a Foscam Wi-Fi camera. The steps are: picker button 2, scan the code, choose Wi-Fi, enter
 * the network and confirm the link. Then the camera's default account is replaced, and the account
 * screen's own checks are tried before a valid submit. A single cloud device must exist
 * afterwards. Its name shows in the grid after a pull, its type is 1101, and tapping its tile
 * opens the camera's live view.
 */
package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AddFoscamTest {

    @Test
    public void wifiCameraGetsAnAccountAndStandsInTheList() throws Exception {
        String user = "foscam@example.com";
        HnActivity main = Host.logIn(user, "pw123456");
        Adding.pick(main, 2);
        Adding.scan(main, "u=FOSCAM0000000000000A;e=BCDE");
        Activity type = Host.next(main, 10000);
        type.findViewById(R.id.foscam_wifi).performClick();
        type.findViewById(R.id.foscamNetConnectionChoseSubmit).performClick();
        Activity wifi = Host.next(type, 10000);
        ((EditText) wifi.findViewById(R.id.fistAddingDevice_etWifiName)).setText("home");
        ((EditText) wifi.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
        wifi.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
        Activity link = Host.next(wifi, 10000);
        link.findViewById(R.id.confirm).performClick();
        Activity account = Host.next(link, 20000);
        EditText name = account.findViewById(R.id.foscam_ModifyDefaultAccount_NameEt);
        EditText pw = account.findViewById(R.id.foscam_ModifyDefaultAccount_PasswordEt);
        EditText again = account.findViewById(R.id.foscam_ModifyDefaultAccount_AgainPasswordEt);
        // an empty password, then two that differ, are refused on the screen
        name.setText("owner1");
        account.findViewById(R.id.foscam_ModifyDefaultAccount_Submit).performClick();
        // String.valueOf turns a missing error into the text "null", so a field that shows no
        // error fails with a readable mismatch instead of an exception.
        assertEquals(account.getString(R.string.error_field_required), String.valueOf(pw.getError()));
        pw.setText("Secret123");
        again.setText("Secret124");
        // a tap elsewhere first: the screen ignores a second tap on the same button within a second
        account.findViewById(R.id.foscam_ModifyDefaultAccount_showPwBt).performClick();
        account.findViewById(R.id.foscam_ModifyDefaultAccount_Submit).performClick();
        assertEquals(account.getString(R.string.passwordNotEqual), ShadowToast.getTextOfLatestToast());
        // The mismatched passwords start no next screen, so the account stays unchanged.
        assertNull(shadowOf(account).peekNextStartedActivity());

        again.setText("Secret123");
        account.findViewById(R.id.foscam_ModifyDefaultAccount_showPwBt).performClick();
        account.findViewById(R.id.foscam_ModifyDefaultAccount_Submit).performClick();
        // A valid matching pair moves on to the completion screen. By then the cloud holds exactly
        // one device for the user.
        Activity done = Host.next(account, 20000);
        CloudServer cloud = Host.cloud();
        assertEquals(1, cloud.devices(user).size());
        done.findViewById(R.id.foscamAddingDeviceCompletedSubmit).performClick();
        DeviceListTest.pull(main);
        List<String> texts = DeviceListTest.showsDevices(main, 1);
        // The visible texts are the failure message, so a miss shows what the grid actually held.
        assertTrue(texts.toString(), texts.contains(cloud.devices(user).get(0).get("name").getAsString()));
        // the model in the camera's name gives its type, and the tile opens the camera's live view
        assertEquals("1101", cloud.devices(user).get(0).get("type").getAsString());
        DeviceListTest.grid(main).performItemClick(null, 0, 0);
        assertEquals(FoscamRealPlayActivity.class, Host.next(main, 10000).getClass());
    }
}
