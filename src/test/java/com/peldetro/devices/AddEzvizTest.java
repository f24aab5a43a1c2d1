package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.device_add.FirstAddingDevice;
import com.peldetro.activity.device_add.ThirdAddingDevice;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AddEzvizTest {

    @Test
    public void turningAndFixedCamerasJoinTheWifiAndStandInTheList() throws Exception {
        String user = "13800000007";
        HnActivity main = Host.logIn(user, "pw123456");
        CloudServer cloud = Host.cloud();
        EZOpenSDK.turning.add("E70000002");
        String[][] cameras = {{"E70000001", "CS-C2C-3A1WFR", "1002"}, {"E70000002", "CS-C6-31WFR", "1001"}};
        for (int i = 0; i < cameras.length; i++) {
            String serial = cameras[i][0];
            EZOpenSDK.lanSerial = serial;
            Adding.pick(main, i); // the C2C button, then the C6
            Adding.scan(main, "www.ys7.com\r" + serial + "\rABCDEF\r" + cameras[i][1]);
            FirstAddingDevice first = Host.next(main, 10000);
            ((EditText) first.findViewById(R.id.fistAddingDevice_etWifiName)).setText("home");
            ((EditText) first.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
            first.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
            ThirdAddingDevice third = Host.next(first, 10000);
            TextView tip = (TextView) third.findViewById(R.id.thirdAddingDevice_tvTip1);
            assertTrue(Host.waitFor(() -> third.getString(R.string.addingDevice_success).equals(tip.getText().toString()), 20000));
            int count = i + 1;
            assertTrue(Host.waitFor(() -> cloud.devices(user).size() == count, 5000));
            assertEquals(cameras[i][2], cloud.devices(user).get(i).get("type").getAsString());
            assertEquals(serial, cloud.devices(user).get(i).get("barcode").getAsString());
            third.findViewById(R.id.thirdAddingDevice_tvButton).performClick();
            assertEquals(HnActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
            DeviceListTest.pull(main);
            assertTrue(DeviceListTest.showsDevices(main, count).contains(serial));
        }
    }
}
