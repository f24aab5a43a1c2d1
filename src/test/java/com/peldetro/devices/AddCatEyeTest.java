/*
 * Adds a cat-eye through the QR-code path, using the intercom server, the cloud and a LAN
 * responder reached on the loopback address. The first request uses a serial already registered to
 * another account and must be refused with a dialog that returns to the main screen and adds
 * nothing. The second, with an unused serial, walks five setup screens to the success text. The
 * device must then be in the user's cloud list and shown in the grid. showQrcode holds the steps
 * both attempts share, up to the displayed QR code.
 */
package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.cateye.CatEyeLan;
import standin.cloud.CloudServer;
import standin.intercom.IntercomServer;

@RunWith(RobolectricTestRunner.class)
public class AddCatEyeTest {

    @Test
    public void catEyeIsAddedAndStandsInTheList() throws Exception {
        String user = "cateye@example.com";
        IntercomServer srv = IntercomServer.start();
        // The app is pointed at this test's server. Any login left in BrivaroManager's static
        // state is ended so that the QR screen has to wait for a new login.
        BrivaroManager.BRIVARO_URL = srv.address();
        if (BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogout(); // as when an earlier screen's session ended
        }
        CloudServer cloud = Host.cloud();
        cloud.addAccount("owner@example.com", "pw123456");
        // The other account's device carries deviceUuid equal to the serial, which is what the
        // later request with that serial collides with.
        cloud.addDevice("owner@example.com", 2, "Door", "CAT00000002").addProperty("deviceUuid", "CAT00000002");
        HnActivity main = Host.logIn(user, "pw123456");
        // this phone's Wi-Fi: its broadcasts reach 127.0.0.1, where the cat-eye answers on 12339
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = -1;
        // The shadow WifiManager hands this DhcpInfo to the app whenever it reads the phone's DHCP
        // settings.
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // the host's placeholder networks have no type name, which the app's Wi-Fi check reads: name them, Wi-Fi connected
        for (NetworkInfo n : ((ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            boolean wifi = n.getType() == ConnectivityManager.TYPE_WIFI;
            // NetworkInfo has no public setter for its type name, so the name is written by
            // reflection. Only the Wi-Fi entry is marked connected.
            ReflectionHelpers.setField(n, "mTypeName", wifi ? "WIFI" : "MOBILE");
            if (wifi) shadowOf(n).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }

        // The LAN responder answers only inside this block and is closed before the cloud and list
        // checks.
        try (CatEyeLan lan = new CatEyeLan()) {

            // a cat-eye another account registered is refused by the serial check
            Activity qr = showQrcode(main);
            // The server pushes an add request as if the cat-eye had scanned the code, here with
            // the serial the other account owns.
            srv.requestAdd(user, "CAT00000002", "CAT00000002");
            assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.main_add_device_repeat), shadowOf(refused).getMessage().toString());
            refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Host.waitFor(qr::isFinishing, 5000));
            // Accepting the refusal finishes the QR screen and starts the main screen. The pause
            // is then delivered by hand so the QR screen lets go of its events before the second
            // attempt.
            assertEquals(HnActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(qr);
            assertEquals(0, cloud.devices(user).size());

            qr = showQrcode(main);
            srv.requestAdd(user, "CAT00000001", "CAT00000001");
            // Each of the five setup screens in the chain is waited for, up to 15000 ms, from the
            // one before it. The last one must show the success text.
            Activity scan = Host.next(qr, 15000);
            Activity host = Host.next(scan, 15000);
            Activity encrypt = Host.next(host, 15000);
            Activity register = Host.next(encrypt, 15000);
            Activity done = Host.next(register, 15000);
            assertTrue(Host.texts(done.getWindow().getDecorView()).contains(done.getString(R.string.add_success)));
        }
        // Exactly one device was added, with the unused serial as its deviceUuid. A pull then
        // refreshes the grid to show its name.
        assertEquals(1, cloud.devices(user).size());
        assertEquals("CAT00000001", cloud.devices(user).get(0).get("deviceUuid").getAsString());
        DeviceListTest.pull(main);
        assertTrue(DeviceListTest.showsDevices(main, 1).contains(cloud.devices(user).get(0).get("name").getAsString()));
        srv.stop();
    }

    /** The add tile, the cat-eye pick, the Wi-Fi reminder and password: the QR code the cat-eye scans, shown. */
    private static Activity showQrcode(HnActivity main) throws Exception {
        // Picker index 5 is the cat-eye button. The reminder and Wi-Fi screens follow, and the
        // password is typed in before the QR screen opens.
        Adding.pick(main, 5);
        Activity remind = Host.next(main, 10000);
        remind.findViewById(R.id.brivaroWificonnectionRemindSubmit).performClick();
        Activity wifi = Host.next(remind, 10000);
        ((EditText) wifi.findViewById(R.id.BrivaroSmartLink_etPassword)).setText("wifipass1");
        wifi.findViewById(R.id.brivaroSmartLinkSubmit).performClick();
        Activity qr = Host.next(wifi, 10000);
        // The submit on the QR screen is tapped only once the flow's own login has finished,
        // because any earlier session was ended at the start of the test.
        assertTrue(Host.waitFor(() -> BrivaroManager.isLogin, 10000));
        qr.findViewById(R.id.brivaroSmartLinkSubmit).performClick();
        return qr;
    }
}
