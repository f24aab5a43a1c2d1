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
    public void c2cCameraJoinsTheWifiAndStandsInTheList() throws Exception {
        String user = "13800000007";
        HnActivity main = Host.logIn(user, "pw123456");
        EZOpenSDK.lanSerial = "E70000001";
        Adding.pick(main, 0);
        Adding.scan(main, "www.ys7.com\rE70000001\rABCDEF\rCS-C2C-3A1WFR");
        FirstAddingDevice first = Host.next(main, 10000);
        ((EditText) first.findViewById(R.id.fistAddingDevice_etWifiName)).setText("home");
        ((EditText) first.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
        first.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
        ThirdAddingDevice third = Host.next(first, 10000);
        TextView tip = (TextView) third.findViewById(R.id.thirdAddingDevice_tvTip1);
        assertTrue(Host.waitFor(() -> third.getString(R.string.addingDevice_success).equals(tip.getText().toString()), 20000));
        CloudServer cloud = Host.cloud();
        assertTrue(Host.waitFor(() -> cloud.devices(user).size() == 1, 5000));
        third.findViewById(R.id.thirdAddingDevice_tvButton).performClick();
        assertEquals(HnActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        DeviceListTest.pull(main);
        assertTrue(DeviceListTest.showsDevices(main, 1).contains("E70000001"));
    }
}
