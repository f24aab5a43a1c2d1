/*
 * Tests the Lhd8006 panel screen, opened from the device list through Gw with type 5 and with
 * seeded partitions. The partition strip lists every partition followed by a "new zoning" tile.
 * Tapping a tile selects the partition that the mode buttons act on, and results are read back
 * from the partitions array in Gw.device. The first test covers arming, adding a partition, and
 * the settings screens: rename, RFID, PGM, PSTN, partition delays and whitelist. The second covers
 * accessories, auto-match, and what Away arms after partitions are deleted.
 */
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
        // Going up two parents from the mode's image reaches the row that holds it, so the id
        // lookup finds the button in that row and not a tile's view with the same id.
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
        // A new view is built for position i rather than taken from the screen; clicking its
        // reletive child runs the tile's handler.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.reletive);
    }

    @Test
    public void panelFromTheDeviceListArmsAPartition() throws Exception {
        Lhd8006Activity panel = Gw.openWith("lhd@example.com", 5, LHD, () -> {
            // Both partitions start in defendState "3"; after Away, the assertions expect the
            // selected one to change to "1".
            for (String p : new String[]{"{partition:'0',name:'Ground'", "{partition:'1',name:'Garage'"})
                Gw.device.getAsJsonArray("partitions").add(com.google.gson.JsonParser.parseString(
                        p + ",defendState:'3',delayEnable:'false',alarmDelay:'0',dependDelay:'0'}"));
        });
        String newTile = panel.getString(R.string.lhd8006_new_zoning);
        assertTrue(Host.waitFor(() -> tiles(panel).equals(java.util.Arrays.asList("Ground", "Garage", newTile)), 5000));
        Host.shoot(panel, "lhd8006-main");
        tile(panel, 1).performClick();
        // Lets the tile selection take effect before the mode button is pressed.
        Host.waitFor(() -> false, 500);
        mode(panel, R.id.t1_mode_away_img, R.id.defence).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(panel, R.id.t1_mode_away_string), 10000));
        assertEquals(panel.getString(R.string.t1_away_alarm_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Only the selected partition, Garage at index 1, is armed; Ground keeps its earlier
        // state.
        assertEquals("1", Gw.device.getAsJsonArray("partitions").get(1).getAsJsonObject().get("defendState").getAsString());
        assertEquals("3", Gw.device.getAsJsonArray("partitions").get(0).getAsJsonObject().get("defendState").getAsString());
        // Tapping the new-zoning tile opens a naming dialog, and confirming a name adds a third
        // partition ahead of the new-zoning tile.
        tile(panel, 2).performClick();
        android.app.AlertDialog named = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) named.findViewById(R.id.editext)).setText("Upstairs");
        named.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Gw.device.getAsJsonArray("partitions").size() == 3, 5000));
        assertEquals(java.util.Arrays.asList("Ground", "Garage", "Upstairs", newTile), tiles(panel));
        mode(panel, R.id.t1_mode_away_img, R.id.defence).performClick(); // the new partition, highlighted, arms
        assertTrue(Host.waitFor(() -> "1".equals(Gw.device.getAsJsonArray("partitions").get(2).getAsJsonObject().get("defendState").getAsString()), 5000));
        assertTrue(Host.waitFor(() -> Gw.lit(panel, R.id.t1_mode_away_string), 10000));
        panel.findViewById(R.id.t1_set).performClick();
        Lhd8006SetActivity set = Host.next(panel, 2000);
        // The settings screen loads partitions asynchronously; the wait ends when all three names
        // are drawn.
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
        // The add button is looked up inside the included header, not in the whole screen.
        rfid.findViewById(R.id.include).findViewById(R.id.add).performClick();
        Activity add = Host.next(rfid, 2000);
        ((EditText) add.findViewById(R.id.lhd8006_rfid_name)).setText("Card A");
        add.findViewById(R.id.lhd8006_rfid_save).performClick();
        // Reopening the RFID screen with its intent shows whether the new card was saved and loads
        // again.
        Activity rfidAgain = Host.open(rfid.getClass(), rfid.getIntent());
        assertTrue(Host.waitFor(() -> Host.texts(rfidAgain.getWindow().getDecorView()).contains("Card A"), 5000));

        // PGM and PSTN are only opened and screenshotted, each named after its resource entry
        // name.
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
        // As asserted, wheel position 4 sets alarmDelay to "20" on the server.
        Host.pick(4);
        assertTrue(Host.waitFor(() -> "20".equals(garage.get("alarmDelay").getAsString()), 5000));
        Host.shoot(delays, "lhd8006-partition");
        set.findViewById(R.id.lhd8006_set_whitelist).performClick();
        Activity white = Host.next(set, 2000);
        assertTrue(Host.texts(white.getWindow().getDecorView()).contains(white.getString(R.string.Whitelist)));
        // A reopened panel must show the new name as its title.
        Lhd8006Activity again = Host.open(Lhd8006Activity.class, panel.getIntent());
        assertTrue(Host.waitFor(() -> "Shop panel".equals(((TextView) again.findViewById(R.id.title_string)).getText().toString()), 3000));
    }

    @Test
    public void panelComesBackToItsAccessoriesAndPartitions() throws Exception {
        Lhd8006Activity panel = Gw.openWith("lhd2@example.com", 5, "LH10552AABBCCDDEE02", () -> { // with the HF module: auto-match offered
            // Three partitions are seeded, with Attic already armed ("1"), along with one
            // accessory.
            for (String p : new String[]{"{partition:'0',name:'Ground',defendState:'3'", "{partition:'1',name:'Garage',defendState:'3'", "{partition:'2',name:'Attic',defendState:'1'"})
                Gw.device.getAsJsonArray("partitions").add(com.google.gson.JsonParser.parseString(p + "}"));
            Gw.child("{devicePartId:'980',deviceId:'" + Gw.id() + "',barcode:'LH03120AABBCCDD0008',type:'49',manufacturerCode:'1',name:'Hall door'}");
        });
        // Clears the static dialog held by AlertDialogUtils, so a dialog left by the first test is
        // not reused.
        Gw.fresh(com.peldetro.activity.lhd8006.utils.AlertDialogUtils.class, "alertDialog");
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.widget.ListView list = panel.findViewById(R.id.t1_device_list);
        assertTrue(Host.waitFor(() -> list.getCount() == 1, 5000));
        android.widget.ImageView icon = tile(panel, 0).findViewById(R.id.defence);
        // Ground is in state "3", and its tile must show the partition_defence_icon resource.
        assertEquals(R.mipmap.partition_defence_icon, org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());

        // an accessory opens its settings, and the panel comes back from them
        host.callActivityOnPause(panel);
        // The panel is paused before the accessory settings open and resumed once the rename has
        // reached the server.
        list.performItemClick(null, 0, 0);
        com.peldetro.activity.FittingSetActivity set = Host.next(panel, 2000);
        set.onclick_reset_name(null);
        ((EditText) set.findViewById(R.id.t1_fitting_input_name)).setText("Back door");
        set.onclick_reset_name_finish(null);
        com.google.gson.JsonObject hall = Gw.device.getAsJsonArray("children").get(0).getAsJsonObject();
        assertTrue(Host.waitFor(() -> "Back door".equals(hall.get("name").getAsString()), 5000));
        host.callActivityOnResume(panel);

        // one added by code shows the message and its row; a deleted one leaves the list
        FittingTest.scan(panel, FittingTest.DOOR);
        // The expected message is built with the product name for type 0x31, the door sensor added
        // below.
        String added = panel.getString(R.string.t1_add_fitting_success2, com.ralsanix.T1Fitting.getProduceNameByType(panel, 0x31));
        assertTrue(Host.waitFor(() -> Gw.dialog().contains(added), 5000));
        assertTrue(Host.waitFor(() -> list.getCount() == 2, 5000));
        Host.waitFor(() -> false, 2000); // the refresh that follows an added accessory
        // The long-click listener is called directly for row 0; Gw.ok then confirms, and both the
        // list and the server go back to one accessory.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Gw.ok();
        assertTrue(Host.waitFor(() -> list.getCount() == 1 && Gw.device.getAsJsonArray("children").size() == 1, 5000));

        // auto-match opens its screen
        panel.findViewById(R.id.t1_add_device).performClick();
        Activity kind = Host.next(panel, 2000);
        kind.findViewById(R.id.match_text).performClick();
        kind.findViewById(R.id.match).performClick();
        Gw.back(panel, kind);
        assertEquals(com.peldetro.sub_activity.t1.FittingAutoMatchActivity.class, Host.next(panel, 2000).getClass());

        // the last partition, armed away, and the one before it deleted, "Away" arms the highlighted one that is left
        tile(panel, 2).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(panel, R.id.t1_mode_away_string), 5000));
        // Deletes tile 2 and then tile 1, each by long press and confirm, and each time waits for
        // the server to drop to that many partitions: 3, then 2, then 1.
        for (int last = 2; last > 0; last--) {
            tile(panel, last).performLongClick();
            ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            int left = last;
            assertTrue(Host.waitFor(() -> Gw.device.getAsJsonArray("partitions").size() == left, 5000));
        }
        assertEquals(java.util.Arrays.asList("Ground", panel.getString(R.string.lhd8006_new_zoning)), tiles(panel));
        // Only Ground is left, and its state is "3", so the disarm label must be lit.
        assertTrue(Host.waitFor(() -> Gw.lit(panel, R.id.t1_mode_disalarm_string), 5000));
        mode(panel, R.id.t1_mode_away_img, R.id.defence).performClick();
        // Away now arms the one remaining partition at index 0.
        assertTrue(Host.waitFor(() -> "1".equals(Gw.device.getAsJsonArray("partitions").get(0).getAsJsonObject().get("defendState").getAsString()), 5000));
    }
}
