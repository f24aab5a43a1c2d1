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

    @Test
    public void panelFromTheDeviceListArmsAPartition() throws Exception {
        Lhd8006Activity panel = Gw.openWith("lhd@example.com", 5, LHD, () -> Gw.device.getAsJsonArray("partitions").add(
                com.google.gson.JsonParser.parseString("{partition:'0',name:'Ground',defendState:'3',disarm:'0',defence:'0',add:'0'}")));
        Host.waitFor(() -> false, 1500);
        Host.shoot(panel, "lhd8006-main");
        mode(panel, R.id.t1_mode_away_img, R.id.defence).performClick();
        assertTrue(Host.waitFor(() -> "1".equals(Gw.device.getAsJsonArray("partitions").get(0).getAsJsonObject().get("defendState").getAsString()), 10000));
        panel.onLinearClick();
        android.app.AlertDialog named = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) named.findViewById(R.id.editext)).setText("Upstairs");
        named.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Gw.device.getAsJsonArray("partitions").size() == 2, 5000));
        panel.findViewById(R.id.t1_set).performClick();
        Lhd8006SetActivity set = Host.next(panel, 2000);
        assertTrue(Host.waitFor(() -> Host.texts(set.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Ground", "Upstairs")), 3000));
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
        Host.shoot(Host.next(set, 2000), "lhd8006-partition");
        set.findViewById(R.id.lhd8006_set_whitelist).performClick();
        Activity white = Host.next(set, 2000);
        assertTrue(Host.texts(white.getWindow().getDecorView()).contains(white.getString(R.string.Whitelist)));
        Lhd8006Activity again = Host.open(Lhd8006Activity.class, panel.getIntent());
        assertTrue(Host.waitFor(() -> "Shop panel".equals(((TextView) again.findViewById(R.id.title_string)).getText().toString()), 3000));
    }
}
