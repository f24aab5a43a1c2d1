package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.lhd8006.Lhd8006Activity;
import com.peldetro.activity.lhd8006.activity.Lhd8006SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Lhd8006Test {

    static final String LHD = "LH10551AABBCCDDEE01";

    /** The mode buttons share their ids with the partition tiles above them: take the one beside the label. */
    static android.view.View mode(Lhd8006Activity a, int img, int button) {
        return ((android.view.View) a.findViewById(img).getParent().getParent()).findViewById(button);
    }

    /** The partition strip's tile names, in order. */
    static java.util.List<String> tiles(Lhd8006Activity a) {
        android.widget.GridView grid = a.findViewById(R.id.gridview);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((com.peldetro.activity.lhd8006.bean.Partition) grid.getAdapter().getItem(i)).getName());
        return names;
    }

    /** The tile as the strip draws it, to be tapped. */
    static android.view.View tile(Lhd8006Activity a, int i) {
        android.widget.GridView grid = a.findViewById(R.id.gridview);
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.reletive);
    }

    @Test
    public void panelFromTheDeviceListArmsAPartition() throws Exception {
        Lhd8006Activity panel = Gw.openWith("lhd@example.com", 5, LHD, () -> {
            for (String p : new String[]{"{partition:'0',name:'Ground'", "{partition:'1',name:'Garage'"})
                Gw.device.getAsJsonArray("partitions").add(com.google.gson.JsonParser.parseString(
                        p + ",defendState:'3',delayEnable:'false',alarmDelay:'0',dependDelay:'0'}"));
        });
        String newTile = panel.getString(R.string.lhd8006_new_zoning);
        assertTrue(Host.waitFor(() -> tiles(panel).equals(java.util.Arrays.asList("Ground", "Garage", newTile)), 5000));
        Host.shoot(panel, "lhd8006-main");
        tile(panel, 1).performClick();
        Host.waitFor(() -> false, 500);
        mode(panel, R.id.t1_mode_away_img, R.id.defence).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(panel, R.id.t1_mode_away_string), 10000));
        assertEquals(panel.getString(R.string.t1_away_alarm_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("1", Gw.device.getAsJsonArray("partitions").get(1).getAsJsonObject().get("defendState").getAsString());
        assertEquals("3", Gw.device.getAsJsonArray("partitions").get(0).getAsJsonObject().get("defendState").getAsString());
        tile(panel, 2).performClick();
        android.app.AlertDialog named = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) named.findViewById(R.id.editext)).setText("Upstairs");
        named.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Gw.device.getAsJsonArray("partitions").size() == 3, 5000));
        assertEquals(java.util.Arrays.asList("Ground", "Garage", "Upstairs", newTile), tiles(panel));
        panel.findViewById(R.id.t1_set).performClick();
        Lhd8006SetActivity set = Host.next(panel, 2000);
        assertTrue(Host.waitFor(() -> Host.texts(set.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Ground", "Garage", "Upstairs")), 3000));
        Host.shoot(set, "lhd8006-set");

        set.findViewById(R.id.lhd8006_set_rename).performClick();
        Activity rename = Host.next(set, 2000);
        ((EditText) rename.findViewById(R.id.brivaroRenameDevice_etName)).setText("Shop panel");
        rename.findViewById(R.id.brivaroRenameDevice_button).performClick();
        assertTrue(Host.waitFor(rename::isFinishing, 5000));
        assertEquals("Shop panel", Gw.get("name"));

        set.findViewById(R.id.lhd8006_set_rfid).performClick();
        Activity rfid = Host.next(set, 2000);
        rfid.findViewById(R.id.include).findViewById(R.id.add).performClick();
        Activity add = Host.next(rfid, 2000);
        ((EditText) add.findViewById(R.id.lhd8006_rfid_name)).setText("Card A");
        add.findViewById(R.id.lhd8006_rfid_save).performClick();
        Activity rfidAgain = Host.open(rfid.getClass(), rfid.getIntent());
        assertTrue(Host.waitFor(() -> Host.texts(rfidAgain.getWindow().getDecorView()).contains("Card A"), 5000));

        for (int screen : new int[]{R.id.lhd8006_set_pgm, R.id.lhd8006_set_pstn}) {
            set.findViewById(screen).performClick();
            Host.shoot(Host.next(set, 2000), "lhd8006-" + set.getResources().getResourceEntryName(screen));
        }
        ((android.widget.ListView) set.findViewById(R.id.lhd8006_partitions)).performItemClick(null, 1, 1);
        Activity delays = Host.next(set, 2000);
        delays.findViewById(R.id.t1_set_delay).performClick();
        com.google.gson.JsonObject garage = Gw.device.getAsJsonArray("partitions").get(1).getAsJsonObject();
        assertTrue(Host.waitFor(() -> "true".equals(garage.get("delayEnable").getAsString()), 5000));
        delays.findViewById(R.id.t1_away_time_layout).performClick();
        Host.pick(4);
        assertTrue(Host.waitFor(() -> "20".equals(garage.get("alarmDelay").getAsString()), 5000));
        Host.shoot(delays, "lhd8006-partition");
        set.findViewById(R.id.lhd8006_set_whitelist).performClick();
        Activity white = Host.next(set, 2000);
        assertTrue(Host.texts(white.getWindow().getDecorView()).contains(white.getString(R.string.Whitelist)));
        Lhd8006Activity again = Host.open(Lhd8006Activity.class, panel.getIntent());
        assertTrue(Host.waitFor(() -> "Shop panel".equals(((TextView) again.findViewById(R.id.title_string)).getText().toString()), 3000));
    }
}
