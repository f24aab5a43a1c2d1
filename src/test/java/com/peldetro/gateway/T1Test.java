/*
 * Covers the T1 hub's main screen in four areas. These are switching between away, stay and
 * disarm; the list of fittings with temperature and humidity readings; a firmware upgrade offered
 * on the main screen and applied from settings; and refusal of mode changes while the hub is
 * offline. Every test opens the same barcode T1_3, which T1SetTest reuses. Reopening T1Activity
 * with the first screen's intent shows that state survives in storage rather than in one screen
 * instance.
 */
package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.T1Activity;
import com.peldetro.sub_activity.t1.T1SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T1Test {

    /**
     * Barcode shared by these tests and by T1SetTest.
     */
    static final String T1_3 = "LH10251AABBCCDDEEFF";

    @Test
    public void armStayDisarmFromTheDeviceList() throws Exception {
        T1Activity t1 = Gw.open("t1arm@example.com", 1, T1_3);
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        Host.shoot(t1, "t1-main");
        t1.findViewById(R.id.t1_mode_away).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_away_string), 10000));
        // The stored defendState is "1" after away, "2" after stay and "3" after disarm.
        assertEquals("1", Gw.get("defendState"));
        t1.findViewById(R.id.t1_mode_stay).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_stay_string), 10000));
        assertEquals("2", Gw.get("defendState"));
        // The reopened screen must start with stay lit, taken from the stored state.
        T1Activity again = Host.open(T1Activity.class, t1.getIntent());
        assertTrue(Host.waitFor(() -> Gw.lit(again, R.id.t1_mode_stay_string), 5000));
        again.findViewById(R.id.t1_mode_disalarm).performClick();
        assertTrue(Host.waitFor(() -> "3".equals(Gw.get("defendState")), 10000));
        assertTrue(Host.waitFor(() -> Gw.lit(again, R.id.t1_mode_disalarm_string), 10000)); // the screen's refresh unit is done
    }

    @Test
    public void fittingsTemperatureAndFirmwareUpgrade() throws Exception {
        // The cloud offers "M2.0_x_Z2.0", newer than the mainVersion "M1.0_x_Z1.0" given to the
        // device below, so the update button must become visible.
        Host.cloud().setFirmware("0251", "M2.0_x_Z2.0");
        Gw.device = null;
        T1Activity t1 = Gw.openWith("t1fw@example.com", 1, T1_3, () -> {
            Gw.device.addProperty("mainVersion", "M1.0_x_Z1.0");
            // The first child has type 163 and carries readings; the second, of type 1, has none.
            // The screen must format the humidity 41 as "41.0%" and the temperature as "23.5 °C".
            Gw.child("{devicePartId:'901',deviceId:'" + Gw.id() + "',barcode:'LH070A300AABBCCDD01',type:'163',manufacturerCode:'1',"
                    + "name:'Hall sensor',temperature:'23.5',minTemperature:'0',maxTemperature:'40',humidness:'41',minHumidness:'10',maxHumidness:'90'}");
            Gw.child("{devicePartId:'902',deviceId:'" + Gw.id() + "',barcode:'LH0701000AABBCCDD02',type:'1',manufacturerCode:'1',name:'Front door'}");
        });
        assertTrue(Host.waitFor(() -> Host.texts(t1.getWindow().getDecorView()).contains("23.5 °C"), 5000));
        java.util.List<String> shown = Host.shoot(t1, "t1-fittings");
        // The list of shown texts serves as the failure message, so a failing run prints what was
        // on screen.
        assertTrue(shown.toString(), shown.contains("Hall sensor") && shown.contains("Front door") && shown.contains("41.0%"));
        assertTrue(Host.waitFor(() -> t1.findViewById(R.id.update).getVisibility() == View.VISIBLE, 3000));

        t1.findViewById(R.id.t1_set).performClick();
        T1SetActivity set = Host.next(t1, 2000);
        set.onclick_view_device_version(null);
        Host.waitFor(() -> false, 300);
        set.onclick_update(null);
        Gw.ok();
        // After the update is confirmed, the device gains an "_upgrade" property and the button
        // reads updating. Within 20 s a success dialog appears and mainVersion equals the new
        // firmware.
        assertTrue(Host.waitFor(() -> Gw.device.has("_upgrade"), 3000));
        assertEquals(set.getString(R.string.updating), ((TextView) set.findViewById(R.id.update)).getText().toString());
        Host.shoot(set, "t1-upgrade");
        assertTrue(Host.waitFor(() -> Gw.dialog().contains(set.getString(R.string.update_success)), 20000));
        assertEquals("M2.0_x_Z2.0", Gw.get("mainVersion"));
        T1Activity again = Host.open(T1Activity.class, t1.getIntent());
        assertTrue(Host.waitFor(() -> Host.texts(again.getWindow().getDecorView()).contains("23.5 °C"), 5000));
        // With the versions now equal, the reopened screen keeps the update button GONE.
        assertEquals(View.GONE, again.findViewById(R.id.update).getVisibility());
    }

    @Test
    public void offlineHubTakesNoModeChange() throws Exception {
        T1Activity t1 = Gw.openWith("t1off@example.com", 1, T1_3, () -> Gw.device.addProperty("isOnline", "false"));
        // An offline hub raises the device_offline dialog on opening.
        assertTrue(Host.waitFor(() -> Gw.dialog().contains(t1.getString(R.string.device_offline)), 5000));
        t1.findViewById(R.id.t1_mode_away).performClick();
        Host.waitFor(() -> false, 300);
        // The away click yields only a toast, and defendState stays at the disarmed "3".
        assertEquals(t1.getString(R.string.t1_operation_failed_offline), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("3", Gw.get("defendState"));
    }
}
